package com.ralvelia.bunny.info.provider;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;
import com.ralvelia.bunny.picmap.R;

/**
 * Renders R.layout.info_card: a title (type 1 over the card's drawable, type 2 plain) and a list
 * with the given adapter and item click listener, tall enough to show every row.
 */
public class InfoListCardProvider extends CardProvider<InfoListCardProvider> {
    private int titleType;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public InfoListCardProvider setTitleType(int titleType) {
        this.titleType = titleType;
        return this;
    }

    public InfoListCardProvider setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public InfoListCardProvider setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    public void render(View view, Card card) {
        ((TextView) view.findViewById(R.id.textViewInfoCardTitle)).setText(getTitle());
        if (titleType == 1) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewInfoCard);
            imageView.setImageResource(getDrawable());
            imageView.setVisibility(View.VISIBLE);
        }

        ListView listView = (ListView) view.findViewById(R.id.listViewInfoCard);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        // The card sits in a scrolling list, so its own list gets the height of all its rows.
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        listView.getLayoutParams().height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
    }
}
