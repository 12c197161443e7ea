package com.ralvelia.bunny.picmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Image files for the tests, and a wait for the main looper and the background tasks.
 */
public class TestSupport {

    /** The device's DCIM/Camera, which the database seeds as a registered folder. */
    public static File cameraFolder() {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        return camera;
    }

    /** A width x height image in one colour; a JPEG gets GPS tags when latlng is given. */
    public static File image(File dir, String name, int width, int height, double[] latlng) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (latlng != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(latlng[0]));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latlng[0] < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(latlng[1]));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, latlng[1] < 0 ? "W" : "E");
            exif.saveAttributes();
        }
        return file;
    }

    /** Degrees as EXIF's degrees/minutes/seconds rationals, seconds in millis. */
    private static String rational(double degrees) {
        long millis = Math.round(Math.abs(degrees) * 3600000);
        return millis / 3600000 + "/1," + millis / 60000 % 60 + "/1," + millis % 60000 + "/1000";
    }

    /** Runs the main looper, its clock too (animations), while background tasks (AsyncTask, Picasso) finish. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
