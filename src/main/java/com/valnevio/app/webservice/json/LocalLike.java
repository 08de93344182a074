package com.valnevio.app.webservice.json;

import java.util.Calendar;
import java.util.Date;

/**
 * A like made on the device for one specific playback of a track.
 */
public class LocalLike {

    public final String playbackId;
    public final boolean isLiked;
    Date backendUpdatedAt;

    public LocalLike(Track track, boolean isLiked, Track backendTrack) {
        this.playbackId = track.getUniquePlaybackStringId();
        this.isLiked = isLiked;
        // backendTrack must have a start time, or songEnds throws.
        this.backendUpdatedAt = backendTrack.songEnds();
    }

    /**
     * Helper method for updating the backend likes
     * @return 1 if liked, -1 if unliked and backend has not updated the song (yet) and 0 otherwise
     */
    public int getBackendLikeDifference() {
        Date now = new Date();
        // Once the backend copy has ended, the like is taken as already counted, so no difference
        // remains.
        if (backendUpdatedAt.before(now)) {
            return 0;
        }

        return isLiked ? 1 : -1;
    }

    // checks whether the like is older than one day
    public boolean likeOlderThanOneDay() {
        Calendar calendar = Calendar.getInstance();
        // One day before now; e.g. an end 25 hours ago counts as older.
        calendar.add(Calendar.DATE, -1);
        return backendUpdatedAt.before(calendar.getTime());
    }

}
