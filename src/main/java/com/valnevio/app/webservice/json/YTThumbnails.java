/*
 * Holds the thumbnail sizes for a playlist snippet, each with a url, width and height.
 */
package com.valnevio.app.webservice.json;

import com.google.gson.annotations.SerializedName;

/**
 * Object used for parsing of the json output
 */
public class YTThumbnails {
    protected YTThumbnail medium;
    protected YTThumbnail high;
    protected YTThumbnail standard;
    /**
     * The JSON key "default" is a Java keyword, so it is mapped onto another field name.
     */
    @SerializedName("default")
    protected YTThumbnail defaultThumbnail;

    public static class YTThumbnail {
        protected String url;
        protected int width;
        protected int height;
    }
}
