/*
 * Drives the radio screen under Robolectric through the AppProcess rule and its static resume,
 * which opens the activity on a station. Some tests first change what the backend answers or the
 * clock it runs on. Each test waits with Host.runUntil for network results to reach the
 * process-wide ValneVioPlayer and the views, then checks the track data, the cover bitmap and the
 * playlist. The cases are a normal poll cycle, a now-playing answer an hour old, an HTTP 500, and
 * a default track that does not arrive.
 */
package com.valnevio.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.webservice.json.Track;
import com.valnevio.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RadioFragmentTest {

    @Rule
    public final AppProcess process = new AppProcess();

    /**
     * Casts without a check, so the id must name a TextView in the activity's current layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTrackOnAirItsCoverAndThePlaylistAndPollsAgainWhenItEnds() throws Exception {
        Activity activity = AppProcess.resume(R.string.station_name_valnevio);
        // The player is fetched after resume, and valneVioStation is the station every assertion
        // below reads.
        ValneVioPlayer player = ValneVioPlayer.getInstance();
        ValneVioPlayer.Station jazz = player.valneVioStation;
        // runUntil's boolean is asserted, so a wait that times out fails the test instead of
        // carrying on with a null playlist.
        assertTrue(Host.runUntil(() -> player.getPlaylist(jazz) != null));
        ImageView cover = activity.findViewById(R.id.f_radio_cover);
        // The placeholder is 96 pixels wide, the backend's covers 64.
        assertTrue(Host.runUntil(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64));

        // The Track reference is kept so the last check can tell whether the next poll produced a
        // different object.
        Track onAir = player.getNowPlaying(jazz);
        assertEquals("Blue Harbour", onAir.getTrackName());
        assertTrue(onAir.isCurrentlyPlaying());
        assertEquals("Mira Alvarez", text(activity, R.id.f_radio_artist));
        assertEquals("Late Night Avenue", text(activity, R.id.f_radio_album));
        assertEquals("Blue Harbour", text(activity, R.id.f_radio_song));
        RecyclerView playlist = activity.findViewById(R.id.f_radio_playlist);
        // findViewById returns the first matching view in the tree, so "News" is the song text of
        // the first bound playlist row.
        assertEquals(4, playlist.getAdapter().getItemCount());
        assertEquals("News", text(activity, R.id.item_playlist_song));

        // Advances the main looper past the song's end: the milliseconds left (songEnds minus now)
        // plus one second of slack. For example, a song ending 30 000 ms from now is idled for 31
        // 000 ms, so anything scheduled for that end has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(onAir.songEnds().getTime() - System.currentTimeMillis() + 1000));
        // Compares references, not contents, so any newly fetched Track counts, even one that
        // describes the same song.
        assertTrue(Host.runUntil(() -> player.getNowPlaying(jazz) != onAir));
    }

    @Test
    public void aStaleNowPlayingFallsBackToTheDefaultTrack() throws Exception {
        // The backend runs one hour behind, so the start plus length of the now-playing track it
        // reports already lies in the past.
        process.startBackend(Clock.offset(Clock.systemUTC(), Duration.ofHours(-1)));
        Activity activity = AppProcess.resume(R.string.station_name_smoothlounge);
        ValneVioPlayer player = ValneVioPlayer.getInstance();
        // "On Air" and "Smooth Radio" come from the default track shown in place of the stale one,
        // and no playlist is stored for the lounge station.
        assertTrue(Host.runUntil(() -> "On Air".equals(text(activity, R.id.f_radio_song))));
        assertEquals("Smooth Radio", text(activity, R.id.f_radio_album));
        assertNull(player.getPlaylist(player.smoothLoungeStation));
    }

    @Test
    public void anHttpErrorEndsPollingUntilNowPlayingIsAskedForAgain() throws Exception {
        process.serveInstead(exchange -> {
            // Answers every request with status 500 and a fixed length of 2, which matches the two
            // bytes of "{}" written next.
            exchange.sendResponseHeaders(500, 2);
            exchange.getResponseBody().write("{}".getBytes());
        });
        AppProcess.resume(R.string.station_name_valnevio);
        ValneVioPlayer player = ValneVioPlayer.getInstance();
        // One second lets the failing request run before the normal backend is started again; the
        // final wait passes only if now-playing is requested again after the error.
        Host.run(Duration.ofSeconds(1));
        process.startBackend(Clock.systemUTC());
        assertTrue(Host.runUntil(() -> "Blue Harbour".equals(player.getNowPlaying(player.valneVioStation).getTrackName())));
    }

    @Test
    public void aDefaultTrackThatFailsToArriveIsAskedForAgain() throws Exception {
        // A now-playing body from the year 2000 with a one-second length. It parses, but it is
        // never currently playing.
        String stale = "{\"nowPlaying\":{\"trackName\":\"Old\",\"startTime\":\"2000-01-01T00:00:00+0000\",\"trackLength\":1}}";
        process.serveInstead(exchange -> {
            // Only paths containing /jazz/ get the stale body. Other paths get no response from
            // this handler, which is how the default track fails to arrive here.
            if (exchange.getRequestURI().getPath().contains("/jazz/")) {
                // In com.sun.net.httpserver, a length of 0 selects chunked transfer, so the body
                // is written without a declared size.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(stale.getBytes());
            }
        });
        AppProcess.resume(R.string.station_name_valnevio);
        ValneVioPlayer player = ValneVioPlayer.getInstance();
        Host.run(Duration.ofSeconds(1));
        process.startBackend(Clock.systemUTC());
        // Eleven seconds of main-looper time must cover the wait before the missing default track
        // is requested again from the restored backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(Host.runUntil(() -> "Blue Harbour".equals(player.getNowPlaying(player.valneVioStation).getTrackName())));
    }
}
