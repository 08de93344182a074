package com.valnevio.app.webservice.json;

import java.util.Calendar;
import java.util.Date;

/**
 * Object used for parsing of the json output
 */
public class Track implements Comparable<Track> {

    /**
     * Codes compared against trackType; the name-only constructor marks its track as an ad.
     */
    public static final String TRACK_TYPE_AD = "A";
    public static final String TRACK_TYPE_OTHER = "O";
    public static final String TRACK_TYPE_SONG = "S";

    String artistName;
    String artistUrl;
    String albumName;
    String trackName;
    String albumImage;
    Date startTime;
    int trackLength;
    BuyUrls buyUrls;
    int trackId;
    String trackType;
    String trackLikes;
    String status;

    /**
     * startTime stays null here, so getUniquePlaybackStringId, songEnds and isCurrentlyPlaying
     * throw until it is set.
     */
    public Track(String artistName, String albumName, String trackName) {
        this.artistName = artistName;
        this.albumName = albumName;
        this.trackName = trackName;
        this.trackType = Track.TRACK_TYPE_AD;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistUrl() {
        return artistUrl;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public int getTrackLength() {
        return trackLength;
    }

    public BuyUrls getBuyUrls() {
        return buyUrls;
    }

    public int getTrackId() {
        return trackId;
    }

    public String getTrackType() {
        return trackType;
    }

    /**
     * Creates an unique string for current track including playback time
     * (in case same song needs to be added twice)
     * @return string containing track id and startTime
     */
    public String getUniquePlaybackStringId() {
        // The same trackId at different start times gives distinct ids. For example, id 42
        // starting at epoch millisecond 1000 gives 42-1000.
        return String.valueOf(this.trackId) + "-" + this.startTime.getTime();
    }

    public boolean hasBuyUrls() {
        return (buyUrls != null
                && (buyUrls.getSpotify() != null ||
                    buyUrls.getAmazon() != null ||
                    buyUrls.getImusic() != null ||
                    buyUrls.getDeezer() != null ||
                    buyUrls.getTidal()  != null ||
                    buyUrls.getCustom() != null));
    }

    public Date songEnds() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(startTime);
        // trackLength counts seconds; e.g. a start of 10:00:00 with 245 ends at 10:04:05.
        currentTime.add(Calendar.SECOND, trackLength);
        return currentTime.getTime();
    }

    /**
     * Checks if current song is currently playing
     * @return true if the current time lies between start and end of the song
     */
    public boolean isCurrentlyPlaying() {

        // Both bounds are inclusive: exactly at the start or end instant the song counts as
        // playing.
        Date now = new Date();

        // song has already ended
        if (now.after(songEnds())) {
            return false;
        }

        // start_time after current_time
        if (now.before(startTime)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return artistName + " - " + trackName + ", " + albumName;
    }

    public int getTrackLikes() {
        if (trackLikes != null) {
            // Likes arrive as text; a non-numeric value throws NumberFormatException, and null
            // gives 0.
            return Integer.parseInt(trackLikes);
        }

        return 0;
    }

    @Override
    public int compareTo(Track t2) {
        // Orders by trackId ascending only, so entries with equal ids compare equal whatever their
        // start times.
        return trackId - t2.trackId;
    }
}
