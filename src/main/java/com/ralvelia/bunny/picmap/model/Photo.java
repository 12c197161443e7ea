/*
 * Pairs an image path with its latitude/longitude array as a map cluster item; getPosition builds
 * a new LatLng from latlng[0] and latlng[1] on each call.
 */
package com.ralvelia.bunny.picmap.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class Photo implements ClusterItem {

	public final String path;
	public float [] latlng;

	public Photo(String path, float[] latlng) {
		this.path = path;
		this.latlng = latlng;
	}

	@Override
	public LatLng getPosition() {
		return new LatLng(latlng[0] ,latlng[1]);
	}

}
