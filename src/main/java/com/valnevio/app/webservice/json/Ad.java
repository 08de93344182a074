/*
 * Holds one advertisement parsed from JSON: its image link, click link and display time.
 */
package com.valnevio.app.webservice.json;

public class Ad {
    private String adImage;
    private String adURL;
    private int viewTime;
    private String status;

    public int getViewMs() {
        // viewTime is stored in seconds, so 5 becomes 5000 ms.
        return viewTime * 1000;
    }

    public String getImageUrl() {
        return adImage;
    }

    public String getClickUrl() {
        return adURL;
    }
}
