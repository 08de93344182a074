/*
 * Tests PlayerService's notification, its media session and its response to noisy audio while the
 * lounge station plays. The @Before method taps the lounge control and waits for a bound service
 * whose notification is titled with the lounge track. It then clears the recorded service starts
 * and hands the service's framework MediaSession to the SessionRouting shadow installed by
 * @Config. press fires a notification action and feeds the resulting recorded service start back
 * into onStartCommand, and media-button intents are fed in the same way.
 */
package com.valnevio.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.app.activities.LayoutActivity;
import com.valnevio.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionRouting.class)
public class PlayerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppProcess process = new AppProcess();
    private ValneVioPlayer player;
    private PlayerService service;

    @Before
    public void playLounge() throws Exception {
        AppProcess.resume(R.string.station_name_smoothlounge).findViewById(R.id.ac_layout_ctrl_lounge).performClick();
        player = ValneVioPlayer.getInstance();
        // The assignment inside the condition captures the service once it is non-null. The &&
        // keeps notification() from running while service is still null.
        assertTrue(Host.runUntil(() -> (service = ReflectionHelpers.getField(player, "mPlayerService")) != null
                && "Warm Concrete".equals(notification().extras.getString(Notification.EXTRA_TITLE))));
        // Clears the start caused by the tap, so getNextStartedService in press returns the start
        // caused by the notification action.
        shadowOf(app).clearStartedServices();
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mSession");
        // The field is static and is set again in every @Before, so it points at the current
        // test's session.
        SessionRouting.session = (MediaSession) session.getMediaSession();
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    /**
     * Sends the notification's action, and does the system's part: MediaButtonReceiver's start
     * of the service reaches its onStartCommand.
     */
    private void press(int action) throws Exception {
        // Index 0 is the play/pause action and index 1 is stop, as the titles asserted in the
        // first test show.
        notification().actions[action].actionIntent.send();
        Host.run(java.time.Duration.ofMillis(100));
        // Robolectric records service starts without running them, so the recorded intent is
        // handed to onStartCommand by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        Host.run(java.time.Duration.ofMillis(100));
    }

    @Test
    public void theNotificationShowsTheTrackAndItsActionsReachThePlayer() throws Exception {
        Notification shown = notification();
        assertEquals("Sol Kaito", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's accent color must be the lounge station's notification color
        // resource.
        assertEquals(app.getColor(R.color.notificationBackgroundSmoothLounge), shown.color);
        assertTrue(shown.extras.containsKey(Notification.EXTRA_LARGE_ICON));
        assertEquals("Pause", shown.actions[0].title.toString());
        assertEquals("Stop", shown.actions[1].title.toString());

        press(0);
        assertEquals(ValneVioPlayer.State.PAUSED, player.getState(player.smoothLoungeStation));
        // While paused, the first action's title changes from Pause to Play.
        assertEquals("Play", notification().actions[0].title.toString());
        press(0);
        assertEquals(ValneVioPlayer.State.PLAYING, player.getState(player.smoothLoungeStation));
        press(1);
        assertEquals(ValneVioPlayer.State.STOPPED, player.getState(player.smoothLoungeStation));
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mSession");
        // After stop, the session no longer reports STATE_PLAYING.
        assertNotEquals(PlaybackStateCompat.STATE_PLAYING, session.getController().getPlaybackState().getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aMediaButtonReachesTheSessionAndTappingTheNotificationOpensTheApp() throws Exception {
        // A key-down pause event inside an ACTION_MEDIA_BUTTON intent addressed to PlayerService,
        // delivered straight to onStartCommand.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        service.onStartCommand(button.setClass(app, PlayerService.class), 0, 2);
        Host.run(java.time.Duration.ofMillis(100));
        assertEquals(ValneVioPlayer.State.PAUSED, player.getState(player.smoothLoungeStation));
        ExoPlayer exoPlayer = ReflectionHelpers.getField(service, "player");
        // Pausing clears playWhenReady on the service's ExoPlayer.
        assertEquals(false, exoPlayer.getPlayWhenReady());

        PendingIntent content = notification().contentIntent;
        // The content intent must open LayoutActivity with EXTRA_IS_FROM_NOTIFICATION set to true.
        content.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LayoutActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(LayoutActivity.EXTRA_IS_FROM_NOTIFICATION, false));
    }

    @Test
    public void unpluggedHeadphonesStopPlayback() {
        // ACTION_AUDIO_BECOMING_NOISY is the platform broadcast sent when headphones are
        // unplugged; the service must stop itself on it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.run(java.time.Duration.ofMillis(100));
        assertEquals(ValneVioPlayer.State.STOPPED, player.getState(player.smoothLoungeStation));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
