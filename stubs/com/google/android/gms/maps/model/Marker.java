// Stand-in for Google Maps' Marker (no Play services here): a marker placed on a GoogleMap; remove() takes it off that map. Written for this project.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Runnable onRemove;

    /** Made by GoogleMap.addMarker; onRemove takes the marker off its map and redraws. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The icon, or null when the marker is drawn as a plain dot. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        onRemove.run();
    }
}
