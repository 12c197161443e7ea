/*
 * A folder picker that lists the storage roots, lets the user walk into folders showing subfolders
 * and image files, and passes the open folder to OnFileExplorerDialog when Add is tapped. The
 * instance shares deep (levels below the root list), currentFolder, storage and files among its
 * methods. setListAllFiles rebuilds files, updates the title and toggles Add, and the item click
 * handler adjusts deep before calling it. The inner adapter draws straight from these fields.
 * MainActivity.isMaterial chooses a MaterialDialog when false and an AlertDialog when true.
 * closeFileExplorerDialog dismisses whichever one exists.
 */
package com.ralvelia.bunny.picmap.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvelia.bunny.picmap.MainActivity;
import com.ralvelia.bunny.picmap.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileExplorerDialog {

    private static final String TAG = "FileExplorerDialog";

    private OnFileExplorerDialog onFileExplorerDialog = null;

    private TextView textViewCurrent = null;
    private TextView textViewNumber = null;
    private ListView listViewFile = null;

    /**
     * Only one of the two is created per open, selected by MainActivity.isMaterial.
     */
    private AlertDialog dialog = null;
    private MaterialDialog dialogM = null;

    private FileListViewAdapter fileListViewAdapter = null;

    private List<File> storage = null;
    private List<File> files = null;

    /**
     * 0 means the root list of storages is shown. Entering a folder adds one and taking the ".."
     * row subtracts one.
     */
    private int deep = 0;

    /**
     * Null while the root list is shown; otherwise it is the folder being listed, which Add hands
     * to the listener.
     */
    public File currentFolder = null;

    public FileExplorerDialog(OnFileExplorerDialog listener) {

        this.onFileExplorerDialog = listener;
    }

    public void openFileExplorerDialog(final Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Set Title
        View title_view = inflater.inflate(R.layout.dialog_file_explorer_title, null);
        textViewCurrent = (TextView) title_view.findViewById(R.id.textViewCurrent);
        textViewNumber = (TextView) title_view.findViewById(R.id.textViewNumber);

        // Set View
        View view = inflater.inflate(R.layout.dialog_file_explorer, null);
        listViewFile = (ListView) view.findViewById(R.id.listViewFile);

        listViewFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Only directory rows react; tapping an image file row does nothing.
                if (fileListViewAdapter.getItem(i).isDirectory()) {

                    // Position 0 at the root list is the first storage root, so tapping it goes
                    // one level down. Below the root, position 0 is the ".." parent row, so
                    // tapping it goes up. Example: tap the internal storage at 0 (deep 1), then
                    // ".." at 0 (deep 0), and the root list returns whatever file was tapped.
                    if (i == 0) {
                        if (deep == 0) {
                            deep++;
                        } else {
                            deep--;
                        }
                    } else {
                        deep++;
                    }

                    setListAllFiles(context, fileListViewAdapter.getItem(i));
                    // The adapter reads files directly, so the list must be told to redraw after
                    // setListAllFiles replaces it.
                    fileListViewAdapter.notifyDataSetChanged();
                }
            }
        });

        // storage must be filled first because at deep 0 the list becomes the storage roots. The
        // new dialog does not exist yet, so the button update inside setListAllFiles misses it;
        // Add is set up once the dialog is shown. A reopened dialog shows the folder it was left
        // in: clearing currentFolder makes setListAllFiles list it and fill the new title views.
        storage = setStorages(context);
        File openFolder = currentFolder;
        currentFolder = null;
        setListAllFiles(context, openFolder);

        // The adapter is built after files is filled, because getCount reads files as soon as the
        // list asks.
        fileListViewAdapter = new FileListViewAdapter(context.getApplicationContext());
        listViewFile.setAdapter(fileListViewAdapter);

        if (!MainActivity.isMaterial) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(title_view, 0);
            layout.addView(view, 1);

            // The title view and the list are stacked in a vertical layout and used as the
            // MaterialDialog's custom view.
            dialogM = new MaterialDialog.Builder(context)
                    .customView(layout, false)
                    .positiveText(R.string.add)
                    .onPositive(null)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.cancel();
                        }
                    })
                    .cancelable(true).show();

            // Add is enabled only while a folder is open; currentFolder is null at the root list.
            dialogM.getActionButton(DialogAction.POSITIVE).setEnabled(currentFolder != null);

            // Setting the shown button's click listener replaces the dialog's own handling, so Add
            // does not close the dialog; closing is left to closeFileExplorerDialog.
            dialogM.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // currentFolder is non-null whenever Add is enabled, since setListAllFiles
                    // disables the button at the root list.
                    onFileExplorerDialog.onAddClickListener(currentFolder);
                }
            });
        } else {

            // The platform dialog takes the title view as its custom title; Add is given a null
            // listener here and is wired after show.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCustomTitle(title_view)
                    .setView(view).setPositiveButton(context.getResources().getString(R.string.add), null)
                    .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).setCancelable(true);
            dialog = builder.show();

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(currentFolder != null);
            // Wired after show for the same reason as the MaterialDialog branch: the dialog's
            // automatic dismissal is replaced, so Add leaves it open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onFileExplorerDialog.onAddClickListener(currentFolder);
                }
            });
        }
    }

    /**
     * Builds the root list: the primary external storage is always first, and a removable card
     * root is second when one can be found. On KitKat and older, or when only one app files
     * directory is reported, only the primary storage is listed.
     */
    private List<File> setStorages(Context context) {

        List<File> listStorage = new ArrayList<>();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            // Each entry is the app's files directory on one storage volume; an entry can be null
            // when that volume is unavailable.
            File[] storage = context.getExternalFilesDirs(null);
            if (storage != null) {

                if (storage.length >= 2) {

                    listStorage.add(Environment.getExternalStorageDirectory());

                    if (storage[1] != null) {

                        // The root of the second volume is the path cut just before /Android/. For
                        // example, /storage/ABCD-1234/Android/data/pkg/files gives
                        // /storage/ABCD-1234, which is added only if it exists.
                        if (storage[1].getAbsolutePath().contains(File.separator + "Android" + File.separator)) {

                            File file = new File(storage[1].getAbsolutePath().substring(0, storage[1].getAbsolutePath().indexOf(File.separator + "Android" + File.separator)));

                            if (file != null && file.exists()) {

                                listStorage.add(file);
                            }
                        } else if (storage[1].getAbsolutePath().contains(File.separator + "storage" + File.separator)) {

                            // The root is the segment after /storage/. For /storage/sdcard1/foo,
                            // nameStart is 9 and nameLength is 7, which gives /storage/sdcard1.
                            int nameStart = storage[1].getAbsolutePath().indexOf(File.separator + "storage" + File.separator) + ("/" + "storage" + "/").length();
                            int nameLength = storage[1].getAbsolutePath().substring(nameStart, storage[1].getAbsolutePath().length()).indexOf(File.separator);

                            File file = new File(storage[1].getAbsolutePath().substring(0, nameStart + nameLength));

                            if (file != null && file.exists()) {

                                listStorage.add(file);
                            }

                        } else if (storage[1].getAbsolutePath().contains(File.separator + "mnt" + File.separator)) {

                        }
                    }
                } else {

                    listStorage.add(Environment.getExternalStorageDirectory());
                }
            }
        } else {

            listStorage.add(Environment.getExternalStorageDirectory());
        }

        return listStorage;
    }


    /**
     * Dismisses the MaterialDialog if one was made, else the AlertDialog; any exception from
     * dismissing is swallowed.
     */
    public void closeFileExplorerDialog() {

        try {

            if (dialogM != null) {
                dialogM.dismiss();
            } else if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives the folder that is open when Add is tapped.
     */
    public interface OnFileExplorerDialog {
        public void onAddClickListener(File addFile);
    }

    /**
     * Reads files, deep and storage from the enclosing dialog instead of holding its own data.
     */
    public class FileListViewAdapter extends BaseAdapter {

        private Context context;

        public FileListViewAdapter(Context cxt) {

            this.context = cxt;
        }

        public int getCount() {

            return files.size();
        }

        public File getItem(int position) {
            return files.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_file_item, null);

                holder.imageViewFileType = (ImageView) convertView.findViewById(R.id.imageViewFileType);
                holder.textViewFileName = (TextView) convertView.findViewById(R.id.textViewFileName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            File file = files.get(position);

            // At the root list, each row is labelled by matching it against storage: the first
            // entry is shown as internal and the second as external, both with a fixed label
            // instead of the path.
            if (deep == 0) {

                if (storage != null && storage.size() >= 1 && file.equals(storage.get(0))) {

                    holder.imageViewFileType.setImageResource(R.drawable.ic_smartphone_black_36dp);
                    holder.textViewFileName.setText(context.getResources().getString(R.string.sdcard_internal));
                }

                if (storage != null && storage.size() >= 2 && file.equals(storage.get(1))) {

                    holder.imageViewFileType.setImageResource(R.drawable.ic_sd_storage_black_36dp);
                    holder.textViewFileName.setText(context.getResources().getString(R.string.sdcard_external));
                }
            } else {
                // Below the root, row 0 is always the parent folder, shown as "..".
                if (position == 0) {

                    holder.imageViewFileType.setImageResource(R.drawable.ic_folder_open_gray_36dp);
                    holder.textViewFileName.setText("..");
                } else {

                    if (file != null && file.isDirectory()) {

                        holder.imageViewFileType.setImageResource(R.drawable.ic_folder_open_yellow_36dp);
                    } else {

                        // Any row that is not a directory is one of the image files the filter
                        // accepted.
                        holder.imageViewFileType.setImageResource(R.drawable.icon_photo);
                    }

                    holder.textViewFileName.setText(file.getName());
                }
            }

            return convertView;
        }
    }

    private class ViewHolder {

        public ImageView imageViewFileType;
        public TextView textViewFileName;
    }

    /**
     * Rebuilds the listing for the current depth. At deep 0 it shows the storage roots, clears
     * currentFolder and disables Add. Deeper, it lists current only if that differs from
     * currentFolder, and otherwise leaves everything unchanged. The button updates are wrapped in
     * try because the dialog is still null on the first call.
     */
    private void setListAllFiles(final Context context, final File current) {

        if (deep == 0) {

            currentFolder = null;
            textViewCurrent.setText(context.getResources().getString(R.string.title_file_explorer));
            textViewNumber.setText("");
            try {
                if (!MainActivity.isMaterial) {
                    dialogM.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            } catch (Exception e) {

            }
            files = storage;

        } else if (currentFolder != current) {

            // The check above compares references, so a new File object for the same path still
            // causes a rebuild.
            currentFolder = current;
            textViewCurrent.setText(current.getAbsolutePath());
            try {
                if (!MainActivity.isMaterial) {
                    dialogM.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            } catch (Exception e) {

            }

            files = new ArrayList<File>();
            final List<File> listFolders = new ArrayList<File>();
            final List<File> listFiles = new ArrayList<File>();

            // The parent folder always goes first, becoming the ".." row at position 0 that the
            // click handler treats as going up.
            files.add(new File(current.getParent()));

            // Collects visible folders and image files; nothing is returned by the filter itself
            current.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {

                    // Folders whose names start with a dot are skipped. Images match only the
                    // listed spellings of the extension, so a name like photo.Jpg is left out.
                    if (pathname.isDirectory() && !(pathname.getName().startsWith("."))) {

                        listFolders.add(pathname);
                    } else if (pathname.getName().endsWith(".jpg") ||
                            pathname.getName().endsWith(".JPG") ||
                            pathname.getName().endsWith(".jpeg") ||
                            pathname.getName().endsWith(".JPEG") ||
                            pathname.getName().endsWith(".png") ||
                            pathname.getName().endsWith(".PNG")) {

                        listFiles.add(pathname);
                    }

                    return false;
                }
            });

            // Folders and images are sorted separately by path and then added folders first, so
            // positions 1 onward hold folders before images.
            Collections.sort(listFolders);
            Collections.sort(listFiles);

            files.addAll(listFolders);
            files.addAll(listFiles);

            // The count in the title is the number of image files only; subfolders are not
            // counted.
            textViewNumber.setText(context.getResources().getString(R.string.current_folder) + current.getName() + " (" + listFiles.size() + " " + context.getResources().getString(R.string.selected_folder_photo) + ")");
        }
    }
}
