// Stand-in for the Maps utility library's ClusterItem (no Play services here): anything with a map position that can be grouped. Written for this project.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
