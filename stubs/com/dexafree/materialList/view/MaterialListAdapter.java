// Stand-in for MaterialList's adapter (library not served here): inflates each card's layout and lets its provider fill it. Written for this project.
package com.dexafree.materialList.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dexafree.materialList.card.Card;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.CardHolder> {
    private final List<Card> cards = new ArrayList<Card>();

    public void addAll(Collection<Card> newCards) {
        int start = cards.size();
        cards.addAll(newCards);
        notifyItemRangeInserted(start, newCards.size());
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /** The view type is the card's layout id. */
    @Override
    public int getItemViewType(int position) {
        return cards.get(position).getProvider().getLayout();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Card card = cards.get(position);
        card.getProvider().render(holder.itemView, card);
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        CardHolder(View itemView) {
            super(itemView);
        }
    }
}
