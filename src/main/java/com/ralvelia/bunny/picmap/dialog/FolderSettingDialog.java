/*
 * Shows a dialog listing stored folders, where the user can check rows and, after a confirmation
 * dialog, delete the checked paths from the folder table, or ask the listener to add a folder.
 * openFolderSettingDialog rebuilds the views, adapter and dialog on every call. onItemClick keeps
 * the remove button enabled only while at least one row is checked. An accepted removal sets
 * isChanged, and the dismiss listener reports the change once the dialog is gone.
 */
package com.ralvelia.bunny.picmap.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvelia.bunny.picmap.MainActivity;
import com.ralvelia.bunny.picmap.R;
import com.ralvelia.bunny.picmap.adapter.FolderListAdapter;
import com.ralvelia.bunny.picmap.util.DatabaseUtil;

import java.io.File;
import java.util.List;

public class FolderSettingDialog implements AdapterView.OnItemClickListener {

	private static final String TAG = "FolderSettingDialog";

	private TextView buttonClose, buttonAdd, buttonRemove;

	private Context context;

	private FolderSettingDialogListener onFolderSettingDialogListener;
	private FolderListAdapter folderListAdapter;
	private ListView mList;
	private AlertDialog dialogFolder;

	/**
	 * Set only when a removal is accepted, and cleared on each open. The dismiss listener reads
	 * it, so onFolderSettingChangedListener fires once, after the dialog is gone.
	 */
	private boolean isChanged = false;

	public FolderSettingDialog(FolderSettingDialogListener onFolderSettingDialogListener){
		this.onFolderSettingDialogListener = onFolderSettingDialogListener;
	}

	/**
	 * Must run before onItemClick or buttonEnabled, because it sets the context, adapter and
	 * buttons that they read; buttonEnabled needs the stored context for its colours.
	 */
	public void openFolderSettingDialog(final Context context){
		this.context = context;
		isChanged = false;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_folder, null);

		View list = view.findViewById(R.id.dialog_folder_list);

		folderListAdapter = new FolderListAdapter(context.getApplicationContext());
		mList = (ListView) list.findViewById(R.id.listViewFolder);
		mList.setAdapter(folderListAdapter);
		mList.setOnItemClickListener(this);

		// With no rows, the list is hidden and the empty-state text is shown in its place.
		if(folderListAdapter.getCount() == 0){
			TextView textViewNoFolder = (TextView) list.findViewById(R.id.textVIewNoFolder);
			textViewNoFolder.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}

		View buttons = view.findViewById(R.id.dialog_folder_button);
		buttonClose = (TextView) buttons.findViewById(R.id.textViewFolderClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling still ends in the dismiss listener, which stays silent unless a
				// removal was accepted.
				dialogFolder.cancel();
			}
		});
		buttonAdd = (TextView) buttons.findViewById(R.id.textViewFolderAdd);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only forwards the tap; this dialog does not change the folder list itself.
				if(onFolderSettingDialogListener != null)
					onFolderSettingDialogListener.onPlusClickListener();
			}
		});
		buttonRemove = (TextView) buttons.findViewById(R.id.textViewFolderRemove);
		// Starts disabled because a freshly built adapter is only checked for rows here, and no
		// row has been tapped yet.
		buttonEnabled(buttonRemove, false);
		buttonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(context)
						.title(R.string.dialog_remove_folder_title)
						.content(R.string.dialog_remove_folder_message)
						.negativeText(R.string.cancel)
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.cancel();
							}
						})
						.positiveText(R.string.accept)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// The flag is set before deleting, and each checked path is
								// deleted one row at a time; deleteFolderDB's results are not
								// checked.
								isChanged = true;
								DatabaseUtil databaseUtil = new DatabaseUtil(context);
								List<File> checkedFile = folderListAdapter.getCheckedFile();
								for(int i=0;i<checkedFile.size();i++){
									databaseUtil.deleteFolderDB(checkedFile.get(i).getPath());
								}
								dialog.cancel();
								// Dismissing runs the dismiss listener, which reads isChanged and
								// fires onFolderSettingChangedListener.
								dialogFolder.dismiss();
							}
						})
						.show();
			}
		});

		dialogFolder =
				new AlertDialog.Builder(context)
						.setView(view)
						.create();
		dialogFolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(isChanged)
					if(onFolderSettingDialogListener != null)
						onFolderSettingDialogListener.onFolderSettingChangedListener();
			}
		});
		dialogFolder.show();
	}

	/**
	 * Toggles the tapped row, enabling the button as soon as a row is checked but disabling it
	 * only once a full count finds none; e.g. check rows 0 and 2, uncheck 0 (count 1, stays
	 * enabled), uncheck 2 (count 0, disabled).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(folderListAdapter.getChecked(position)){
			folderListAdapter.setChecked(position, false);
		}else{
			folderListAdapter.setChecked(position, true);
			buttonEnabled(buttonRemove, true);
		}

		boolean[] checked = folderListAdapter.getCheckedALL();
		int checkedCount = 0;
		for(int i=0;i<checked.length;i++){
			if(checked[i]){
				checkedCount += 1;
			}
		}
		if(checkedCount == 0)
			buttonEnabled(buttonRemove, false);
	}

	/**
	 * Does nothing if openFolderSettingDialog was never called.
	 */
	public void closeFolderSettingDialog(){
		if(dialogFolder != null){
			dialogFolder.dismiss();
		}
	}

	/**
	 * Enabled uses the accent colour; disabled picks one of two disabled colours by
	 * MainActivity.isMaterial.
	 */
	private void buttonEnabled(TextView textView, boolean enabled){
		textView.setEnabled(enabled);
		if(enabled){
			textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
		}else{
			if(!MainActivity.isMaterial) {
				textView.setTextColor(context.getResources().getColor(R.color.colorAccentDisabled));
			}else{
				textView.setTextColor(context.getResources().getColor(R.color.colorAccentDisabledMaterial));
			}
		}
	}

	/**
	 * onPlusClickListener fires on the add button; onFolderSettingChangedListener fires after the
	 * dialog closes following an accepted removal.
	 */
	public interface FolderSettingDialogListener {
		void onPlusClickListener();

		void onFolderSettingChangedListener();
	}

}
