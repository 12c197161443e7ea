// Stand-in for Google Maps' OnMapReadyCallback (no Play services here): told once the map can be used. Written for this project.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
