package com.valnevio.app.webservice.json;

import java.util.ArrayList;

/**
 * Object used for parsing of the json output
 */
public class YTPlaylists {

    String kind;
    String etag;
    ArrayList<YTPlaylist> items;

    public YTPlaylist getPlaylist() {
        // Returns only the first item; an empty or null list throws.
        return items.get(0);
    }
}
