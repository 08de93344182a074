/*
 * Seeds the default SharedPreferences with a JSON map of three liked tracks under "likes_json",
 * then builds a LikeService that reads it. The test checks that likes of songs that ended more
 * than a day ago are dropped, and how stored likes change the like count.
 */
package com.valnevio.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnevio.app.webservice.json.LocalLike;
import com.valnevio.app.webservice.json.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LikeServiceTest {

    /**
     * The same pattern is used in track() to write start times, so dates in the stored likes are
     * read back exactly.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    private Track track(int id, long startedSecondsAgo) {
        // The start time is now minus the given seconds. Each built track is 60 s long with
        // trackLikes "4".
        String start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() - startedSecondsAgo * 1000));
        return gson.fromJson("{\"trackId\":" + id + ",\"startTime\":\"" + start + "\",\"trackLength\":60,\"trackLikes\":\"4\",\"trackType\":\"S\"}", Track.class);
    }

    @Test
    public void likesOfSongsEndedADayAgoAreDroppedAndOnlyUncountedOnesChangeTheCount() {
        // Ended about two days minus a minute ago, so more than a day has passed. The hour-old
        // track ended 59 minutes ago.
        Track twoDaysAgo = track(1, 2 * 24 * 3600);
        Track anHourAgo = track(2, 3600);
        Track onAir = track(3, 10);
        Map<String, LocalLike> stored = new HashMap<>();
        for (Track track : new Track[]{twoDaysAgo, anHourAgo, onAir}) {
            // Keyed by the track's playback id, with the like flag set to true.
            stored.put(track.getUniquePlaybackStringId(), new LocalLike(track, true, track));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("likes_json", gson.toJson(stored)).commit();

        LikeService likes = new LikeService();
        assertFalse(likes.isLiked(twoDaysAgo));
        assertTrue(likes.isLiked(anHourAgo));
        // The hour-old track still counts 4, so its stored like is not added to the server's
        // count.
        assertEquals(4, likes.getLikeAmount(anHourAgo));
        // The on-air track's like is added: 4 + 1 = 5.
        assertEquals(5, likes.getLikeAmount(onAir));
    }
}
