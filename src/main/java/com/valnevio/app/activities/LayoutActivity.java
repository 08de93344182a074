/*
 * Runs the main screen for two radio stations: a nav bar, three station cards and two play/pause
 * controls, with one fragment at a time shown in the content container. onResume registers this
 * activity as an Observer of the shared ValneVioPlayer. It then builds fresh radio fragments for
 * both stations and picks the first screen: the station now playing, else the saved last station,
 * else the festivals web page. onPause removes the observer. Every click goes through onClick to
 * switchView, which highlights the matching nav item, replaces the fragment and reports the screen
 * title to Firebase Analytics; station clicks also toggle playback, and update repaints the two
 * control icons from player state.
 */
package com.valnevio.app.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valnevio.app.R;
import com.valnevio.app.fragments.RadioFragment;
import com.valnevio.app.fragments.SocialFragment;
import com.valnevio.app.fragments.WebFragment;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.util.SharedPreferencesHelper;
import com.valnevio.app.views.MenuItemView;

import java.util.Observable;
import java.util.Observer;

public class LayoutActivity extends AppCompatActivity implements View.OnClickListener, Observer {

    /**
     * Read in onCreate: when true and an instance is already running, this new instance finishes.
     */
    public static final String EXTRA_IS_FROM_NOTIFICATION = "isFromNotification";
    /**
     * Read in onResume: when true, the saved last station starts playing by itself; MainActivity
     * sets it only after a station is picked.
     */
    public static final String EXTRA_IS_FIRST_START = "isFirstStart";
    private static final String TAG = "LayoutActivity";
    /**
     * Static, so it is shared by every instance of this activity; it is true from any instance's
     * onResume until its onPause.
     */
    private static boolean isRunning = false;

    private FrameLayout mContentContainer;
    /**
     * Set from the singleton in onResume and onPause; onClick and update read it, so they depend
     * on onResume having run first.
     */
    private ValneVioPlayer mValneVioPlayer;

    /**
     * Both radio fragments are created again on each onResume, so each resume works with new
     * instances.
     */
    private RadioFragment mValneVioRadioFragment;
    private RadioFragment mSmoothLoungeRadioFragment;
    /**
     * Nav view id of the screen last shown, -1 for a screen with no nav item, or 0 after back.
     * switchView ignores a request for this same id, so a first switchView(-1, ...) is also ignored.
     */
    private int lastOpenedScreenFragment = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A notification launch while another instance is resumed closes this one; finish() does
        // not return from onCreate, so the layout below is still set up.
        if (getIntent().hasExtra(EXTRA_IS_FROM_NOTIFICATION) && getIntent().getBooleanExtra(EXTRA_IS_FROM_NOTIFICATION, false) && isRunning) {
            finish();
        }

        setContentView(R.layout.activity_layout);
        // Must follow setContentView, because it looks up the nav views by id.
        setupNavigationViews();

        mContentContainer = findViewById(R.id.ac_layout_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;

        boolean isFirstStart = getIntent().getBooleanExtra(EXTRA_IS_FIRST_START, false);
        Log.d(TAG, "Resuming LayoutActivity");

        mValneVioPlayer = ValneVioPlayer.getInstance();
        // Registers for update callbacks from the player; onPause removes the registration, so a
        // paused activity gets none.
        mValneVioPlayer.addObserver(this);

        mValneVioRadioFragment = RadioFragment.newInstance(mValneVioPlayer.valneVioStation);
        mSmoothLoungeRadioFragment = RadioFragment.newInstance(mValneVioPlayer.smoothLoungeStation);

        // A null current station counts as not playing, and the null check runs before getState.
        boolean isPlaying = mValneVioPlayer.getCurrentStation() != null && mValneVioPlayer.getState(mValneVioPlayer.getCurrentStation()).equals(ValneVioPlayer.State.PLAYING);

        if (!isPlaying) {
            Log.d(TAG, "Resuming without former station");
            // The saved name is compared with the two station name resources; a value matching
            // neither switches no screen here.
            String lastStation = SharedPreferencesHelper.getLastStation(this);
            if (lastStation == null) {
                String url = getString(R.string.url_web_festivals);
                // With no saved station, the festivals page opens under the Smooth Travel nav
                // item, with no back stack entry.
                switchView(R.id.ac_layout_nav_smooth_travel, WebFragment.newInstance(url), false, "Smooth Travel");
            } else {
                Log.d(TAG, "Returning to last radio station");
                if (lastStation.equals(getString(R.string.station_name_valnevio))) {
                    // Only a first start plays the saved station by itself; later resumes just
                    // show its screen.
                    if (isFirstStart) {
                        mValneVioPlayer.startPlayer(mValneVioPlayer.valneVioStation);
                    }
                    if (!mValneVioRadioFragment.isVisible()) {
                        switchView(R.id.ac_layout_nav_smooth_jazz, mValneVioRadioFragment, false, "Smooth Jazz");
                    }
                } else if (lastStation.equals(getString(R.string.station_name_smoothlounge))) {
                    if (isFirstStart) {
                        mValneVioPlayer.startPlayer(mValneVioPlayer.smoothLoungeStation);
                    }
                    if (!mSmoothLoungeRadioFragment.isVisible()) {
                        switchView(R.id.ac_layout_nav_smooth_lounge, mSmoothLoungeRadioFragment, false, "Smooth Lounge");
                    }
                    // The Lounge screen uses its own background in place of the default one.
                    findViewById(R.id.ac_layout_bg).setVisibility(View.GONE);
                    findViewById(R.id.ac_layout_bg_lounge).setVisibility(View.VISIBLE);
                }
            }
        }

        // The controls follow the state, which may have changed while this activity was paused.
        update(mValneVioPlayer, null);

        // When a station is playing, its background, screen and pause icon are set here. For
        // example, on resume with Lounge playing, isPlaying is true, so the block above is
        // skipped, update sets the Lounge pause icon, and this block shows the Lounge background
        // and screen. switchView returns early if that screen is already the last one opened.
        if (mValneVioPlayer.getState(mValneVioPlayer.getCurrentStation()).equals(ValneVioPlayer.State.PLAYING)) {

            if (mValneVioPlayer.getCurrentStation().equals(mValneVioPlayer.valneVioStation)) {
                findViewById(R.id.ac_layout_bg).setVisibility(View.VISIBLE);
                findViewById(R.id.ac_layout_bg_lounge).setVisibility(View.GONE);
                switchView(R.id.ac_layout_nav_smooth_jazz, mValneVioRadioFragment, false, "Smooth Jazz");
                ((ImageView) findViewById(R.id.ac_layout_ctrl_jazz)).setImageResource(R.drawable.ic_ctrl_jazz_pause);
            }

            if (mValneVioPlayer.getCurrentStation().equals(mValneVioPlayer.smoothLoungeStation)) {
                findViewById(R.id.ac_layout_bg).setVisibility(View.GONE);
                findViewById(R.id.ac_layout_bg_lounge).setVisibility(View.VISIBLE);
                switchView(R.id.ac_layout_nav_smooth_lounge, mSmoothLoungeRadioFragment, false, "Smooth Lounge");
                ((ImageView) findViewById(R.id.ac_layout_ctrl_lounge)).setImageResource(R.drawable.ic_ctrl_lounge_pause);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        // Fetches the singleton again before removing the observer.
        mValneVioPlayer = ValneVioPlayer.getInstance();
        mValneVioPlayer.deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        // The screen popped off the back stack is no longer shown, so its nav item opens it again.
        lastOpenedScreenFragment = 0;
        super.onBackPressed();
    }

    /**
     * Routes clicks on the seven nav items, three station cards and two controls to onClick; each
     * id needs a matching view in activity_layout.
     */
    private void setupNavigationViews() {
        findViewById(R.id.ac_layout_nav_charts).setOnClickListener(this);
        findViewById(R.id.ac_layout_nav_loft).setOnClickListener(this);
        findViewById(R.id.ac_layout_nav_events).setOnClickListener(this);
        findViewById(R.id.ac_layout_nav_social).setOnClickListener(this);
        findViewById(R.id.ac_layout_nav_smooth_travel).setOnClickListener(this);
        findViewById(R.id.ac_layout_nav_smooth_jazz).setOnClickListener(this);
        findViewById(R.id.ac_layout_nav_smooth_lounge).setOnClickListener(this);

        findViewById(R.id.ac_layout_main_smooth_jazz).setOnClickListener(this);
        findViewById(R.id.ac_layout_main_smooth_travel).setOnClickListener(this);
        findViewById(R.id.ac_layout_main_smooth_lounge).setOnClickListener(this);

        findViewById(R.id.ac_layout_ctrl_jazz).setOnClickListener(this);
        findViewById(R.id.ac_layout_ctrl_lounge).setOnClickListener(this);

    }

    /**
     * Returns the view, so a registration can be used inline.
     */
    private View addOnClickListener(View view) {
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

        // Any click except the two controls restores the default background; the Lounge branches
        // below switch it back to the Lounge one.
        if (v.getId() != R.id.ac_layout_ctrl_jazz && v.getId() != R.id.ac_layout_ctrl_lounge) {
            if (findViewById(R.id.ac_layout_bg).getVisibility() != View.VISIBLE) {
                findViewById(R.id.ac_layout_bg).setVisibility(View.VISIBLE);
                findViewById(R.id.ac_layout_bg_lounge).setVisibility(View.GONE);
            }
        }

        switch (v.getId()) {

            // A station card and its control share one branch: show the station's screen, then
            // toggle playback. For example, tapping the jazz control while jazz plays calls
            // stopPlayer; in any other state it starts jazz. The station is saved as the last one
            // only when playback starts.
            case R.id.ac_layout_main_smooth_jazz:
            case R.id.ac_layout_ctrl_jazz:

                switchView(R.id.ac_layout_nav_smooth_jazz, mValneVioRadioFragment, true, "Smooth Jazz");

                if (mValneVioPlayer.getState(mValneVioPlayer.valneVioStation).equals(ValneVioPlayer.State.PLAYING)) {
                    mValneVioPlayer.stopPlayer();
                } else {
                    mValneVioPlayer.startPlayer(mValneVioPlayer.valneVioStation);
                    SharedPreferencesHelper.writeLastStation(this, getString(R.string.station_name_valnevio));
                }

                // Logs a select_content event naming the station, whichever way playback was
                // toggled.
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "station_valnevio");
                FirebaseAnalytics.getInstance(this).logEvent("select_content", bundle);
                break;

            case R.id.ac_layout_main_smooth_lounge:
            case R.id.ac_layout_ctrl_lounge:

                switchView(R.id.ac_layout_nav_smooth_lounge, mSmoothLoungeRadioFragment, true, "Smooth Lounge");

                if (mValneVioPlayer.getState(mValneVioPlayer.smoothLoungeStation).equals(ValneVioPlayer.State.PLAYING)) {
                    mValneVioPlayer.stopPlayer();
                } else {
                    mValneVioPlayer.startPlayer(mValneVioPlayer.smoothLoungeStation);
                    SharedPreferencesHelper.writeLastStation(this, getString(R.string.station_name_smoothlounge));
                }

                // Reuses the bundle variable declared in the jazz case, since all cases of a
                // switch share one scope.
                bundle = new Bundle();
                bundle.putString("item_name", "station_smoothlounge");
                FirebaseAnalytics.getInstance(this).logEvent("select_content", bundle);

                findViewById(R.id.ac_layout_bg).setVisibility(View.GONE);
                findViewById(R.id.ac_layout_bg_lounge).setVisibility(View.VISIBLE);

                break;

            case R.id.ac_layout_main_smooth_travel:
                // Declares url, which the later cases reassign.
                String url = getString(R.string.url_25_years);
                // Screen id -1 highlights no nav item, since this page has none.
                switchView(-1, WebFragment.newInstance(url), true, "25 Years");
                break;

            case R.id.ac_layout_nav_charts:
                url = getString(R.string.url_web_charts);
                switchView(R.id.ac_layout_nav_charts, WebFragment.newInstance(url), true, "Top 50 Charts");
                break;

            case R.id.ac_layout_nav_loft:
                url = getString(R.string.url_web_loft);
                switchView(R.id.ac_layout_nav_loft, WebFragment.newInstance(url), true, "Listening Loft");
                break;

            case R.id.ac_layout_nav_events:
                url = getString(R.string.url_web_festivals);
                switchView(R.id.ac_layout_nav_events, WebFragment.newInstance(url), true, "Live Events");
                break;

            case R.id.ac_layout_nav_social:
                switchView(R.id.ac_layout_nav_social, SocialFragment.newInstance(), true, "Social");
                break;

            case R.id.ac_layout_nav_smooth_travel:
                url = getString(R.string.url_web_festivals);
                switchView(R.id.ac_layout_nav_smooth_travel, WebFragment.newInstance(url), true, "Smooth Travel");
                break;

            case R.id.ac_layout_nav_smooth_jazz:
                switchView(R.id.ac_layout_nav_smooth_jazz, mValneVioRadioFragment, true, "Smooth Jazz");
                break;

            case R.id.ac_layout_nav_smooth_lounge:
                switchView(R.id.ac_layout_nav_smooth_lounge, mSmoothLoungeRadioFragment, true, "Smooth Lounge");

                findViewById(R.id.ac_layout_bg).setVisibility(View.GONE);
                findViewById(R.id.ac_layout_bg_lounge).setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Called on player notifications and directly from onResume. Jazz is checked first, so if both
     * stations report PLAYING, jazz shows pause and lounge shows play; if neither plays, both show
     * play.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (mValneVioPlayer.getState(mValneVioPlayer.valneVioStation).equals(ValneVioPlayer.State.PLAYING)) {
            ((ImageView) findViewById(R.id.ac_layout_ctrl_jazz)).setImageResource(R.drawable.ic_ctrl_jazz_pause);
            ((ImageView) findViewById(R.id.ac_layout_ctrl_lounge)).setImageResource(R.drawable.ic_ctrl_lounge_play);
        } else if (mValneVioPlayer.getState(mValneVioPlayer.smoothLoungeStation).equals(ValneVioPlayer.State.PLAYING)) {
            ((ImageView) findViewById(R.id.ac_layout_ctrl_jazz)).setImageResource(R.drawable.ic_ctrl_jazz_play);
            ((ImageView) findViewById(R.id.ac_layout_ctrl_lounge)).setImageResource(R.drawable.ic_ctrl_lounge_pause);
        } else {
            ((ImageView) findViewById(R.id.ac_layout_ctrl_jazz)).setImageResource(R.drawable.ic_ctrl_jazz_play);
            ((ImageView) findViewById(R.id.ac_layout_ctrl_lounge)).setImageResource(R.drawable.ic_ctrl_lounge_play);
        }
    }

    /**
     * Shows fragment in the content container and marks screenId's nav item active; title is the
     * screen name sent to analytics.
     */
    private void switchView(int screenId, Fragment fragment, boolean isAnimated, String title) {

        // A repeated request for the screen already shown does nothing. For example, tapping
        // Charts twice runs only one transaction. After a back press the stored id is 0, so any
        // screen opens again.
        if (lastOpenedScreenFragment == screenId) return;
        else lastOpenedScreenFragment = screenId;

        ((MenuItemView) findViewById(R.id.ac_layout_nav_charts)).setInactive();
        ((MenuItemView) findViewById(R.id.ac_layout_nav_loft)).setInactive();
        ((MenuItemView) findViewById(R.id.ac_layout_nav_events)).setInactive();
        ((MenuItemView) findViewById(R.id.ac_layout_nav_social)).setInactive();
        ((MenuItemView) findViewById(R.id.ac_layout_nav_smooth_travel)).setInactive();
        ((MenuItemView) findViewById(R.id.ac_layout_nav_smooth_jazz)).setInactive();
        ((MenuItemView) findViewById(R.id.ac_layout_nav_smooth_lounge)).setInactive();

        // Every other id must belong to a MenuItemView; all seven were set inactive above, so at
        // most one stays active.
        if (screenId != -1) ((MenuItemView) findViewById(screenId)).setActive();

        FragmentTransaction transaction;
        // isAnimated only decides whether the replacement goes on the back stack, which lets back
        // return to the previous screen.
        if (isAnimated) {
            transaction = getSupportFragmentManager().beginTransaction().addToBackStack(null);
        } else {
            transaction = getSupportFragmentManager().beginTransaction();
        }

        transaction.replace(R.id.ac_layout_content, fragment);
        // commit schedules the replacement to run later on the main thread, not at once.
        transaction.commit();


        // Reports the screen title to Firebase Analytics as the current screen for this activity.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, title, null);
    }
}
