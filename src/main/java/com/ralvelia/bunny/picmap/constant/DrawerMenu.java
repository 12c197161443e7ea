/*
 * Integer positions of the drawer menu rows, from the header at 0 to the info entry at 5, with a
 * divider at 4.
 */
package com.ralvelia.bunny.picmap.constant;

public class DrawerMenu {

    public final static int MENU_HEADER = 0;
    public final static int MENU_START_POSITION = 1;
    public final static int MENU_FOLDER_SETTING = 2;
    public final static int MENU_NOT_LATLNG = 3;

    public final static int MENU_DIVIDER = 4;

    public final static int MENU_INFO = 5;
}
