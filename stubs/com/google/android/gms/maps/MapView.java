// Stand-in for the Google Maps drawing surface (no Play services here): draws markers in Web Mercator pixels on a plain background and turns touches into pans and clicks. Written for this project.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Plain pixels, no tiles, no density scaling. The world is 256 * 2^zoom pixels wide; the camera
 * target sits at the view's centre. Icons are drawn centred on their spot; a marker without an
 * icon is a filled dot of radius DOT_RADIUS.
 */
public class MapView extends View {
    private static final int BACKGROUND = 0xFFDDE3EA;
    private static final float DOT_RADIUS = 10f;

    private final GoogleMap map;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private float downX;
    private float downY;
    private LatLng downTarget;
    private boolean dragging;

    /**
     * Package-private and tied to a given GoogleMap, unlike Google Maps' MapView, which has public
     * constructors and hands out its map through getMapAsync.
     */
    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dotPaint.setColor(0xFFE53935);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints one flat colour with no map tiles, unlike Google Maps, which draws the base map
        // under the markers.
        canvas.drawColor(BACKGROUND);
        for (Marker marker : map.getMarkers()) {
            float x = screenX(marker.getPosition());
            float y = screenY(marker.getPosition());
            Bitmap icon = iconOf(marker);
            if (icon != null) {
                // Centres the icon on its spot, unlike Google Maps, where a marker's default
                // anchor is the bottom centre of its icon.
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            } else {
                // Google Maps draws its default pin for a marker without an icon; this stub draws
                // a dot.
                canvas.drawCircle(x, y, DOT_RADIUS, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTarget = map.getCameraPosition().target;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downTarget == null) {
                    return false;
                }
                follow(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (downTarget == null) {
                    return false;
                }
                follow(event.getX(), event.getY());
                downTarget = null;
                if (dragging) {
                    map.cameraIdle();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                downTarget = null;
                if (dragging) {
                    map.cameraIdle();
                }
                return true;
            default:
                return false;
        }
    }

    /** Once the finger has gone past the touch slop, keeps the spot it went down on under it. */
    private void follow(float x, float y) {
        float dx = x - downX;
        float dy = y - downY;
        if (!dragging && Math.hypot(dx, dy) > touchSlop) {
            dragging = true;
        }
        if (dragging) {
            map.panTo(offset(downTarget, map.getCameraPosition().zoom, -dx, -dy));
        }
    }

    private void tap(float x, float y) {
        Marker hit = null;
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0 && hit == null; i--) {
            Marker marker = markers.get(i);
            Bitmap icon = iconOf(marker);
            float halfW = icon != null ? icon.getWidth() / 2f : DOT_RADIUS;
            float halfH = icon != null ? icon.getHeight() / 2f : DOT_RADIUS;
            if (Math.abs(x - screenX(marker.getPosition())) <= halfW
                    && Math.abs(y - screenY(marker.getPosition())) <= halfH) {
                hit = marker;
            }
        }
        if (hit != null) {
            map.clickMarker(hit);
        } else {
            CameraPosition camera = map.getCameraPosition();
            map.clickMap(offset(camera.target, camera.zoom, x - getWidth() / 2f, y - getHeight() / 2f));
        }
    }

    private static Bitmap iconOf(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap();
    }

    private float screenX(LatLng p) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(camera.zoom);
        return (float) (getWidth() / 2.0 + (p.longitude - camera.target.longitude) / 360.0 * world);
    }

    private float screenY(LatLng p) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(camera.zoom);
        return (float) (getHeight() / 2.0 + worldY(p.latitude, world) - worldY(camera.target.latitude, world));
    }

    /** The LatLng dx, dy world pixels away from origin; exactly origin when both are 0. */
    private static LatLng offset(LatLng origin, float zoom, double dx, double dy) {
        double world = worldSize(zoom);
        double lng = origin.longitude + dx * 360.0 / world;
        double lat = origin.latitude;
        if (dy != 0) {
            double n = (0.5 - (worldY(origin.latitude, world) + dy) / world) * 4 * Math.PI;
            lat = Math.toDegrees(Math.asin(Math.tanh(n / 2)));
        }
        return new LatLng(lat, lng);
    }

    private static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double worldY(double latitude, double world) {
        double s = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }
}
