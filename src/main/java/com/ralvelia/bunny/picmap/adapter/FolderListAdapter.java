/*
 * Backs the list of chosen folders. The constructor loads the folders from DatabaseUtil and keeps
 * three parallel structures indexed by row: row data, the File list and one check flag per row.
 * getView draws each row with a folder icon, the folder name, a phone or SD-card icon and a check
 * marker. addItem and remove change all three structures together and refresh the list. setChecked
 * sets a flag and refreshes, and getCheckedFile collects the files of the checked rows.
 */
package com.ralvelia.bunny.picmap.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelia.bunny.picmap.MainActivity;
import com.ralvelia.bunny.picmap.R;
import com.ralvelia.bunny.picmap.util.DatabaseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Rows in display order; mListData, mListFile and mCheckData share the same index.
     */
    private ArrayList<ListData> mListData = new ArrayList<ListData>();
    /**
     * Replaced in the constructor by the list DatabaseUtil returns, which addItem and remove then
     * modify in place.
     */
    private List<File> mListFile = new ArrayList<File>();

    private boolean[] mCheckData;

    public FolderListAdapter(Context mContext) {

        super();
        this.mContext = mContext;

        DatabaseUtil databaseUtil = new DatabaseUtil(mContext);
        // ListData rows are created only after mContext is set, because each one loads its icon
        // through mContext.
        mListFile = databaseUtil.getListFolder();

        for (int i = 0; i < mListFile.size(); i++) {

            ListData addInfo = new ListData();
            addInfo.mFile = mListFile.get(i);
            mListData.add(addInfo);
        }

        // The array is sized from the folder list loaded here; addItem and remove resize it.
        mCheckData = new boolean[mListData.size()];
    }

    // 현재 Check된 Row를 세팅처리한다.
    public void setChecked(int position, boolean isCheck) {
        // The position must be within the current row count. Notifying the adapter redraws the
        // row so the check icon updates.
        mCheckData[position] = isCheck;
        notifyDataSetChanged();
    }

    // 현재 Check된 Row를 가져온다.
    public boolean getChecked(int position) {
        // The position must be within the current row count, or array indexing throws.
        return mCheckData[position];
    }

    // 전체의 Row를 가져온다.
    public boolean[] getCheckedALL() {
        // Returns the live array itself, so writes made through it change the check state without
        // redrawing the list.
        return mCheckData;
    }

    // Folder List
    public List<File> getCheckedFile() {

        List<File> list = new ArrayList<File>();
        // Uses the same index for mCheckData and mListFile, which addItem and remove keep in the
        // rows' order.
        for (int i = 0; i < mCheckData.length; i++) {
            if (mCheckData[i]) {
                list.add(mListFile.get(i));
            }
        }

        return list;
    }

    public int getCount() {
        return mListData.size();
    }

    public Object getItem(int position) {
        return mListData.get(position);
    }

    /**
     * The id is just the position, so the ids of later rows shift after a remove.
     */
    public long getItemId(int position) {
        return position;
    }

    // Row추가 처리
    public void addItem(File mFile) {
        ListData addInfo = new ListData();
        addInfo.mFile = mFile;
        mListFile.add(mFile);
        // The new row starts unchecked: the check array grows by one false entry.
        mCheckData = Arrays.copyOf(mCheckData, mCheckData.length + 1);
        mListData.add(addInfo);
        notifyDataSetChanged();
    }

    // Row 삭제 처리.
    public void remove(int position) {
        // An out-of-range position makes the list removal throw before the check array is touched,
        // so the three structures stay aligned.
        mListData.remove(position);
        mListFile.remove(position);
        // The rows after position move up one, and so do their checks.
        boolean[] checkData = new boolean[mCheckData.length - 1];
        // Example with 4 rows, removing position 1: the new array has 3 slots. The first copy
        // moves index 0, and the second moves old indices 2 and 3 into 1 and 2 (length 3 - 1 = 2).
        System.arraycopy(mCheckData, 0, checkData, 0, position);
        System.arraycopy(mCheckData, position + 1, checkData, position, checkData.length - position);
        mCheckData = checkData;
        notifyDataSetChanged();
    }

    /**
     * Caches the looked-up child views of a recycled row so that findViewById runs only when a row
     * is first inflated.
     */
    private class ViewHolder {

        public ImageView mIcon;
        public TextView mFileName;

        public ImageView mSdcard;

        public CheckBox mCheck;
        public ImageView mCheckM;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated and its holder is attached as the tag; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_folder_item, null);

            holder.mIcon = (ImageView) convertView.findViewById(R.id.imageViewFolder);
            holder.mFileName = (TextView) convertView.findViewById(R.id.textViewFolder);

            holder.mSdcard = (ImageView) convertView.findViewById(R.id.imageViewSD);

            holder.mCheck = (CheckBox) convertView.findViewById(R.id.checkBoxFolder);
            holder.mCheckM = (ImageView) convertView.findViewById(R.id.imageViewFolderCheck);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ListData mData = mListData.get(position);

        // Every row shows the same folder drawable, loaded when its ListData was created.
        holder.mIcon.setImageDrawable(mData.mIcon);

        File file = mData.mFile;
        holder.mFileName.setText(file.getName());

        // The phone icon is shown when the path starts with /sdcard/ or contains the external
        // storage directory, compared as-is or in lower case. For example,
        // /storage/emulated/0/DCIM with /storage/emulated/0 as that directory gets the phone icon;
        // any other path gets the SD-card icon.
        if (file.getAbsolutePath().startsWith(File.separator + "sdcard" + File.separator)
                || file.getAbsolutePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())
                || file.getAbsolutePath().toLowerCase().contains(Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase())) {

            holder.mSdcard.setImageResource(R.drawable.ic_smartphone_black_36dp);

        } else {
            holder.mSdcard.setImageResource(R.drawable.ic_sd_storage_black_36dp);
        }

        // When isMaterial is false the image marker is shown, and when it is true the CheckBox is;
        // either way it mirrors mCheckData for this row.
        if (!MainActivity.isMaterial) {

            holder.mCheckM.setVisibility(View.VISIBLE);
            setChecked(holder.mCheckM, mCheckData[position]);

            // The marker is neither clickable nor focusable, so a tap on the row goes to the
            // list's item click handling rather than being taken by the child view.
            holder.mCheckM.setClickable(false);
            holder.mCheckM.setFocusable(false);
        }else{

            holder.mCheck.setVisibility(View.VISIBLE);
            holder.mCheck.setChecked(mCheckData[position]);

            holder.mCheck.setClickable(false);
            holder.mCheck.setFocusable(false);
        }

        return convertView;
    }

    /**
     * Chooses the outlined icon for unchecked and the filled icon for checked.
     */
    private void setChecked(ImageView view, boolean isCheck){

        if(!isCheck){
            view.setImageResource(R.drawable.ic_check_box_outline_blank_blue_24dp);
        }else{
            view.setImageResource(R.drawable.ic_check_box_blue_24dp);
        }
    }

    /**
     * An inner per-row record. Creating it needs the enclosing adapter, because mIcon is resolved
     * through mContext when each instance is made.
     */
    public class ListData {
        public Drawable mIcon = mContext.getResources().getDrawable(R.drawable.ic_folder_open_blue_36dp);

        public Drawable mSdcard;

        public File mFile;

        public CheckBox mCheck;

        public ImageView mCheckM;
    }
}
