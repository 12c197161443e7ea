// Stand-in for the Maps utility library's DefaultClusterRenderer (no Play services here): puts one marker per group on the map, with hooks for subclasses to set icons. Written for this project.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    /** Markers this renderer added, by what they show (Marker keeps identity equality). */
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<Marker, Cluster<T>>();
    private final Map<Marker, T> itemMarkers = new HashMap<Marker, T>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }

    /**
     * Called by ClusterManager: removes the markers added last time, then adds one marker per
     * group (or, for a group not rendered as a cluster, one per item).
     */
    public void onClustersChanged(List<Cluster<T>> clusters) {
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : itemMarkers.keySet()) {
            marker.remove();
        }
        clusterMarkers.clear();
        itemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    itemMarkers.put(map.addMarker(options), item);
                }
            }
        }
    }

    /** The group a marker of this renderer shows as a cluster, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return clusterMarkers.get(marker);
    }

    /** The single item a marker of this renderer shows, or null. */
    public T getClusterItem(Marker marker) {
        return itemMarkers.get(marker);
    }
}
