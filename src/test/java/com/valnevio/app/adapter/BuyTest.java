/*
 * Checks the store and artist links for the jazz station's on-air track and its playlist rows.
 * Each test first waits until the player holds the station's playlist from the backend. It then
 * clicks a control and reads back the VIEW intent that the click started. The buy page's buttons
 * must also fit wholly inside the pager at the fixed screen size.
 */
package com.valnevio.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BuyTest {

    @Rule
    public final AppProcess process = new AppProcess();
    private Activity activity;

    @Before
    public void openJazz() throws Exception {
        activity = AppProcess.resume(R.string.station_name_valnevio);
        ValneVioPlayer player = ValneVioPlayer.getInstance();
        assertTrue(Host.runUntil(() -> player.getPlaylist(player.valneVioStation) != null));
    }

    /**
     * getNextStartedActivity removes the intent, so each call returns the one the latest click
     * started.
     */
    private static String opened() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * The button lies whole inside the buy page, which fills the pager.
     */
    private void assertOnThePage(int id) {
        View button = activity.findViewById(id);
        // The buy page is the back button's parent, and it must be exactly as tall as the pager.
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.v_buy_back).getParent();
        assertEquals(activity.findViewById(R.id.f_radio_pager).getHeight(), page.getHeight());
        Rect bounds = new Rect();
        button.getDrawingRect(bounds);
        // The drawing rect is in the button's own coordinates. Moved into the page's coordinates,
        // it must be non-empty and lie entirely inside the page.
        page.offsetDescendantRectToMyCoords(button, bounds);
        assertTrue(bounds.height() > 0 && new Rect(0, 0, page.getWidth(), page.getHeight()).contains(bounds));
    }

    @Test
    public void theBuyPageShowsTheTracksStoresAndOpensThem() {
        activity.findViewById(R.id.f_radio_control_buy).performClick();
        // The buy control turns the pager to page 1; back returns it to page 0.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.f_radio_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_buy_spotify).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_buy_custom).getVisibility());
        // These two stores are invisible rather than gone, so they keep their place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.v_buy_imusic).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.v_buy_tidal).getVisibility());
        for (int id : new int[]{R.id.v_buy_spotify, R.id.v_buy_amazon, R.id.v_buy_custom, R.id.v_buy_back}) {
            assertOnThePage(id);
        }

        activity.findViewById(R.id.v_buy_spotify).performClick();
        // The links end in 101, the id of the track on air.
        assertEquals("https://open.spotify.com/track/101", opened());
        activity.findViewById(R.id.v_buy_custom).performClick();
        assertEquals("https://www.valnevio.com/download/101", opened());
        activity.findViewById(R.id.v_buy_back).performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.f_radio_pager)).getCurrentItem());
    }

    @Test
    public void theHomepageButtonsOpenTheArtistPage() {
        activity.findViewById(R.id.f_radio_control_homepage).performClick();
        assertEquals("https://www.valnevio.com/artists/mira-alvarez", opened());

        RecyclerView list = activity.findViewById(R.id.f_radio_playlist);
        // Row 3 is laid out only on a later frame after the scroll, so the test waits until the
        // layout manager has a view for it.
        list.scrollToPosition(3);
        assertTrue(Host.runUntil(() -> list.getLayoutManager().findViewByPosition(3) != null));
        list.getLayoutManager().findViewByPosition(3).findViewById(R.id.item_playlist_control_homepage).performClick();
        assertEquals("https://www.valnevio.com/artists/kell-trio", opened());
    }

    @Test
    public void thePlaylistsDownloadDialogListsTheTracksStoresAndOpensTheChosenOne() {
        RecyclerView list = activity.findViewById(R.id.f_radio_playlist);
        list.scrollToPosition(3);
        assertTrue(Host.runUntil(() -> list.getLayoutManager().findViewByPosition(3) != null));
        list.getLayoutManager().findViewByPosition(3).findViewById(R.id.item_playlist_control_download).performClick();

        ListView stores = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog lists only this row's two stores, in that order.
        assertEquals(2, stores.getAdapter().getCount());
        assertEquals("Deezer", stores.getAdapter().getItem(0).toString());
        assertEquals("Tidal", stores.getAdapter().getItem(1).toString());
        // Position 1 picks the second store, whose link ends in the row's track id, 102.
        stores.performItemClick(null, 1, 1);
        assertEquals("https://tidal.com/track/102", opened());
    }
}
