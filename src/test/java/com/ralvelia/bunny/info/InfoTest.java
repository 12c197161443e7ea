/*
 * Robolectric tests of the info screen reached through MainActivity's drawer. The first card's
 * rows open the store page, the licences dialog, the donate flow and the remove-ads prompt, and
 * the second card's row opens the web page. A ProductListAdapter row shows a product's title and
 * price, and the banners of the info screen and of a PhotoGridView follow the saved ads
 * preference. Helpers start the activity with the info layer shown, fetch a card's list and check
 * started intents and shown dialogs.
 */
package com.ralvelia.bunny.info;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.anjlab.android.iab.v3.SkuDetails;
import com.ralvelia.bunny.info.adapter.ProductListAdapter;
import com.ralvelia.bunny.picmap.MainActivity;
import com.ralvelia.bunny.picmap.R;
import com.ralvelia.bunny.picmap.TestSupport;
import com.ralvelia.bunny.picmap.constant.DrawerMenu;
import com.ralvelia.bunny.picmap.util.PreferenceUtil;
import com.ralvelia.bunny.picmap.view.PhotoGridView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private MainActivity a;

    private void startWithInfo() throws Exception {
        // setup() drives the activity to resumed and visible; clicking the drawer's info row then
        // shows the info layer.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ((ListView) a.findViewById(R.id.listViewDrawer)).performItemClick(null, DrawerMenu.MENU_INFO, 0);
        TestSupport.idle();
    }

    /** Card i's list, scrolled into view. */
    private ListView card(int i) throws Exception {
        RecyclerView cards = a.findViewById(R.id.material_listview);
        // The cards sit in a RecyclerView, and an off-screen card has no view holder, so it is
        // scrolled into view first.
        cards.scrollToPosition(i);
        TestSupport.idle();
        return cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.listViewInfoCard);
    }

    private void assertViewed(int url) {
        // getNextStartedActivity consumes the intent it returns, so a later check does not see it
        // again.
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals(Uri.parse(a.getString(url)), in.getData());
    }

    /** From dialog number from on: a spinner, gone again, then the (storeless: empty) donate list. */
    private static void assertDonateFlow(int from) throws Exception {
        // Gives the donate list at most 50 idle rounds to appear, since it shows only after the
        // spinner.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().findViewById(R.id.listViewDonate) == null; i++) TestSupport.idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly two dialogs since from: the spinner at from and the list at from + 1.
        assertEquals(from + 2, shown.size());
        assertTrue(shown.get(from) instanceof ProgressDialog);
        assertFalse(shown.get(from).isShowing());
        assertTrue(shown.get(from + 1).isShowing());
        assertEquals(0, ((ListView) shown.get(from + 1).findViewById(R.id.listViewDonate)).getCount());
    }

    @Test
    public void infoRowsOpenStoreWebLicencesDonateAndRemoveAds() throws Exception {
        startWithInfo();
        ListView app = card(0);
        // Dialog indices below are counted from those already shown at start.
        int shown = ShadowDialog.getShownDialogs().size();
        app.performItemClick(null, 0, 0);  // version: not clickable
        assertNull(shadowOf(a).getNextStartedActivity());
        app.performItemClick(null, 1, 1);
        assertViewed(R.string.url_store);
        app.performItemClick(null, 2, 2);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());  // the licences
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        app.performItemClick(null, 3, 3);
        // The licences dialog takes index shown, so the donate spinner is number shown + 1.
        assertDonateFlow(shown + 1);
        // Row 4 asks to remove ads, and its positive button leads into the same donate flow.
        app.performItemClick(null, 4, 4);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Licences, spinner, list and the remove-ads prompt come first, so this spinner is number
        // shown + 4.
        assertDonateFlow(shown + 4);

        card(1).performItemClick(null, 1, 1);
        assertViewed(R.string.url_web);
    }

    @Test
    public void productRowShowsTitleAndPrice() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The JSON keys are the ones a store response carries, and "price" is expected to come out
        // as priceText.
        SkuDetails sku = new SkuDetails(new JSONObject().put("productId", "donate_1000").put("title", "Coffee").put("price", "$1.00"));
        View row = new ProductListAdapter(c, Collections.singletonList(sku)).getView(0, null, new FrameLayout(c));
        assertEquals("Coffee", ((TextView) row.findViewById(R.id.textViewDonateTitle)).getText().toString());
        assertEquals("$1.00", ((TextView) row.findViewById(R.id.textViewDonatePrice)).getText().toString());
    }

    @Test
    public void bannersGoOnceAdsAreRemoved() throws Exception {
        // Runs once with ads and once without, restarting the activity each time so the preference
        // is read again.
        for (boolean removed : new boolean[]{false, true}) {
            PreferenceUtil.setAds(RuntimeEnvironment.getApplication(), removed);
            startWithInfo();
            int banner = removed ? View.GONE : View.VISIBLE;
            assertEquals(banner, a.findViewById(R.id.adViewInfo).getVisibility());
            // A grid built directly reads the same preference for its own banner.
            assertEquals(banner, new PhotoGridView(a, new String[]{"/p/a.jpg"}, null, 480, 800, true, 1).layoutAd.getVisibility());
        }
    }
}
