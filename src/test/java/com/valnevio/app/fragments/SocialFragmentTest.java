/*
 * Checks the social screen's outgoing links and its video tile under Robolectric. openSocial
 * resumes the activity, clicks the social tab and runs the host for 100 ms. tap clicks a view and
 * pops the next activity Intent recorded on the application's shadow, so each check reads exactly
 * one started Intent. The two video tests differ in whether a package named
 * com.google.android.youtube is installed in the shadow PackageManager. Without it the tile shows
 * a thumbnail and opens the playlist URL in a VIEW intent. With it the tile switches to an
 * embedded container, and fullscreen hands off to that package.
 */
package com.valnevio.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubePlayer;
import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {

    /**
     * The tests expect this URL both as the data of the browser VIEW intent and as the data of the
     * package-bound fullscreen intent.
     */
    private static final String PLAYLIST_URL = "https://www.youtube.com/playlist?list=PLvalneviosmoothjazz";

    /**
     * Robolectric records started activities on the application's shadow, so tap and the asserts
     * read them from this object.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppProcess process = new AppProcess();
    private Activity activity;

    private void openSocial() {
        activity = AppProcess.resume(R.string.station_name_valnevio);
        activity.findViewById(R.id.ac_layout_nav_social).performClick();
        // Runs the host for 100 ms after the tab click, before any view of the social screen is
        // looked up.
        Host.run(Duration.ofMillis(100));
    }

    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the oldest unread intent, so each call consumes one. It
        // returns null when nothing was started since the last read.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachLinkOpensItsUrlAndShareSendsTheShareLink() {
        openSocial();
        // Each pair holds a view id and the string resource whose text must be the data of the
        // VIEW intent that the view starts.
        int[][] links = {{R.id.f_social_donna, R.string.url_social_mail_donna}, {R.id.f_social_sandy, R.string.url_social_mail_sandy},
                {R.id.f_social_facebook, R.string.url_social_facebook}, {R.id.f_social_twitter, R.string.url_social_twitter},
                {R.id.f_social_youtube, R.string.url_social_youtube}, {R.id.f_social_instagram, R.string.url_social_instagram},
                {R.id.f_social_soundcloud, R.string.url_social_soundcloud}, {R.id.f_social_mail, R.string.url_social_newsletter}};
        for (int[] link : links) {
            Intent opened = tap(link[0]);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(activity.getString(link[1]), opened.getDataString());
        }
        Intent share = tap(R.id.f_social_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share carries its link as EXTRA_TEXT of an ACTION_SEND intent, not as intent data.
        assertEquals(activity.getString(R.string.url_social_share), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutTheYouTubeServiceTheVideoTileShowsThePlaylistThumbnailAndOpensThePlaylist() {
        openSocial();
        // In the wait below, the instanceof test must come first, because the cast alone would
        // throw while the drawable is absent or of another kind.
        ImageView thumbnail = activity.findViewById(R.id.f_social_thumbnail);
        // The layout's picture is 96 pixels wide, the backend's 64; none shows while it loads.
        assertTrue(Host.runUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 64));

        Intent opened = tap(R.id.f_social_replacement);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(PLAYLIST_URL, opened.getDataString());
    }

    @Test
    public void withTheYouTubeServiceTheVideoTilePlaysEmbeddedAndFullscreenOpensTheStandalonePlayer() {
        // The package is installed before openSocial, so it is present from the moment the screen
        // is created.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);
        openSocial();

        activity.findViewById(R.id.f_social_replacement).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.f_social_replacement).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.f_social_youtube_container).getVisibility());
        // Embedded playback must start no activity; null shows that the click queued nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The fragment is looked up in the ac_layout_content container through the support
        // FragmentManager, which needs the FragmentActivity cast.
        SocialFragment social = (SocialFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.ac_layout_content);
        // Reads the fragment's private player field by reflection, so the test can drive
        // fullscreen without the player UI.
        YouTubePlayer player = ReflectionHelpers.getField(social, "player");
        player.setFullscreen(true);
        Intent standalone = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.youtube", standalone.getPackage());
        assertEquals(PLAYLIST_URL, standalone.getDataString());
        // The extra is read with -1 as the default, so a missing start_index fails instead of
        // passing as 0.
        assertEquals(0, standalone.getIntExtra("start_index", -1));
        // The queue was emptied by the read above, so any intent found after hiding the fragment
        // would be a new start.
        social.setUserVisibleHint(false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
