package com.ralvelia.bunny.picmap.dialog;

import android.app.*;
import android.database.DataSetObserver;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvelia.bunny.picmap.MainActivity;
import com.ralvelia.bunny.picmap.R;
import com.ralvelia.bunny.picmap.TestSupport;
import com.ralvelia.bunny.picmap.adapter.FolderListAdapter;
import com.ralvelia.bunny.picmap.util.DatabaseUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogTest implements FolderSettingDialog.FolderSettingDialogListener {
    private static final boolean MATERIAL = MainActivity.isMaterial;
    private MainActivity activity;
    private Dialog folderDialog;
    private int changed;
    private boolean showingAtChange;

    public void onPlusClickListener() {}

    public void onFolderSettingChangedListener() {
        changed++;
        showingAtChange = folderDialog.isShowing();
    }

    @After
    public void restore() {
        MainActivity.isMaterial = MATERIAL;
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewFileName)).getText().toString());
        return names;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int... rows) {
        for (int row : rows) list.performItemClick(null, row, row);
    }

    @Test
    public void fileExplorerListsFoldersThenImagesAndAddsTheOpenFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory(), dir = new File(root, "pm");
        for (String d : new String[]{"b", "a", ".hidden"}) new File(dir, d).mkdirs();
        for (String f : new String[]{"x.jpg", "Y.JPG", "w.jpeg", "z.png", "n.txt"}) new File(dir, f).createNewFile();
        for (boolean platform : new boolean[]{true, false}) {  // AlertDialog, then MaterialDialog
            MainActivity.isMaterial = platform;
            List<File> added = new ArrayList<>();
            new FileExplorerDialog(added::add).openFileExplorerDialog(activity);
            Dialog d = ShadowDialog.getLatestDialog();
            View add = platform ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)
                    : ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE);
            ListView list = d.findViewById(R.id.listViewFile);
            assertEquals(Collections.singletonList(activity.getString(R.string.sdcard_internal)), rows(list));
            assertFalse(add.isEnabled());

            tap(list, 0);  // the storage root
            tap(list, rows(list).indexOf("pm"));
            assertEquals(Arrays.asList("..", "a", "b", "Y.JPG", "w.jpeg", "x.jpg", "z.png"), rows(list));
            assertTrue(text(d, R.id.textViewNumber).endsWith("pm (4 photos)"));
            tap(list, 5);  // an image: stays
            add.performClick();
            assertEquals(Collections.singletonList(dir), added);

            tap(list, 0);  // '..'
            assertEquals(root.getAbsolutePath(), text(d, R.id.textViewCurrent));
            assertTrue(add.isEnabled());
            tap(list, 0);  // '..' at depth 1: the storage list
            assertEquals(activity.getString(R.string.title_file_explorer), text(d, R.id.textViewCurrent));
            assertEquals(1, list.getCount());
            assertFalse(add.isEnabled());
        }
    }

    @Test
    public void reopenedFileExplorerShowsTheFolderItWasLeftIn() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "pm");
        dir.mkdirs();
        new File(dir, "x.jpg").createNewFile();
        FileExplorerDialog explorer = new FileExplorerDialog(f -> {});
        explorer.openFileExplorerDialog(activity);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFile);
        tap(list, 0);
        tap(list, rows(list).indexOf("pm"));
        explorer.closeFileExplorerDialog();

        explorer.openFileExplorerDialog(activity);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("..", "x.jpg"), rows(d.findViewById(R.id.listViewFile)));
        assertEquals(dir.getAbsolutePath(), text(d, R.id.textViewCurrent));
        assertTrue(text(d, R.id.textViewNumber).endsWith("pm (1 photos)"));
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void folderListKeepsChecksWithTheirRowsOnAddAndRemove() throws Exception {
        DatabaseUtil db = new DatabaseUtil(activity);
        File[] f = new File[3];
        for (int i = 0; i < 3; i++) {
            f[i] = new File(activity.getFilesDir(), "F" + i);
            f[i].mkdirs();
        }
        db.insertFolderDB(f[0].getAbsolutePath());
        db.insertFolderDB(f[1].getAbsolutePath());
        FolderListAdapter adapter = new FolderListAdapter(activity);
        int[] refreshed = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() { refreshed[0]++; }
        });

        adapter.addItem(f[2]);
        assertEquals(3, adapter.getCount());
        assertFalse(adapter.getChecked(2));
        adapter.setChecked(1, true);
        adapter.setChecked(2, true);
        adapter.remove(0);
        assertEquals(2, adapter.getCount());
        assertEquals(4, refreshed[0]);
        adapter.setChecked(0, false);
        assertEquals(Collections.singletonList(f[2]), adapter.getCheckedFile());
    }

    @Test
    public void folderSettingRemovesCheckedFoldersAndReportsOnceAfterClosing() throws Exception {
        new FolderSettingDialog(this).openFolderSettingDialog(activity);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.textVIewNoFolder).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.listViewFolder).getVisibility());

        DatabaseUtil db = new DatabaseUtil(activity);
        for (String name : new String[]{"A", "B"}) {
            new File(activity.getFilesDir(), name).mkdirs();
            db.insertFolderDB(new File(activity.getFilesDir(), name).getAbsolutePath());
        }
        List<File> folders = db.getListFolder();
        for (boolean accept : new boolean[]{false, true}) {
            new FolderSettingDialog(this).openFolderSettingDialog(activity);
            d = folderDialog = ShadowDialog.getLatestDialog();
            ListView list = d.findViewById(R.id.listViewFolder);
            View remove = d.findViewById(R.id.textViewFolderRemove);
            assertFalse(remove.isEnabled());
            tap(list, 0, 1, 0);
            assertTrue(remove.isEnabled());  // row 1 still checked
            tap(list, 1);
            assertFalse(remove.isEnabled());
            tap(list, 1);
            remove.performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(accept ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
            if (!accept) d.findViewById(R.id.textViewFolderClose).performClick();
            TestSupport.idle();
            assertFalse(d.isShowing());
            assertEquals(accept ? 1 : 0, changed);
            assertEquals(folders.subList(0, accept ? 1 : 2), db.getListFolder());
        }
        assertFalse(showingAtChange);
    }
}
