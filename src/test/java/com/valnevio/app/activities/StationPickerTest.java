/*
 * Launches the station picker with the launcher intent and follows the activity it starts,
 * checking what is remembered and what plays. Travel opens its festivals page without being stored
 * as the last station. Picking a station stores it, flags the next start as the first, and starts
 * that station playing. With a station already remembered, the picker forwards at once without the
 * first-start flag, and nothing plays.
 */
package com.valnevio.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.app.fragments.RadioFragment;
import com.valnevio.app.fragments.WebFragment;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.util.SharedPreferencesHelper;
import com.valnevio.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationPickerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppProcess process = new AppProcess();

    private Activity launch() {
        return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    @Test
    public void pickingAStationRemembersItAndStartsItPlayingAndTravelOpensTheFestivals() throws Exception {
        Activity picker = launch();
        picker.findViewById(R.id.ac_main_smooth_travel).performClick();
        // Travel is not a station to remember, so nothing is stored.
        assertNull(SharedPreferencesHelper.getLastStation(app));
        LayoutActivity travel = (LayoutActivity) Host.follow(picker);
        Host.run(java.time.Duration.ofMillis(100));
        Fragment screen = travel.getSupportFragmentManager().findFragmentById(R.id.ac_layout_content);
        // The travel choice lands on the festivals web page rather than a radio screen.
        assertEquals(app.getString(R.string.url_web_festivals), screen.getArguments().getString(WebFragment.ARG_URL));

        picker.findViewById(R.id.ac_main_smooth_lounge).performClick();
        // The stored name is the lounge station's display name, the same string the later test
        // writes from resources.
        assertEquals("Smooth Lounge", SharedPreferencesHelper.getLastStation(app));
        // peek does not remove the intent, so it is still queued when the picker's next activity
        // is followed.
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertTrue(next.getBooleanExtra(LayoutActivity.EXTRA_IS_FIRST_START, false));
        Host.follow(picker);
        ValneVioPlayer player = ValneVioPlayer.getInstance();
        // Only a first start plays: the lounge station is both playing and current.
        assertEquals(ValneVioPlayer.State.PLAYING, player.getState(player.smoothLoungeStation));
        assertEquals(player.smoothLoungeStation, player.getCurrentStation());
    }

    @Test
    public void aRememberedStationOpensItsScreenWithoutPlaying() throws Exception {
        SharedPreferencesHelper.writeLastStation(app, app.getString(R.string.station_name_smoothlounge));
        Activity picker = launch();
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(LayoutActivity.class.getName(), next.getComponent().getClassName());
        // A remembered station forwards without the first-start extra.
        assertFalse(next.hasExtra(LayoutActivity.EXTRA_IS_FIRST_START));

        LayoutActivity main = (LayoutActivity) Host.follow(picker);
        Host.run(java.time.Duration.ofMillis(100));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ac_layout_content) instanceof RadioFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.f_radio_header_lounge).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ac_layout_bg_lounge).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ac_layout_bg).getVisibility());
        // No station is current and no service was started, so the screen opened silently.
        assertNull(ValneVioPlayer.getInstance().getCurrentStation());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
