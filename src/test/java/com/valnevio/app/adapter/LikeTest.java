/*
 * Likes and unlikes tracks on the jazz screen and checks both the view at once and the backend's
 * count afterwards. The count is read by fetching the station tracks JSON straight from the
 * backend and polling until it matches. A like shows before the backend answers. The playlist's
 * first row takes no likes, while song rows do.
 */
package com.valnevio.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.util.LikeService;
import com.valnevio.app.webservice.json.StationTracks;
import com.valnevio.app.webservice.json.Track;
import com.valnevio.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @Rule
    public final AppProcess process = new AppProcess();
    private Activity activity;
    private ValneVioPlayer player;

    @Before
    public void openJazz() throws Exception {
        activity = AppProcess.resume(R.string.station_name_valnevio);
        player = ValneVioPlayer.getInstance();
        assertTrue(Host.runUntil(() -> player.getPlaylist(player.valneVioStation) != null));
    }

    /**
     * The backend's count for the track, as its station tracks tell it.
     */
    private int backendLikes(int trackId) {
        try (InputStreamReader json = new InputStreamReader(new URL(activity.getString(R.string.url_valnevio_station_tracks)).openStream())) {
            // The date pattern must fit the backend's timestamps, or Gson cannot parse the track
            // dates.
            StationTracks tracks = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(json, StationTracks.class);
            for (Track track : tracks.playlist) {
                if (track.getTrackId() == trackId) {
                    return track.getTrackLikes();
                }
            }
            // A track not found in the playlist is taken to be the one on air.
            return tracks.nowPlaying.getTrackLikes();
        } catch (java.io.IOException e) {
            // A failed fetch fails the test instead of counting as zero likes.
            throw new AssertionError(e);
        }
    }

    @Test
    public void likeAndUnlikeOnPageZeroChangeAtOnceAndReachTheBackend() {
        View like = activity.findViewById(R.id.f_radio_control_like);
        View unlike = activity.findViewById(R.id.f_radio_control_unlike);
        TextView count = activity.findViewById(R.id.f_radio_control_like_count);
        Track onAir = player.getNowPlaying(player.valneVioStation);

        like.performClick();
        // The like shows before any backend answer: like is hidden, unlike is shown and the count
        // reads 1.
        assertEquals(View.GONE, like.getVisibility());
        assertEquals(View.VISIBLE, unlike.getVisibility());
        assertEquals("1", count.getText().toString());
        // A fresh LikeService still reports the like, so the liked state is not held only in the
        // instance that recorded it.
        assertTrue(new LikeService().isLiked(onAir));
        assertTrue(Host.runUntil(() -> backendLikes(101) == 1));

        unlike.performClick();
        assertEquals(View.VISIBLE, like.getVisibility());
        // After unlike the zero count is hidden rather than shown as 0.
        assertEquals(View.INVISIBLE, count.getVisibility());
        assertFalse(new LikeService().isLiked(onAir));
        assertTrue(Host.runUntil(() -> backendLikes(101) == 0));
    }

    @Test
    public void onlySongRowsOfThePlaylistCanBeLiked() {
        RecyclerView list = activity.findViewById(R.id.f_radio_playlist);
        // Row 0 is read before scrolling, while it is surely laid out; it has no like or unlike
        // control.
        View news = list.getLayoutManager().findViewByPosition(0);
        list.scrollToPosition(1);
        assertTrue(Host.runUntil(() -> list.getLayoutManager().findViewByPosition(1) != null));
        View velvetStreet = list.getLayoutManager().findViewByPosition(1);
        assertEquals(View.GONE, news.findViewById(R.id.item_playlist_control_like).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.item_playlist_control_unlike).getVisibility());

        velvetStreet.findViewById(R.id.item_playlist_control_like).performClick();
        assertEquals(View.VISIBLE, velvetStreet.findViewById(R.id.item_playlist_control_unlike).getVisibility());
        assertEquals("1", ((TextView) velvetStreet.findViewById(R.id.item_playlist_like_count)).getText().toString());
        // On the backend, row 1 is track 103.
        assertTrue(Host.runUntil(() -> backendLikes(103) == 1));
    }
}
