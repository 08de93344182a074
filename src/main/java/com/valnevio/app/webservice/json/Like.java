/*
 * Carries a like for JSON serialization. device defaults to "android", and the caller sets the
 * track id and the user token through the setters.
 */
package com.valnevio.app.webservice.json;

/**
 * Object used for parsing of the json output
 */
public class Like {

    private String device = "android";
    private int trackId;
    private String userToken;


    public String getDevice() {
        return device;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String deviceToken) {
        this.userToken = deviceToken;
    }
}
