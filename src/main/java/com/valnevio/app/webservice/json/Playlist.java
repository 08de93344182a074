/*
 * Holds a parsed playlist response: a status string and an array of tracks.
 */
package com.valnevio.app.webservice.json;

/**
 * Object used for parsing of the json output
 */
public class Playlist {

    String status;
    Track[] tracks;

    @Override
    public String toString() {
        // Joins the text of each track with no separator; tracks must not be null or the loop
        // throws.
        String str = new String();
        for (Track t : tracks) {
            str += t.toString();
        }

        return str;
    }

    public Track[] getTracks() {
        return tracks;
    }

    public void setTracks(Track[] tracks) {
        this.tracks = tracks;
    }

}
