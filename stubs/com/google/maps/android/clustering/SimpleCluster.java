// Stand-in for the Maps utility library's cluster implementation (no Play services here): a group at a fixed position with its items in the order added. Written for this project.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleCluster<T extends ClusterItem> implements Cluster<T> {
    private final LatLng position;
    private final List<T> items = new ArrayList<T>();

    public SimpleCluster(LatLng position) {
        this.position = position;
    }

    public void add(T item) {
        items.add(item);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public Collection<T> getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return items.size();
    }
}
