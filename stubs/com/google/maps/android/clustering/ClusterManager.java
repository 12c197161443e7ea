// Stand-in for the Maps utility library's ClusterManager (no Play services here): groups items that lie close together at the current zoom and routes marker clicks. Written for this project.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Grouping, synchronous on the calling thread: at the camera's zoom, in Web Mercator world pixels
 * (world = 256 * 2^zoom), items are walked in the order added; each joins the first group whose
 * first item is within GROUP_PX on both axes (|dx| <= 100 and |dy| <= 100, a square, not a
 * circle), else starts a new group at its own position.
 */
public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final double GROUP_PX = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    /** Swaps the renderer; the old one's markers are taken off the map. */
    public void setRenderer(DefaultClusterRenderer<T> newRenderer) {
        renderer.onClustersChanged(Collections.<Cluster<T>>emptyList());
        renderer = newRenderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void cluster() {
        double world = 256.0 * Math.pow(2, map.getCameraPosition().zoom);
        List<Cluster<T>> groups = new ArrayList<Cluster<T>>();
        List<double[]> firstPixels = new ArrayList<double[]>();
        for (T item : items) {
            double x = (item.getPosition().longitude + 180) / 360 * world;
            double y = worldY(item.getPosition().latitude, world);
            int joined = -1;
            for (int i = 0; i < firstPixels.size() && joined < 0; i++) {
                double[] first = firstPixels.get(i);
                if (Math.abs(x - first[0]) <= GROUP_PX && Math.abs(y - first[1]) <= GROUP_PX) {
                    joined = i;
                }
            }
            if (joined < 0) {
                groups.add(new SimpleCluster<T>(item.getPosition()));
                firstPixels.add(new double[] {x, y});
                joined = groups.size() - 1;
            }
            ((SimpleCluster<T>) groups.get(joined)).add(item);
        }
        renderer.onClustersChanged(groups);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    private static double worldY(double latitude, double world) {
        double s = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }
}
