/*
 * Holds one playlist entry from a YouTube Data API response and picks its best available thumbnail
 * from the nested snippet.
 */
package com.valnevio.app.webservice.json;

/**
 * Object used for parsing of the json output
 */
public class YTPlaylist {

    private String kind;
    private String etag;
    private String id;
    private YTPlaylistSnippet snippet;

    /**
     * Prefers standard, then high, then medium. snippet and its thumbnails must be present, and
     * medium is read with no null check, so it must exist when the other two are missing.
     */
    public String getThumbnailUrl() {
        if (snippet.thumbnails.standard != null) {
            return snippet.thumbnails.standard.url;
        } else if (snippet.thumbnails.high != null) {
            return snippet.thumbnails.high.url;
        } else {
            return snippet.thumbnails.medium.url;
        }
    }

    public static class YTPlaylistSnippet {
        private String publishedAt;
        private String channelId;
        private String title;
        private String description;
        private YTThumbnails thumbnails;
    }
}
