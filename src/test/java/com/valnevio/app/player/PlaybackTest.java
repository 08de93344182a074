/*
 * Exercises station playback from the jazz control through ValneVioPlayer into PlayerService and
 * its ExoPlayer. The private fields mPlayerService and player are read by reflection, so the tests
 * follow whichever service the player currently holds and the ExoPlayer inside it. service() is
 * null until the service is bound, so exoPlayer() must only be called after that. The cases are
 * start and stop with the control's icon, the offline toast, audio-focus changes, and a lost and
 * returning connection.
 */
package com.valnevio.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppProcess process = new AppProcess();
    private Activity activity;
    private ValneVioPlayer player;

    @Before
    public void openJazz() throws Exception {
        activity = AppProcess.resume(R.string.station_name_valnevio);
        player = ValneVioPlayer.getInstance();
    }

    /**
     * Read again on every call, because the reference is null before binding and is replaced by a
     * new instance after reconnection.
     */
    private PlayerService service() {
        return ReflectionHelpers.getField(player, "mPlayerService");
    }

    private ExoPlayer exoPlayer() {
        return ReflectionHelpers.getField(service(), "player");
    }

    /**
     * Taps the control and waits until the stream, served by the backend, has been read.
     */
    private void tapJazz() {
        activity.findViewById(R.id.ac_layout_ctrl_jazz).performClick();
        // Media3's states run 1 idle, 2 buffering, 3 ready, 4 ended, so >= STATE_READY means the
        // stream has been prepared. The null check comes first so exoPlayer() never reads from a
        // missing service.
        assertTrue(Host.runUntil(() -> service() != null && exoPlayer().getPlaybackState() >= Player.STATE_READY));
    }

    private int control() {
        // Identifies the shown icon by the resource id the shadow drawable was created from, which
        // tells the play icon from the pause icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.ac_layout_ctrl_jazz)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theControlStartsTheStationsStreamAndStopsIt() {
        tapJazz();
        assertEquals(ValneVioPlayer.State.PLAYING, player.getState(player.valneVioStation));
        assertEquals(R.drawable.ic_ctrl_jazz_pause, control());
        // Robolectric only records the start, and the recorded component must be PlayerService.
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.url_valnevio_stream), exoPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(exoPlayer().getPlayWhenReady());
        // Captured before the second tap, so the stop check below reads this instance even if the
        // player lets go of its reference.
        PlayerService service = service();

        activity.findViewById(R.id.ac_layout_ctrl_jazz).performClick();
        assertEquals(ValneVioPlayer.State.STOPPED, player.getState(player.valneVioStation));
        assertEquals(R.drawable.ic_ctrl_jazz_play, control());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void offlineTheControlShowsAToastAndStartsNothing() {
        // A null active network simulates being offline. The click must then show the toast and
        // start no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ac_layout_ctrl_jazz).performClick();
        assertEquals(app.getString(R.string.error_no_radio_when_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // Any state other than PLAYING is accepted here.
        assertFalse(player.getState(player.valneVioStation) == ValneVioPlayer.State.PLAYING);
    }

    @Test
    public void audioFocusLossPausesItsReturnResumesAndAPermanentLossStops() {
        // Clicks without waiting, so the focus request already exists while the service may not be
        // bound yet.
        activity.findViewById(R.id.ac_layout_ctrl_jazz).performClick();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Before the service is bound
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The early transient loss must not block playback, so the stream still becomes ready.
        assertTrue(Host.runUntil(() -> service() != null && exoPlayer().getPlaybackState() >= Player.STATE_READY));

        // A transient loss after binding pauses with its own state. Per the steps below, this is
        // the only state that a later gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ValneVioPlayer.State.PAUSED_FOR_AUDIOFOCUS_LOSS, player.getState(player.valneVioStation));
        assertFalse(exoPlayer().getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ValneVioPlayer.State.PLAYING, player.getState(player.valneVioStation));
        assertTrue(exoPlayer().getPlayWhenReady());

        // After pausePlayer(false) the state is PAUSED, and the next gain leaves it PAUSED.
        player.pausePlayer(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ValneVioPlayer.State.PAUSED, player.getState(player.valneVioStation));

        // A permanent loss stops the station and abandons focus with the same listener that
        // requested it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ValneVioPlayer.State.STOPPED, player.getState(player.valneVioStation));
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aLostConnectionWaitsAndItsReturnInTheForegroundRestartsTheStation() {
        tapJazz();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the loss.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A legacy CONNECTIVITY_ACTION broadcast. Its EXTRA_NO_CONNECTIVITY flag is set to false
        // later and the same intent is sent again.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        // The result is not asserted here; the exact state is checked on the next lines.
        Host.runUntil(() -> player.getState(player.valneVioStation) != ValneVioPlayer.State.PLAYING);
        assertEquals(ValneVioPlayer.State.WAITING_FOR_CONNECTION, player.getState(player.valneVioStation));
        // Both stations report waiting, not only the one that was playing.
        assertEquals(ValneVioPlayer.State.WAITING_FOR_CONNECTION, player.getState(player.smoothLoungeStation));
        assertFalse(exoPlayer().getPlayWhenReady());
        PlayerService waiting = service();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // A different service instance must appear and reach READY, so the return restarts the
        // station on a new service rather than resuming the waiting one.
        assertTrue(Host.runUntil(() -> service() != waiting && exoPlayer().getPlaybackState() >= Player.STATE_READY));
        assertEquals(ValneVioPlayer.State.PLAYING, player.getState(player.valneVioStation));
        assertEquals(player.valneVioStation, player.getCurrentStation());
    }
}
