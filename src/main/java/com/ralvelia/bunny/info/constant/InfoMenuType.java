/*
 * Menu entries shown as card rows, mapped by InfoListCardContent to icon, text and clickability.
 */
package com.ralvelia.bunny.info.constant;

public enum InfoMenuType {
    MENU_VERSION,
    MENU_STORE,
    MENU_LICENSE,
    MENU_DONATE,
    MENU_ADS,
    MENU_DEV,
    MENU_WEB;
}
