package com.valnevio.app.webservice.json;

/**
 * Object used for parsing of the station tracks JSON output
 */
public class StationTracks {
    /**
     * Fields hold whatever the parser supplies; neither is checked for null here.
     */
    public Track nowPlaying;
    public Track[] playlist;
}
