/*
 * Acts on taps in the info card lists by row position, with the card type given at construction
 * choosing the switch. In the app card, position 1 opens the store URL, 2 shows the license
 * notices, and 3 and 4 call the donate and remove-ads dialogs on the hosting MainActivity. In the
 * developer card, position 1 opens the web URL. Other positions, including 0 in both cards, do
 * nothing.
 */
package com.ralvelia.bunny.info.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvelia.bunny.info.constant.InfoCardType;
import com.ralvelia.bunny.info.dialog.LicenseDialog;
import com.ralvelia.bunny.picmap.MainActivity;
import com.ralvelia.bunny.picmap.R;

import de.psdev.licensesdialog.LicensesDialog;

public class InfoMenuItemClickListener implements AdapterView.OnItemClickListener {
    private final String TAG = "InfoMenuItem";

    /**
     * Both fields are set once by the constructor; the context must be a MainActivity for
     * positions 3 and 4 of the app card.
     */
    private Context context = null;
    private InfoCardType infoCardType = null;

    public InfoMenuItemClickListener(Context context, InfoCardType infoCardType) {

        this.context = context;
        this.infoCardType = infoCardType;
    }

    /**
     * Dispatches on the card type first and then on the position, so the same position number
     * means different actions in the two cards.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (infoCardType) {

            case CARD_APP:
                switch (position) {

                    // Position 1 matches MENU_STORE in getMenu's order; the store address comes
                    // from a string resource and is handed to whatever activity handles
                    // ACTION_VIEW.
                    case 1:
                        Intent in = new Intent(Intent.ACTION_VIEW);
                        in.setData(Uri.parse(context.getResources().getString(R.string.url_store)));
                        context.startActivity(in);
                        break;
                    case 2:
                        // On KitKat and older, the notices are rendered by LicenseDialog, and only
                        // its web view is placed inside a MaterialDialog with a cancel button.
                        // Newer versions show the LicensesDialog library's own dialog. Both read
                        // the same raw notices resource.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            LicenseDialog.Builder licensebuilder = new LicenseDialog.Builder(context)
                                    .setTitle(context.getResources().getString(R.string.title_license))
                                    .setNotices(R.raw.notices);
                            LicenseDialog dialog = licensebuilder.build();

                            MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                                    .title(context.getResources().getString(R.string.title_license))
                                    .customView(dialog.getLicenseWebView(), false)
                                    .negativeText(R.string.cancel)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // The cancel button only closes the dialog; no other
                                            // action is taken.
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            LicensesDialog.Builder builder = new LicensesDialog.Builder(context)
                                    .setTitle(context.getResources().getString(R.string.title_license))
                                    .setNotices(R.raw.notices);
                            LicensesDialog dialog = builder.build();
                            dialog.show();
                        }

                        break;
                    // Positions 3 and 4 cast the context to MainActivity, so this listener must be
                    // built with that activity as its context.
                    case 3:
                        ((MainActivity) context).showDonateDialog();
                        break;
                    case 4:
                        ((MainActivity) context).showRemoveAdsDialog();
                        break;
                }
                break;
            case CARD_DEV:
                // Position 1 of the developer card matches MENU_WEB in getMenu's order and opens
                // the web URL resource in a viewer.
                switch (position) {
                    case 1:
                        Intent in = new Intent(Intent.ACTION_VIEW);
                        in.setData(Uri.parse(context.getResources().getString(R.string.url_web)));
                        context.startActivity(in);
                        break;
                }
                break;
        }
    }
}
