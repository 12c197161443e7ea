/*
 * Shows photos from the registered folders as thumbnail markers on a Google map, grouped by a
 * ClusterManager, and lets the user give a spot to photos without GPS data. onCreate builds the
 * drawer and asks for the map. onMapReady moves the camera to the saved start position, wires the
 * cluster listeners and starts PhotoLoadTask, which reads GPS data off the UI thread and feeds the
 * cluster manager and notLatLngPhoto. A marker tap or the drawer's no-location row opens a
 * PhotoGridView over the map. Its OK button starts spot picking, and the next map tap writes that
 * spot into the checked photos and reloads. Back closes these layers one at a time before asking
 * to finish.
 */
package com.ralvelia.bunny.picmap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.ralvelia.bunny.info.InfoActivity;
import com.ralvelia.bunny.picmap.constant.DrawerMenu;
import com.ralvelia.bunny.picmap.dialog.FileExplorerDialog;
import com.ralvelia.bunny.picmap.dialog.FolderSettingDialog;
import com.ralvelia.bunny.picmap.model.Photo;
import com.ralvelia.bunny.picmap.util.DatabaseUtil;
import com.ralvelia.bunny.picmap.util.FileUtil;
import com.ralvelia.bunny.picmap.util.GPSUtil;
import com.ralvelia.bunny.picmap.util.ThumbnailUtil;
import com.ralvelia.bunny.picmap.view.FinishView;
import com.ralvelia.bunny.picmap.view.PhotoGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The map of the registered folders' photos, clustered by GPS, with the drawer (start position,
 * folders, photos without location, info) and the photo grid over the map.
 */
public class MainActivity extends InfoActivity implements OnMapReadyCallback,
        FolderSettingDialog.FolderSettingDialogListener, FileExplorerDialog.OnFileExplorerDialog {
    private static final String TAG = "MainActivity";

    /**
     * Grid types handed to PhotoGridView: GRID_PIC for photos opened from the map, GRID_NOT for
     * the no-location list. onBackPressed cancels select mode only in a GRID_PIC grid.
     */
    private static final int GRID_PIC = 0;
    private static final int GRID_NOT = 1;

    /**
     * True from API 21, where the platform dialogs are used; below it the MaterialDialog library.
     */
    public static boolean isMaterial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * These are static, so code outside this instance, such as the tests, can reach them. Every
     * onCreate and onCreateOptionsMenu overwrites them with the newest activity's.
     */
    public static Menu mMenu;
    public static ActionBar actionBar;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private FrameLayout layoutGrid;
    private View layoutFragment;

    private GoogleMap googleMap;
    private ClusterManager<Photo> clusterManager;
    /**
     * Replaced as a whole when a load finishes, never edited in place. It is empty until the first
     * load ends, so the drawer row opens an empty grid before then.
     */
    private List<String> notLatLngPhoto = new ArrayList<>();

    /**
     * Null while no grid is open; openGrid and closeGrid keep it in step with the one child of
     * layoutGrid.
     */
    private PhotoGridView photoGridView;
    /**
     * True from the grid's OK button until a map tap places the photos, back is pressed or the
     * grid closes. Meanwhile the grid is hidden but kept, because its checked photos are still
     * needed.
     */
    private boolean isPickingSpot = false;

    /**
     * Kept so onAddClickListener can close the dialogs currently open; each field is replaced
     * every time its dialog is opened.
     */
    private FolderSettingDialog folderSettingDialog;
    private FileExplorerDialog fileExplorerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        actionBar = getSupportActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button that drawerToggle handles in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        layoutGrid = (FrameLayout) findViewById(R.id.layoutGrid);
        layoutFragment = findViewById(R.id.layoutFragment);

        // Rows follow DrawerMenu: the header and the divider are not choosable.
        ListView listViewDrawer = (ListView) findViewById(R.id.listViewDrawer);
        listViewDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_item,
                getResources().getStringArray(R.array.list_drawer_menu)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position == DrawerMenu.MENU_HEADER) {
                    return getLayoutInflater().inflate(R.layout.drawer_header, parent, false);
                } else if (position == DrawerMenu.MENU_DIVIDER) {
                    return getLayoutInflater().inflate(R.layout.drawer_divider, parent, false);
                }
                // convertView is dropped because a recycled header or divider row could arrive
                // here, and the base adapter would treat it as a text row.
                return super.getView(position, null, parent);
            }

            @Override
            public boolean isEnabled(int position) {
                return position != DrawerMenu.MENU_HEADER && position != DrawerMenu.MENU_DIVIDER;
            }
        });
        listViewDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                onDrawerMenuClicked(position);
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after restored state is applied, so the toggle icon matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The array holds latitude, longitude and zoom, in the order the camera move reads them.
        float[] startPosition = new FileUtil(this).getStartPosition();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startPosition[0], startPosition[1]), startPosition[2]));

        // Created before PhotoRenderer, whose constructor reads clusterManager and googleMap;
        // swapping these lines would pass it null.
        clusterManager = new ClusterManager<>(this, googleMap);
        clusterManager.setRenderer(new PhotoRenderer());
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Photo>() {
            @Override
            public boolean onClusterClick(Cluster<Photo> cluster) {
                // Gathers the path of every photo in the cluster; the grid gets the cluster's
                // position rather than any one photo's.
                List<String> paths = new ArrayList<>();
                for (Photo photo : cluster.getItems()) {
                    paths.add(photo.path);
                }
                openGrid(paths.toArray(new String[paths.size()]),
                        new float[]{(float) cluster.getPosition().latitude, (float) cluster.getPosition().longitude}, GRID_PIC);
                // Returning true consumes the tap, so the map's default marker handling does not
                // also run.
                return true;
            }
        });
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Photo>() {
            @Override
            public boolean onClusterItemClick(Photo photo) {
                // A single marker opens a one-photo grid at that photo's own spot.
                openGrid(new String[]{photo.path}, photo.latlng, GRID_PIC);
                return true;
            }
        });
        // The cluster manager reclusters when the camera stops and routes marker taps to the two
        // listeners above.
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Outside spot picking, map taps do nothing.
                if (isPickingSpot) {
                    placeCheckedPhoto(latLng);
                }
            }
        });

        // Loading starts only once the map and clusterManager exist, since onPostExecute feeds the
        // cluster manager.
        loadPhoto();
    }

    /**
     * Reads every image of every registered folder off the UI thread; photos with a spot go on
     * the map, the others are kept for the drawer's photos without location.
     */
    private void loadPhoto() {
        // Each call starts a separate task. If several overlap, the last to finish decides what
        // the map and the no-location list hold.
        new PhotoLoadTask().execute();
    }

    private class PhotoLoadTask extends AsyncTask<Void, Void, List<Photo>> {
        /**
         * Filled on the background thread and handed to the activity only in onPostExecute, on the
         * UI thread, so the drawer never reads a half-filled list.
         */
        private List<String> notLatLng = new ArrayList<>();

        @Override
        protected List<Photo> doInBackground(Void... params) {
            List<Photo> photos = new ArrayList<>();
            GPSUtil gpsUtil = new GPSUtil(MainActivity.this);
            for (File folder : new DatabaseUtil(MainActivity.this).getListFolder()) {
                File[] files = folder.listFiles();
                // listFiles gives null for a folder that is missing or unreadable; such a folder
                // is skipped rather than failing the load.
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    // The extensions FileExplorerDialog lists, in all-lower or all-upper case.
                    if (!file.getName().matches(".*\\.(jpg|JPG|jpeg|JPEG|png|PNG)")) {
                        continue;
                    }
                    // A null result means the photo has no spot, so its path goes to the
                    // no-location list instead of the map.
                    float[] latlng = gpsUtil.getPictureLatLng(file.getAbsolutePath());
                    if (latlng == null) {
                        notLatLng.add(file.getAbsolutePath());
                    } else {
                        photos.add(new Photo(file.getAbsolutePath(), latlng));
                    }
                }
            }
            return photos;
        }

        @Override
        protected void onPostExecute(List<Photo> photos) {
            notLatLngPhoto = notLatLng;
            // Clearing first keeps a reload from adding each photo twice; cluster() then redraws
            // the markers.
            clusterManager.clearItems();
            clusterManager.addItems(photos);
            clusterManager.cluster();
        }
    }

    /**
     * Marker icons are thumbnails; a cluster shows its first photo's.
     */
    private class PhotoRenderer extends DefaultClusterRenderer<Photo> {
        private ThumbnailUtil thumbnailUtil = new ThumbnailUtil(MainActivity.this);
        /**
         * 48 dp converted to pixels and truncated: 72 px at density 1.5, 96 px at density 2.0.
         */
        private int sizeThumbnail = (int) (48 * getResources().getDisplayMetrics().density);

        PhotoRenderer() {
            super(MainActivity.this, googleMap, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Photo photo, MarkerOptions markerOptions) {
            // A photo that can't be decoded has no thumbnail and keeps the default marker.
            Bitmap thumbnail = thumbnailUtil.getThumbnail(photo.path, sizeThumbnail);
            if (thumbnail != null) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(thumbnail));
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Photo> cluster, MarkerOptions markerOptions) {
            // Uses whichever photo the cluster's iterator yields first.
            onBeforeClusterItemRendered(cluster.getItems().iterator().next(), markerOptions);
        }
    }

    private void openGrid(String[] paths, float[] latlng, int type) {
        // Only one grid is open at a time, so an open one is torn down, images recycled, before
        // the new one is added.
        if (photoGridView != null) {
            closeGrid();
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The grid's country lookup fills the title only while it is empty.
        actionBar.setTitle("");
        // Any orientation other than landscape, undefined included, counts as portrait here; the
        // size passed is the screen's in pixels.
        photoGridView = new PhotoGridView(this, paths, latlng, displayMetrics.widthPixels, displayMetrics.heightPixels,
                getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE, type);
        // Taps on the grid's empty parts must not reach the map below.
        photoGridView.setClickable(true);
        photoGridView.buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid is hidden rather than removed, so placeCheckedPhoto can still read its
                // checked photos.
                isPickingSpot = true;
                photoGridView.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, R.string.pick_spot, Toast.LENGTH_LONG).show();
            }
        });
        layoutGrid.addView(photoGridView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void closeGrid() {
        photoGridView.menuClicked(3);
        photoGridView.recycleImage();
        layoutGrid.removeView(photoGridView);
        photoGridView = null;
        // Resetting here means every close ends spot picking, not only a placement.
        isPickingSpot = false;

        actionBar.setTitle(R.string.app_name);
        // Every option item is hidden again, matching the state onCreateOptionsMenu starts in.
        for (int i = 0; i < mMenu.size(); i++) {
            mMenu.getItem(i).setVisible(false);
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
    }

    /**
     * Writes the tapped spot into each checked photo, then closes the grid and reloads the map.
     */
    private void placeCheckedPhoto(LatLng latLng) {
        GPSUtil gpsUtil = new GPSUtil(this);
        int placed = 0;
        // Only successful writes are counted: with three photos checked and one write failing, the
        // toast reports 2.
        for (String path : photoGridView.getCheckedPhoto()) {
            if (gpsUtil.setPictureLatLng(path, new float[]{(float) latLng.latitude, (float) latLng.longitude}, true)) {
                placed++;
            }
        }
        // Must follow the loop, because closeGrid clears photoGridView, which the loop reads.
        closeGrid();
        // The reload is asynchronous, so the toast appears before the map shows the moved photos.
        loadPhoto();
        Toast.makeText(this, getString(R.string.placed_photos, placed), Toast.LENGTH_SHORT).show();
    }

    private void onDrawerMenuClicked(int position) {
        switch (position) {
            case DrawerMenu.MENU_START_POSITION:
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                // Saves the camera's current centre and zoom; the next onMapReady starts there.
                boolean saved = new FileUtil(this).setStartPosition(
                        new float[]{(float) cameraPosition.target.latitude, (float) cameraPosition.target.longitude}, cameraPosition.zoom);
                Toast.makeText(this, saved ? R.string.start_position_saved : R.string.start_position_failed, Toast.LENGTH_SHORT).show();
                break;
            case DrawerMenu.MENU_FOLDER_SETTING:
                // A new dialog is made on each tap; the field keeps the latest one for
                // onAddClickListener.
                folderSettingDialog = new FolderSettingDialog(this);
                folderSettingDialog.openFolderSettingDialog(this);
                break;
            case DrawerMenu.MENU_NOT_LATLNG:
                // A null spot and GRID_NOT open the list from the last finished load.
                openGrid(notLatLngPhoto.toArray(new String[notLatLngPhoto.size()]), null, GRID_NOT);
                break;
            case DrawerMenu.MENU_INFO:
                // Only ever shown here; onBackPressed hides it again.
                layoutFragment.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPlusClickListener() {
        fileExplorerDialog = new FileExplorerDialog(this);
        fileExplorerDialog.openFileExplorerDialog(this);
    }

    @Override
    public void onFolderSettingChangedListener() {
        // Reloads after the folder list changes, so photos of removed folders leave the map.
        loadPhoto();
    }

    @Override
    public void onAddClickListener(File addFile) {
        // When insertFolderDB returns false, only the folder_exists message shows and both dialogs
        // stay open.
        if (new DatabaseUtil(this).insertFolderDB(addFile.getAbsolutePath())) {
            fileExplorerDialog.closeFileExplorerDialog();
            // Closing and reopening the folder dialog lists the new folder. folderSettingDialog
            // must already have been set by the drawer's folder row.
            folderSettingDialog.closeFolderSettingDialog();
            folderSettingDialog.openFolderSettingDialog(this);
            loadPhoto();
        } else {
            Toast.makeText(this, R.string.folder_exists, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept for closeGrid, which hides these items again.
        mMenu = menu;
        // All items start hidden, since no grid is open yet.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home button first and opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            // These items work on photoGridView, so they assume a grid is open.
            case R.id.menu_select_all:
                photoGridView.menuClicked(0);
                return true;
            case R.id.menu_select_cancel:
                photoGridView.menuClicked(1);
                return true;
            case R.id.menu_select:
                photoGridView.setSelectMode(true, 0);
                return true;
            case R.id.menu_close:
                closeGrid();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each press closes one layer, innermost first: drawer, info, spot picking, select mode,
        // grid, and only then the finish prompt.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (layoutFragment.getVisibility() == View.VISIBLE) {
            layoutFragment.setVisibility(View.GONE);
        } else if (isPickingSpot) {
            // Leaves spot picking and shows the hidden grid again, its checks untouched.
            isPickingSpot = false;
            photoGridView.setVisibility(View.VISIBLE);
        } else if (photoGridView != null && photoGridView.type == GRID_PIC && photoGridView.isSelectMode) {
            // The same call the menu_select_cancel item makes; the grid stays open.
            photoGridView.menuClicked(1);
        } else if (photoGridView != null) {
            closeGrid();
        } else {
            new AlertDialog.Builder(this)
                    .setView(new FinishView(this, getString(R.string.finish_message)))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        // Only an open grid is resized; it gets the new pixel size and a portrait flag computed as
        // in openGrid.
        if (photoGridView != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            photoGridView.setScreen(displayMetrics.widthPixels, displayMetrics.heightPixels,
                    newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The ads go away after any donation, so removing them leads to the donate list.
     */
    public void showRemoveAdsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_ads)
                .setMessage(R.string.ads_message)
                .setPositiveButton(R.string.title_donate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDonateDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
