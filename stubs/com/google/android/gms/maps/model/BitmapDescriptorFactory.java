// Stand-in for Google Maps' BitmapDescriptorFactory (no Play services here): wraps a bitmap as a marker icon. Written for this project.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
