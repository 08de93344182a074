/*
 * Drives the main screen's navigation menu in a fresh process that remembers the jazz station.
 * Each tap clicks an item, gives the click's posted work 100 ms, then reads back whichever
 * fragment fills the content container. Menu state is read from title colours: the active item's
 * title is vivid green and every other item's is grey. The tests also cover a repeated tap and a
 * tap after going back.
 */
package com.valnevio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.app.fragments.RadioFragment;
import com.valnevio.app.fragments.SocialFragment;
import com.valnevio.app.fragments.WebFragment;
import com.valnevio.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Every menu item that assertOnlyActive checks; an item missing here is never checked for
     * colour.
     */
    private static final int[] NAV = {R.id.ac_layout_nav_charts, R.id.ac_layout_nav_loft, R.id.ac_layout_nav_events,
            R.id.ac_layout_nav_social, R.id.ac_layout_nav_smooth_travel, R.id.ac_layout_nav_smooth_jazz, R.id.ac_layout_nav_smooth_lounge};

    @Rule
    public final AppProcess process = new AppProcess();
    private LayoutActivity activity;

    @Before
    public void openJazz() throws Exception {
        activity = AppProcess.resume(R.string.station_name_valnevio);
    }

    private Fragment tap(int id) {
        activity.findViewById(id).performClick();
        // Waits before reading the container, since the fragment change may still be queued after
        // the click returns.
        Host.run(Duration.ofMillis(100));
        return activity.getSupportFragmentManager().findFragmentById(R.id.ac_layout_content);
    }

    /**
     * Passing 0 matches no item, so every title is then expected grey.
     */
    private void assertOnlyActive(int active) {
        for (int id : NAV) {
            int color = ((TextView) activity.findViewById(id).findViewById(R.id.v_menu_item_title)).getCurrentTextColor();
            assertEquals(activity.getColor(id == active ? R.color.vividGreen : R.color.grey), color);
        }
    }

    /**
     * Checks both that the screen is a web page and that it was given the expected URL argument.
     */
    private void assertWeb(int id, int url) {
        Fragment screen = tap(id);
        assertTrue(screen instanceof WebFragment);
        assertEquals(activity.getString(url), screen.getArguments().getString(WebFragment.ARG_URL));
    }

    @Test
    public void eachItemOpensItsScreenAndTurnsActive() {
        assertWeb(R.id.ac_layout_nav_charts, R.string.url_web_charts);
        assertOnlyActive(R.id.ac_layout_nav_charts);
        assertWeb(R.id.ac_layout_nav_loft, R.string.url_web_loft);
        assertWeb(R.id.ac_layout_nav_events, R.string.url_web_festivals);
        // The travel menu item opens the same festivals page as events.
        assertWeb(R.id.ac_layout_nav_smooth_travel, R.string.url_web_festivals);
        assertOnlyActive(R.id.ac_layout_nav_smooth_travel);
        // The travel button in the main layout, unlike the menu item, opens a separate page and
        // leaves no menu item active.
        assertWeb(R.id.ac_layout_main_smooth_travel, R.string.url_25_years);
        assertOnlyActive(0);

        assertTrue(tap(R.id.ac_layout_nav_social) instanceof SocialFragment);
        assertOnlyActive(R.id.ac_layout_nav_social);
        assertTrue(tap(R.id.ac_layout_nav_smooth_jazz) instanceof RadioFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.f_radio_header_jazz).getVisibility());
        assertOnlyActive(R.id.ac_layout_nav_smooth_jazz);

        assertTrue(tap(R.id.ac_layout_nav_smooth_lounge) instanceof RadioFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.f_radio_header_lounge).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ac_layout_bg_lounge).getVisibility());
        // The lounge screen shows its own background and hides the default one; opening a
        // non-lounge screen brings the default back.
        assertEquals(View.GONE, activity.findViewById(R.id.ac_layout_bg).getVisibility());
        assertOnlyActive(R.id.ac_layout_nav_smooth_lounge);

        tap(R.id.ac_layout_nav_charts);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ac_layout_bg).getVisibility());
    }

    @Test
    public void aSecondTapOnTheActiveItemChangesNothing() {
        Fragment charts = tap(R.id.ac_layout_nav_charts);
        int backStack = activity.getSupportFragmentManager().getBackStackEntryCount();
        // A second tap on the active item returns the same fragment instance and pushes no back
        // stack entry.
        assertSame(charts, tap(R.id.ac_layout_nav_charts));
        assertEquals(backStack, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void afterBackTheSameItemOpensItsScreenAgain() {
        tap(R.id.ac_layout_nav_charts);
        tap(R.id.ac_layout_nav_social);
        // Back pops social and shows charts again. Social, though it was the last item tapped,
        // must then open once more.
        activity.onBackPressed();
        Host.run(Duration.ofMillis(100));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ac_layout_content) instanceof WebFragment);
        assertTrue(tap(R.id.ac_layout_nav_social) instanceof SocialFragment);
        assertOnlyActive(R.id.ac_layout_nav_social);
    }
}
