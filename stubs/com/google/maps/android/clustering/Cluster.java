// Stand-in for the Maps utility library's Cluster (no Play services here): a group of nearby items shown as one marker. Written for this project.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
