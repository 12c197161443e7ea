/*
 * Backs a list view with one row per SkuDetails. getCount and getItem read the list given to the
 * constructor, and getView fills an info_donate_item row with the title and priceText of the item
 * at that position.
 */
package com.ralvelia.bunny.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.ralvelia.bunny.picmap.R;

import java.util.List;

/**
 * Lists the donation products, one row per SkuDetails with its title and price text.
 */
public class ProductListAdapter extends BaseAdapter {
    private Context context;
    private List<SkuDetails> skuDetailsList;

    public ProductListAdapter(Context context, List<SkuDetails> skuDetailsList) {
        this.context = context;
        this.skuDetailsList = skuDetailsList;
    }

    @Override
    public int getCount() {
        return skuDetailsList.size();
    }

    @Override
    public SkuDetails getItem(int position) {
        return skuDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than naming a product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has this layout, so only its two texts are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.info_donate_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewDonateTitle)).setText(getItem(position).title);
        ((TextView) convertView.findViewById(R.id.textViewDonatePrice)).setText(getItem(position).priceText);
        return convertView;
    }
}
