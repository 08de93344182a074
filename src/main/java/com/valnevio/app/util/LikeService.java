/*
 * Keeps the device's own likes and unlikes per track playback in a map, persisted as JSON in
 * default preferences. Loading drops entries older than a day and saves the cleaned map back. Each
 * toggle sends the request through LikeApiRequester, updates the map and saves it. getLikeAmount
 * combines the track's backend count with the local entry's difference.
 */
package com.valnevio.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valnevio.app.ValneVioApp;
import com.valnevio.app.webservice.LikeApiRequester;
import com.valnevio.app.webservice.json.LocalLike;
import com.valnevio.app.webservice.json.Track;

import java.util.HashMap;
import java.util.Map;

public class LikeService {
    private static final String SHARED_PREFERENCE_LIKES_JSON = "likes_json";

    private static LikeService instance;

    private final String TAG = this.getClass().getSimpleName();
    private final LikeApiRequester requester = LikeApiRequester.getInstance();
    /**
     * The same Gson, with this date format, both reads and writes the stored map, so stored dates
     * keep one format.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    private final SharedPreferences sp;
    private final Map<String, LocalLike> likes;

    public LikeService() {
        sp = PreferenceManager.getDefaultSharedPreferences(ValneVioApp.getInstance());
        // An empty store parses the "{}" default into an empty map.
        Map<String, LocalLike> deserialized = gson.fromJson(sp.getString(SHARED_PREFERENCE_LIKES_JSON, "{}"), new TypeToken<Map<String, LocalLike>>() {
        }.getType());

        // drop likes older than a day
        Map<String, LocalLike> cleanedLikes = new HashMap<>();
        for (LocalLike localLike : deserialized.values()) {
            if (!localLike.likeOlderThanOneDay()) {
                cleanedLikes.put(localLike.playbackId, localLike);
            }
        }

        this.likes = cleanedLikes;
        storeLikes();
    }

    public static LikeService getInstance() {
        if (instance == null) {
            instance = new LikeService();
        }
        return instance;
    }

    /**
     * True only for an entry that exists and is marked liked.
     */
    public boolean isLiked(Track track) {
        return likes.containsKey(track.getUniquePlaybackStringId()) &&
                likes.get(track.getUniquePlaybackStringId()).isLiked;
    }

    /**
     * For example, a backend count of 5 with a local difference of 1 shows 6. With no local entry,
     * the backend count is returned unchanged.
     */
    public int getLikeAmount(Track track) {
        if (!likes.containsKey(track.getUniquePlaybackStringId())) {
            return track.getTrackLikes();
        } else {
            return track.getTrackLikes() + likes.get(track.getUniquePlaybackStringId()).getBackendLikeDifference();
        }
    }

    /**
     * A track with no entry, or with an unliked entry, counts as not liked and gets liked.
     */
    public void toggleLike(Track track, Track nowPlaying) {
        if (!isLiked(track)) {
            like(track, nowPlaying);
        } else {
            unlike(track, nowPlaying);
        }
    }

    private void like(Track track, Track nowPlaying) {
        Log.d(TAG, "Liking track: " + track.getTrackId());
        requester.likeTrack(track);
        likes.put(track.getUniquePlaybackStringId(), new LocalLike(track, true, nowPlaying));
        storeLikes();
    }

    private void unlike(Track track, Track nowPlaying) {
        Log.d(TAG, "Unliking track: " + track.getTrackId());
        requester.unlikeTrack(track);
        // A like the backend has not counted yet is taken back by removing it. Otherwise the unlike
        // replaces the entry, so getLikeAmount still applies its difference.
        if (likes.get(track.getUniquePlaybackStringId()).getBackendLikeDifference() == 1) {
            likes.remove(track.getUniquePlaybackStringId());
        } else {
            likes.put(track.getUniquePlaybackStringId(), new LocalLike(track, false, nowPlaying));
        }
        storeLikes();
    }

    private void storeLikes() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SHARED_PREFERENCE_LIKES_JSON, gson.toJson(likes));
        // apply writes in the background; the in-memory map is already current.
        editor.apply();
    }
}
