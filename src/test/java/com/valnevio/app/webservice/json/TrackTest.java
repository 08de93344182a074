/*
 * Checks Track's on-air window, using tracks whose start is set relative to the current time.
 */
package com.valnevio.app.webservice.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class TrackTest {

    private static Track started(long secondsAgo, int length) {
        Track track = new Track("artist", "album", "song");
        track.startTime = new Date(System.currentTimeMillis() - secondsAgo * 1000);
        track.trackLength = length;
        return track;
    }

    @Test
    public void aTrackIsOnAirOnlyFromItsStartUntilItsLengthHasPassed() {
        // Ten seconds into a 60 s track is on air. Started 70 s ago is past its end, and -10 means
        // it starts in 10 s.
        assertTrue(started(10, 60).isCurrentlyPlaying());
        assertFalse(started(70, 60).isCurrentlyPlaying());
        assertFalse(started(-10, 60).isCurrentlyPlaying());
        Track track = started(10, 60);
        // The end time is the start time plus the length in seconds times 1000.
        assertEquals(track.startTime.getTime() + 60_000, track.songEnds().getTime());
    }
}
