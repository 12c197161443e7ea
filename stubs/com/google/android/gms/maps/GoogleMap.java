// Stand-in for Google Maps' GoogleMap (no Play services here): keeps the camera, markers and listeners for the plain renderer in MapView. Written for this project.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Markers in the order added; drawn in this order, so the last one is on top. */
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private View view;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        invalidate();
        cameraIdle();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                if (markers.remove(holder[0])) {
                    invalidate();
                }
            }
        });
        holder[0] = marker;
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // ---- used by MapView and SupportMapFragment ----

    void setView(View mapView) {
        view = mapView;
        invalidate();
    }

    /** A copy, so listeners may add or remove markers while it is walked. */
    List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Moves the camera during a drag, without telling the idle listener. */
    void panTo(LatLng target) {
        camera = new CameraPosition(target, camera.zoom);
        invalidate();
    }

    void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    void clickMarker(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    void clickMap(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }
}
