/*
 * Drives MainActivity through Robolectric with a camera folder of four images: two with nearby
 * spots, and a JPEG and a PNG without. setUp writes the images and a start position, then starts
 * the activity. Helpers read the map camera, send touches relative to the map's centre, reach the
 * open grid and its cells, click drawer rows and menu items, and read a photo's spot back through
 * GPSUtil. The spots chosen in setUp and the zoom of 10 fix the pixel offsets the tests tap.
 */
package com.ralvelia.bunny.picmap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.ralvelia.bunny.picmap.constant.DrawerMenu;
import com.ralvelia.bunny.picmap.util.FileUtil;
import com.ralvelia.bunny.picmap.util.GPSUtil;
import com.ralvelia.bunny.picmap.view.FinishView;
import com.ralvelia.bunny.picmap.view.PhotoGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's jobs as a user runs them: taps on the map, drawer rows, grid cells, menu items, back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File camera;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        camera = TestSupport.cameraFolder();
        // a and b differ by 0.0005 degrees, about 0.36 px of longitude at zoom 10 (0.0005 * 262144
        // / 360), so they form one cluster.
        TestSupport.image(camera, "a.jpg", 400, 300, new double[]{37.5, 127.0});
        TestSupport.image(camera, "b.jpg", 300, 400, new double[]{37.5005, 127.0005});
        // nogps.jpg and shot.png carry no spot and end up in the no-location list.
        TestSupport.image(camera, "nogps.jpg", 300, 300, null);
        TestSupport.image(camera, "shot.png", 300, 300, null);
        // The start position is a's spot at zoom 10, so a and b sit at the map's centre.
        new FileUtil(RuntimeEnvironment.getApplication()).setStartPosition(new float[]{37.5f, 127.0f}, 10);
        start();
    }

    private void start() throws Exception {
        // Also called mid-test to restart the activity with whatever has been saved since.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.idle();
    }

    private SupportMapFragment mapFragment() {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private CameraPosition camera() {
        // The callback has to run before getMapAsync returns, because map[0] is read right after.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        return map[0].getCameraPosition();
    }

    /** A finger from the map's centre + (dx, dy) to + (toX, toY); a tap when they are equal. */
    private void touch(float dx, float dy, float toX, float toY) throws Exception {
        View map = mapFragment().getView();
        // Offsets are measured from the map's centre, where the start position lies.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + dx, y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + toX, y + toY, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + toX, y + toY, 0));
        TestSupport.idle();
    }

    private void tap(float dx, float dy) throws Exception {
        touch(dx, dy, dx, dy);
    }

    private PhotoGridView grid() {
        ViewGroup layoutGrid = (ViewGroup) activity.findViewById(R.id.layoutGrid);
        // The grid is the only child openGrid adds to layoutGrid, so no child means no grid is
        // open.
        return layoutGrid.getChildCount() == 0 ? null : (PhotoGridView) layoutGrid.getChildAt(0);
    }

    private GridView gridView() {
        return (GridView) grid().findViewById(R.id.gridViewPhoto);
    }

    /** The photo of a grid cell, which takes the taps. */
    private View cell(int position) {
        return ((ViewGroup) gridView().getChildAt(position)).getChildAt(0);
    }

    private void drawer(int row) throws Exception {
        shadowOf((ListView) activity.findViewById(R.id.listViewDrawer)).performItemClick(row);
        TestSupport.idle();
    }

    private void menu(int id) throws Exception {
        // Calls the handler directly with the item from the saved menu, whether or not the item is
        // visible.
        activity.onOptionsItemSelected(MainActivity.mMenu.findItem(id));
        TestSupport.idle();
    }

    private float[] spot(String name) {
        return new GPSUtil(activity).getPictureLatLng(new File(camera, name).getPath());
    }

    @Test
    public void mapShowsThumbnailMarkersAtTheStartPosition() throws Exception {
        CameraPosition position = camera();
        assertEquals(37.5, position.target.latitude, 1e-4);
        assertEquals(127.0, position.target.longitude, 1e-4);
        assertEquals(10f, position.zoom, 0f);

        View map = mapFragment().getView();
        Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(screen));
        int centre = screen.getPixel(map.getWidth() / 2, map.getHeight() / 2);
        // The centre should show a marker thumbnail's colour within 12 per channel, and a corner
        // pixel should differ from it.
        assertEquals(200, Color.red(centre), 12);
        assertEquals(80, Color.green(centre), 12);
        assertNotEquals(centre, screen.getPixel(5, 5));

        // a and b lie within a pixel of each other: one marker, whose tap opens both.
        tap(0, 0);
        assertEquals(2, gridView().getAdapter().getCount());
    }

    @Test
    public void damagedPhotoWithASpotKeepsTheDefaultMarker() throws Exception {
        // Its EXIF segment (right after SOI) with the spot, and no picture: it can't be decoded.
        File damaged = TestSupport.image(camera, "damaged.jpg", 40, 30, new double[]{37.5, 127.2});
        byte[] jpg = Files.readAllBytes(damaged.toPath());
        // Bytes 4 and 5 hold the big-endian length of that segment, counting its own two length
        // bytes. For a length of 256 the copy keeps 262 bytes: the segment ends at index 259, and
        // the last two bytes become the end-of-image marker.
        byte[] exifOnly = Arrays.copyOf(jpg, 6 + ((jpg[4] & 0xff) << 8 | (jpg[5] & 0xff)));
        exifOnly[exifOnly.length - 2] = (byte) 0xff;
        exifOnly[exifOnly.length - 1] = (byte) 0xd9;
        Files.write(damaged.toPath(), exifOnly);
        // Restarts so the load picks up the damaged file.
        start();

        tap(0, 0);
        // The damaged photo stays out of a and b's cluster, so the centre still opens two.
        assertEquals(2, gridView().getAdapter().getCount());
        // Back closes the grid before the next tap.
        activity.onBackPressed();
        // 0.2 degrees east at zoom 10: 0.2 * 256 * 2^10 / 360 px.
        tap(146, 0);
        assertEquals(1, gridView().getAdapter().getCount());
    }

    @Test
    public void clusterGridOpensPhotosSelectsAndCloses() throws Exception {
        tap(0, 0);
        PhotoGridView grid = grid();
        // A fresh picture grid shows its banner and the close item.
        assertEquals(View.VISIBLE, grid.layoutAd.getVisibility());
        assertTrue(MainActivity.mMenu.findItem(R.id.menu_close).isVisible());

        cell(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());

        grid.buttonQuestion.performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.layoutQuestion).getVisibility());

        // A long click enters select mode and checks that cell.
        cell(1).performLongClick();
        assertTrue(grid.isSelectMode);
        assertEquals(1, grid.getCheckedPhoto().length);
        menu(R.id.menu_select_all);
        assertEquals(2, grid.getCheckedPhoto().length);
        menu(R.id.menu_select_cancel);
        assertFalse(grid.isSelectMode);
        assertEquals(0, grid.getCheckedPhoto().length);

        // Closing restores the app title and hides every menu item.
        menu(R.id.menu_close);
        assertNull(grid());
        assertEquals(activity.getString(R.string.app_name), MainActivity.actionBar.getTitle());
        for (int i = 0; i < MainActivity.mMenu.size(); i++) {
            assertFalse(MainActivity.mMenu.getItem(i).isVisible());
        }
    }

    @Test
    public void photosWithoutLocationGetTheTappedSpot() throws Exception {
        // nogps.jpg and shot.png make up the no-location grid, titled not_pic.
        drawer(DrawerMenu.MENU_NOT_LATLNG);
        PhotoGridView grid = grid();
        assertEquals(activity.getString(R.string.not_pic), MainActivity.actionBar.getTitle());
        assertEquals(2, gridView().getAdapter().getCount());
        // Taps here check photos, after which OK is visible.
        cell(0).performClick();
        cell(1).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, grid.buttonOk.getVisibility());

        grid.buttonOk.performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(activity.getString(R.string.pick_spot), ShadowToast.getTextOfLatestToast());

        // 150 px east at zoom 10: 150 * 360 / (256 * 2^10) degrees of longitude.
        tap(150, 0);
        // 150 * 360 / 262144 is about 0.206 degrees; latitude stays at 37.5 because the tap is
        // level with the centre.
        double lng = 127.0 + 150 * 360.0 / (256 * 1024);
        // shot.png is expected back as shot.jpg carrying the spot, with the PNG gone.
        for (String name : new String[]{"nogps.jpg", "shot.jpg"}) {
            assertEquals(37.5, spot(name)[0], 1e-3);
            assertEquals(lng, spot(name)[1], 1e-3);
        }
        assertFalse(new File(camera, "shot.png").exists());
        assertNull(grid());
        assertEquals(activity.getString(R.string.placed_photos, 2), ShadowToast.getTextOfLatestToast());

        // Both placed photos now sit at that spot as a cluster of two.
        tap(150, 0);
        assertEquals(2, gridView().getAdapter().getCount());
    }

    @Test
    public void selectModePlusMovesTheCheckedPhotos() throws Exception {
        tap(0, 0);
        cell(0).performLongClick();
        grid().buttonOk.performClick();
        // 150 px below the centre is south, about 0.206 * cos(37.5°) ≈ 0.16 degrees, so the moved
        // photo's latitude falls to about 37.34, under 37.4.
        tap(0, 150);

        assertNull(grid());
        int moved = 0;
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // Only the one checked photo moves; the other stays near 37.5.
            if (spot(name)[0] < 37.4) {
                moved++;
            }
        }
        assertEquals(1, moved);
    }

    @Test
    public void startPositionKeepsTheCameraForTheNextStart() throws Exception {
        // Dragging 50 px left pans the map east by about 50 * 360 / 262144 ≈ 0.069 degrees, so the
        // centre passes 127.05.
        touch(0, 0, -50, 20);
        CameraPosition moved = camera();
        assertTrue(moved.target.longitude > 127.05);

        drawer(DrawerMenu.MENU_START_POSITION);
        assertEquals(activity.getString(R.string.start_position_saved), ShadowToast.getTextOfLatestToast());

        // The fresh start reads the saved position in onMapReady.
        start();
        assertEquals(moved.target.latitude, camera().target.latitude, 1e-4);
        assertEquals(moved.target.longitude, camera().target.longitude, 1e-4);
    }

    @Test
    public void folderSettingAddsAndRemovesFoldersAndReloadsThePhotos() throws Exception {
        // A second folder holding one PNG without a spot; it is not registered until the explorer
        // adds it.
        File trips = new File(Environment.getExternalStorageDirectory(), "Trips");
        trips.mkdirs();
        TestSupport.image(trips, "old.png", 100, 100, null);

        drawer(DrawerMenu.MENU_FOLDER_SETTING);
        Dialog folders = ShadowDialog.getLatestDialog();
        // Only the camera folder is registered at first.
        assertEquals(1, ((ListView) folders.findViewById(R.id.listViewFolder)).getCount());
        folders.findViewById(R.id.textViewFolderAdd).performClick();

        AlertDialog explorer = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView files = (ListView) explorer.findViewById(R.id.listViewFile);
        shadowOf(files).performItemClick(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (((File) files.getItemAtPosition(i)).getName().equals("Trips")) {
                shadowOf(files).performItemClick(i);
                break;
            }
        }
        // OK adds the folder: onAddClickListener closes both dialogs, reopens the folder list and
        // reloads the photos.
        explorer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertFalse(explorer.isShowing());
        assertFalse(folders.isShowing());
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened.isShowing());
        assertEquals(2, ((ListView) reopened.findViewById(R.id.listViewFolder)).getCount());
        reopened.dismiss();

        drawer(DrawerMenu.MENU_NOT_LATLNG);
        // nogps.jpg, shot.png and Trips/old.png make three.
        assertEquals(3, gridView().getAdapter().getCount());
        activity.onBackPressed();

        // Removing the folder again reloads the photos without it.
        drawer(DrawerMenu.MENU_FOLDER_SETTING);
        folders = ShadowDialog.getLatestDialog();
        // Row 1 is expected to be Trips, since the count drops back to 2 after removal.
        shadowOf((ListView) folders.findViewById(R.id.listViewFolder)).performItemClick(1);
        folders.findViewById(R.id.textViewFolderRemove).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        drawer(DrawerMenu.MENU_NOT_LATLNG);
        assertEquals(2, gridView().getAdapter().getCount());
    }

    @Test
    public void backClosesEachLayerThenAsksBeforeFinishing() throws Exception {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        drawerLayout.openDrawer(GravityCompat.START);
        TestSupport.idle();
        // The first press only closes the drawer.
        activity.onBackPressed();
        TestSupport.idle();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        drawer(DrawerMenu.MENU_INFO);
        View info = activity.findViewById(R.id.layoutFragment);
        assertEquals(View.VISIBLE, info.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());

        tap(0, 0);
        // Select mode and then spot picking, so back has three layers to undo in order.
        cell(0).performLongClick();
        grid().buttonOk.performClick();
        activity.onBackPressed();
        // Back from spot picking shows the grid again, still in select mode.
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertTrue(grid().isSelectMode);
        activity.onBackPressed();
        assertFalse(grid().isSelectMode);
        activity.onBackPressed();
        assertNull(grid());

        // With nothing left open, back asks for confirmation through a dialog holding a
        // FinishView.
        activity.onBackPressed();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((ViewGroup) ask.findViewById(R.id.custom)).getChildAt(0) instanceof FinishView);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(ask.isShowing());
        // Cancel leaves the activity running; only OK finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationRelaysTheGrid() throws Exception {
        tap(0, 0);
        // Portrait gives 3 columns; after rotation the same grid is expected to have 5 and no
        // banner.
        assertEquals(3, gridView().getNumColumns());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        TestSupport.idle();
        assertEquals(5, gridView().getNumColumns());
        assertEquals(View.GONE, grid().layoutAd.getVisibility());
    }
}
