// Stand-in for Google Maps' CameraPosition (no Play services here): the point at the view's centre and the zoom level. Written for this project.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
