/*
 * Fires four GsonRequester requests against the backend, each storing its parsed result in an
 * AtomicReference. FAIL turns any error callback into an AssertionError. Once all four results are
 * present, fields of each parsed type are checked.
 */
package com.valnevio.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.valnevio.app.AppProcess;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.webservice.json.Ad;
import com.valnevio.app.webservice.json.StationTracks;
import com.valnevio.app.webservice.json.Track;
import com.valnevio.app.webservice.json.YTPlaylists;
import com.valnevio.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GsonRequesterTest {

    @Rule
    public final AppProcess process = new AppProcess();

    /**
     * Thrown from the error listener, so a failed request aborts the code that runs that listener
     * instead of leaving a reference null.
     */
    private static final Response.ErrorListener FAIL = error -> {
        throw new AssertionError(error);
    };

    @Test
    public void stationTracksDefaultTrackAdsAndTheYouTubePlaylistComeBackParsed() throws Exception {
        AtomicReference<StationTracks> tracks = new AtomicReference<>();
        AtomicReference<Track> defaultTrack = new AtomicReference<>();
        AtomicReference<List<Ad>> ads = new AtomicReference<>();
        AtomicReference<YTPlaylists> youtube = new AtomicReference<>();
        GsonRequester.requestStationTracks(ValneVioPlayer.getInstance().smoothLoungeStation, tracks::set, FAIL);
        GsonRequester.requestDefaultStationTracks(defaultTrack::set, FAIL);
        GsonRequester.requestAd(ads::set, FAIL);
        GsonRequester.requestYouTubePlaylist(youtube::set, FAIL);
        // One wait covers all four references, so the requests are in flight together.
        assertTrue(Host.runUntil(() -> tracks.get() != null && defaultTrack.get() != null && ads.get() != null && youtube.get() != null));

        assertEquals("Warm Concrete", tracks.get().nowPlaying.getTrackName());
        assertTrue(tracks.get().nowPlaying.isCurrentlyPlaying());
        // Two playlist entries. The first ends when the now-playing track starts: 256 000 ms
        // before its end.
        assertEquals(2, tracks.get().playlist.length);
        // The track played before ends when Warm Concrete, 256 seconds long, starts.
        assertEquals(256_000, tracks.get().nowPlaying.songEnds().getTime() - tracks.get().playlist[0].songEnds().getTime());
        assertTrue(defaultTrack.get().isCurrentlyPlaying());
        assertEquals(2, ads.get().size());
        assertEquals("http://localhost:8765/images/ad-festival.png", ads.get().get(0).getImageUrl());
        // The ad's view time is 8000 ms, that is 8 seconds.
        assertEquals(8000, ads.get().get(0).getViewMs());
        assertEquals("http://localhost:8765/images/PLvalneviosmoothjazz-high.png", youtube.get().getPlaylist().getThumbnailUrl());
    }
}
