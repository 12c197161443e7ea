/*
 * Robolectric tests for PhotoGridView, each built inside a live MainActivity. The first test
 * clicks cells and the select-all menu item, then checks three things move together: the menu
 * icon, the visibility of the + button and the list of checked paths. The second test passes a
 * location and checks which action-bar title it gets, either from the country cache or from a
 * boundary rule. It also checks what that rule writes back to the cache.
 */
package com.ralvelia.bunny.picmap.view;

import android.os.Looper;
import android.view.*;
import android.widget.GridView;

import com.ralvelia.bunny.picmap.MainActivity;
import com.ralvelia.bunny.picmap.R;
import com.ralvelia.bunny.picmap.TestSupport;
import com.ralvelia.bunny.picmap.util.DatabaseUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridViewTest {
    /**
     * Both are drawable ids, compared with the resource id the menu item's icon was created from.
     */
    private static final int ALL = R.drawable.ic_check_box_white_24dp, NOT_ALL = R.drawable.ic_check_box_outline_blank_white_24dp;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Drives the activity up to resume and visible before any assertion reads the static
        // MainActivity.mMenu and actionBar.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private PhotoGridView grid(String[] paths, float[] latlng, int type) throws Exception {
        PhotoGridView g = new PhotoGridView(activity, paths, latlng, 480, 800, true, type);
        ((ViewGroup) activity.findViewById(R.id.layoutGrid)).addView(g);
        settle();
        return g;
    }

    /** Lets the window draw the + button's 200 ms fade through. */
    private static void settle() throws Exception {
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View cell(PhotoGridView g, int i) {
        // getChildAt gives null for indexes past the laid-out children, so i must be a cell the
        // grid has drawn.
        return ((ViewGroup) ((GridView) g.findViewById(R.id.gridViewPhoto)).getChildAt(i)).getChildAt(0);
    }

    private static void click(PhotoGridView g, int i) throws Exception {
        // A negative index clicks the menu's select-all item instead of a cell.
        if (i < 0) g.menuClicked(0); else cell(g, i).performClick();
        settle();
    }

    private static void assertState(PhotoGridView g, int icon, boolean plus, String... checked) {
        assertEquals(icon, shadowOf(MainActivity.mMenu.getItem(0).getIcon()).getCreatedFromResId());
        assertEquals(plus ? View.VISIBLE : View.GONE, g.buttonOk.getVisibility());
        // With no paths given, the varargs array is empty, so getCheckedPhoto must return an empty
        // array; null fails assertArrayEquals.
        assertArrayEquals(checked, g.getCheckedPhoto());
    }

    @Test
    public void selectAllAndSingleChecksKeepIconCheckedPhotosAndPlusButtonInStep() throws Exception {
        PhotoGridView g = grid(new String[]{"/p/a.jpg", "/p/b.jpg", "/p/c.jpg"}, null, 1);
        assertState(g, NOT_ALL, false);
        click(g, 0);
        assertState(g, NOT_ALL, true, "/p/a.jpg");
        click(g, 0);
        assertState(g, NOT_ALL, false);
        click(g, -1);  // select all
        assertState(g, ALL, true, "/p/a.jpg", "/p/b.jpg", "/p/c.jpg");
        click(g, 1);
        // After select-all, unchecking one cell drops only that path and turns the icon back to
        // NOT_ALL, while + stays visible.
        assertState(g, NOT_ALL, true, "/p/a.jpg", "/p/c.jpg");
        click(g, 1);
        assertState(g, ALL, true, "/p/a.jpg", "/p/b.jpg", "/p/c.jpg");
        click(g, -1);  // and off again
        assertState(g, NOT_ALL, false);
    }

    @Test
    public void countryTitleComesFromTheCacheOrTheDokdoRule() throws Exception {
        float[] paris = {48.85f, 2.35f};
        new DatabaseUtil(activity).insertCountryDB(paris, "France");
        MainActivity.actionBar.setTitle("");
        grid(new String[]{"/p/a.jpg"}, paris, 0);
        assertEquals("France", String.valueOf(MainActivity.actionBar.getTitle()));

        String korea = activity.getString(R.string.korea);
        // Two spots lie on the rule's inner corners. The last two lie just outside: 0.0001 lower
        // in latitude than the first, and 0.0001 higher in longitude than the second.
        float[][] spots = {{37.2382f, 131.8608f}, {37.2475f, 131.8732f}, {37.2381f, 131.8608f}, {37.2475f, 131.8733f}};
        for (int i = 0; i < spots.length; i++) {  // two inner corners, then just outside
            MainActivity.actionBar.setTitle("");  // as MainActivity.openGrid does
            grid(new String[]{"/p/d.jpg"}, spots[i], 0);
            assertEquals(i < 2 ? korea : "", String.valueOf(MainActivity.actionBar.getTitle()));
            // A spot inside caches the korea title; a spot outside leaves no entry, so the lookup
            // gives null.
            assertEquals(i < 2 ? korea : null, new DatabaseUtil(activity).selectCountryDB(spots[i]));  // cached
        }
    }
}
