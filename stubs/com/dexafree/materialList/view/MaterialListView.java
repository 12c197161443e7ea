// Stand-in for MaterialList's MaterialListView (library not served here): a vertical RecyclerView of cards. Written for this project.
package com.dexafree.materialList.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MaterialListView extends RecyclerView {
    private final MaterialListAdapter adapter = new MaterialListAdapter();

    public MaterialListView(Context context) {
        super(context);
        setUp(context);
    }

    public MaterialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    private void setUp(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    @Override
    public MaterialListAdapter getAdapter() {
        return adapter;
    }
}
