/*
 * Raw Volley request that sends a JSON Like body, holding a track id and the device token, with
 * the HTTP method chosen by the caller. The response is not parsed: the whole NetworkResponse is
 * handed to the listener.
 */
package com.valnevio.app.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnevio.app.ValneVioApp;
import com.valnevio.app.util.DeviceTokenManager;
import com.valnevio.app.webservice.json.Like;

import java.util.Map;

public class LikeApiRequest extends Request {

    private static final String TAG = "LikeApiRequest";

    private Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .create();

    private Map<String, String> headers;
    private Response.Listener listener;

    private Like data;

    /**
     * The Like body is built once here, so the device token is read at construction and not at
     * send time. Only POST and DELETE get a method log line.
     */
    public LikeApiRequest(int method, String url, int trackId, Map<String, String> headers, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
        this.data = new Like();
        this.data.setTrackId(trackId);
        this.data.setUserToken(DeviceTokenManager.getDeviceToken(ValneVioApp.getInstance()));
        this.headers = headers;

        Log.d(TAG, "Requesting URL: " + url);
        if (method == Request.Method.POST) {
            Log.d(TAG, "Requesting with method: POST");
        }
        else if (method == Request.Method.DELETE) {
            Log.d(TAG, "Requesting with method: DELETE");
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        Log.d(TAG, gson.toJson(data));
        // The body is serialized anew on each call, and getBytes uses the platform default
        // charset.
        return gson.toJson(data).getBytes();
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Log.d(TAG, "got status code: " + response.statusCode);
        // Only responses Volley treats as successful reach this method, and each is passed on
        // whole rather than decoded.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (headers != null) ? headers : super.getHeaders();
    }

    /**
     * Returning 0 reports every pair of these requests as equal, so Volley's priority and sequence
     * ordering is not applied to them.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
