/*
 * Singleton that likes or unlikes a track by sending a LikeApiRequest to the same like URL, with
 * POST for like and DELETE for unlike. Every request carries an Authorization header taken from a
 * string resource. The instance serves as both the success and error listener, and both callbacks
 * only log. Its request queue is created on first use on top of OkHttpHurlStack.
 */
package com.valnevio.app.webservice;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.valnevio.app.R;
import com.valnevio.app.ValneVioApp;
import com.valnevio.app.webservice.customHttpStack.OkHttpHurlStack;
import com.valnevio.app.webservice.json.Track;

import java.util.HashMap;
import java.util.Map;

public class LikeApiRequester implements Response.Listener, Response.ErrorListener {

    private static final String TAG = "LikeApiRequester";

    private static LikeApiRequester instance;

    public static LikeApiRequester getInstance() {
        if (instance == null) {
            instance = new LikeApiRequester();
        }
        return instance;
    }

    private RequestQueue mRequestQueue = null;

    private RequestQueue getRequestQueue(Context c) {
        if (mRequestQueue == null) {
            // This queue is separate from the one in GsonRequester and uses the custom HTTP stack.
            mRequestQueue = Volley.newRequestQueue(c, new OkHttpHurlStack());
        }
        return mRequestQueue;
    }

    public void likeTrack(Track track) {
        // The track's id goes into the JSON body, not the URL.
        LikeApiRequest likeApiRequest = new LikeApiRequest(LikeApiRequest.Method.POST, ValneVioApp.getInstance().getString(R.string.url_api_like), track.getTrackId(), getBasicAuthHeader(), this, this);
        getRequestQueue(ValneVioApp.getInstance()).add(likeApiRequest);
    }

    public void unlikeTrack(Track track) {
        LikeApiRequest likeApiRequest = new LikeApiRequest(LikeApiRequest.Method.DELETE, ValneVioApp.getInstance().getString(R.string.url_api_like), track.getTrackId(), getBasicAuthHeader(), this, this);
        getRequestQueue(ValneVioApp.getInstance()).add(likeApiRequest);
    }

    @Override
    public void onResponse(Object response) {
        Log.d(TAG, "Success, don't mind ;)");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(TAG, "Error, don't mind ;)");
        // networkResponse is null when no HTTP answer arrived, such as on a timeout or without a
        // connection, so headers are logged only when the server actually replied.
        if (error.networkResponse != null && error.networkResponse.headers != null) {
            Map<String, String> headers = error.networkResponse.headers;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                Log.d(TAG, entry.getKey() + ": " + entry.getValue());
            }
        }
    }

    /**
     * A new one-entry map is built for each request, with the whole resource string used as the
     * Authorization value.
     */
    private static Map<String, String> getBasicAuthHeader() {
        Map<String, String> headers = new HashMap<String, String>(1);
        headers.put("Authorization", ValneVioApp.getInstance().getString(R.string.url_api_auth));
        return headers;
    }
}
