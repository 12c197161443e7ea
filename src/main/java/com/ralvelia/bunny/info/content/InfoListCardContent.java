/*
 * Supplies the rows of the info screen's two cards. getMenu gives the ordered entries for a card
 * type. getIconId, getText, getSubText and getClickable each map one entry to its drawable, title,
 * secondary line and tap flag. The array order lines up with the positions
 * InfoMenuItemClickListener switches on: index 1 of the app card is the store entry, and index 1
 * of the developer card is the web entry.
 */
package com.ralvelia.bunny.info.content;

import android.content.Context;

import com.ralvelia.bunny.info.constant.InfoCardType;
import com.ralvelia.bunny.info.constant.InfoMenuType;
import com.ralvelia.bunny.picmap.R;

public class InfoListCardContent {

    /**
     * Returns null for a card type with no case here; the app card has five entries (indices 0 to
     * 4) and the developer card two.
     */
    public InfoMenuType[] getMenu(InfoCardType cardType) {

        InfoMenuType[] infoMenuType = null;
        switch (cardType) {

            case CARD_APP:
                infoMenuType = new InfoMenuType[]{
                        InfoMenuType.MENU_VERSION,
                        InfoMenuType.MENU_STORE,
                        InfoMenuType.MENU_LICENSE,
                        InfoMenuType.MENU_DONATE,
                        InfoMenuType.MENU_ADS
                };
                break;
            case CARD_DEV:

                infoMenuType = new InfoMenuType[]{
                        InfoMenuType.MENU_DEV,
                        InfoMenuType.MENU_WEB
                };
                break;
        }

        return infoMenuType;
    }

    public int getIconId(InfoMenuType menuType) {

        // An entry without a case leaves the resource id at 0.
        int icon = 0;
        switch (menuType) {
            case MENU_VERSION:
                icon = R.drawable.info_ic_adb_black_24dp;
                break;
            case MENU_STORE:
                icon = R.drawable.info_ic_shop_black_24dp;
                break;
            case MENU_LICENSE:
                icon = R.drawable.info_ic_content_paste_black_24dp;
                break;
            case MENU_DONATE:
                icon = R.drawable.info_ic_favorite_black_24dp;
                break;
            case MENU_ADS:
                icon = R.drawable.info_ic_visibility_off_black_24dp;
                break;
            case MENU_DEV:
                icon = R.drawable.info_ic_person_black_24dp;
                break;
            case MENU_WEB:
                icon = R.drawable.info_ic_language_black_24dp;
                break;
        }

        return icon;
    }

    public String getText(Context context, InfoMenuType menuType) {

        // An entry without a case returns the empty string; each title is read from the context's
        // resources on every call.
        String text = "";

        switch (menuType) {

            case MENU_VERSION:
                text = context.getResources().getString(R.string.title_version);
                break;
            case MENU_STORE:
                text = context.getResources().getString(R.string.title_store);
                break;
            case MENU_LICENSE:
                text = context.getResources().getString(R.string.title_license);
                break;
            case MENU_DONATE:
                text = context.getResources().getString(R.string.title_donate);
                break;
            case MENU_ADS:
                text = context.getResources().getString(R.string.title_ads);
                break;
            case MENU_DEV:
                text = context.getResources().getString(R.string.title_dev);
                break;
            case MENU_WEB:
                text = context.getResources().getString(R.string.title_web);
                break;
        }

        return text;
    }

    public String getSubText(Context context, InfoMenuType menuType) {

        // Only the version and developer entries get a second line. The version text is a fixed
        // literal, not a resource; every other entry returns "".
        String subText = "";

        switch (menuType) {

            case MENU_VERSION:
                subText = "3.6";
                break;
            case MENU_DEV:
                subText = context.getResources().getString(R.string.sub_dev);
                break;
        }

        return subText;
    }

    public boolean getClickable(InfoMenuType menuType) {

        // Every entry is clickable except version and developer; these sit at index 0 of their
        // cards, a position the click listener has no action for.
        boolean clickable = true;
        switch (menuType) {
            case MENU_VERSION:
                clickable = false;
                break;
            case MENU_DEV:
                clickable = false;
                break;
        }

        return clickable;
    }
}
