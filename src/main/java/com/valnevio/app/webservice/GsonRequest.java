/*
 * Volley GET request that turns the response body into T, either through a supplied CustomParser
 * or through Gson, and can also save the raw body to a file cache. Volley calls
 * parseNetworkResponse on a worker thread; it decodes the bytes with the charset named in the
 * response headers, picks the parser, optionally caches the text, and wraps the result.
 * deliverResponse then hands that result to the listener on the main thread. Encoding and JSON
 * syntax failures become ParseError responses that reach the error listener instead.
 */
package com.valnevio.app.webservice;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.valnevio.app.ValneVioApp;
import com.valnevio.app.util.CachingIO;
import com.valnevio.app.webservice.json.Playlist;
import com.valnevio.app.webservice.json.Track;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GsonRequest<T> extends Request<T> {

	private String TAG = "GsonRequest";
	private CustomParser<T> customParser;
	/**
	 * Dates are read as ISO-style timestamps with a numeric zone offset, such as
	 * 2000-01-01T12:00:00+0100.
	 */
	private final Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
			.create();
	private Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;
	private boolean extractFromArray;
	private boolean writeToCache;

	/**
	 * Gson path: the body is decoded into clazz, or, when extractFromArray is true, read as a JSON
	 * array first.
	 */
	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener, boolean extractFromArray, boolean writeToCache) {
		super(Request.Method.GET, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
		this.extractFromArray = extractFromArray;
		this.writeToCache = writeToCache;

		Log.d(TAG, "Requesting URL: " + url);
	}

	/**
	 * Custom parser path: clazz and extractFromArray stay at their defaults, because a non-null
	 * customParser takes precedence in parseNetworkResponse.
	 */
	public GsonRequest(String url, CustomParser<T> parser, Map<String, String> headers,
					   Response.Listener<T> listener, Response.ErrorListener errorListener, boolean writeToCache) {
		super(Request.Method.GET, url, errorListener);
		this.customParser = parser;
		this.headers = headers;
		this.listener = listener;
		this.writeToCache = writeToCache;

		Log.d(TAG, "Requesting URL: " + url);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));

			T result = null;

			if (customParser != null) {
				result = customParser.parse(json, response.headers);
			}
			else {

				// One element is decoded as clazz; more than one are each decoded as Track and
				// wrapped in a Playlist, so that branch only fits callers whose T is Playlist. An
				// empty array leaves result null, which is still delivered as a success; for
				// example, a three-element array yields a Playlist of three tracks.
				if (extractFromArray) {
					JSONArray jsonArray = new JSONArray(json);

					if (jsonArray.length() == 1) {
						result = gson.fromJson(jsonArray.getJSONObject(0).toString(), clazz);
					} else if (jsonArray.length() > 1) {
						// several entries are wrapped into a playlist of tracks
						List<Track> tracks = new ArrayList<Track>(jsonArray.length());
						for (int i = 0; i < jsonArray.length(); i++) {
							tracks.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), Track.class));
						}

						Playlist playlist = new Playlist();
						playlist.setTracks(tracks.toArray(new Track[jsonArray.length()]));
						result = (T) playlist;
					}
				} else {
					result = gson.fromJson(json, clazz);
				}
			}

			// The cache is written only after parsing succeeded, keyed on the URL's last path
			// segment, so a URL ending in /api/ads is stored under "ads".
			if (writeToCache) {
				CachingIO.writeCache(ValneVioApp.getInstance().getApplicationContext(), json, Uri.parse(getUrl()).getLastPathSegment());
			}

			return Response.success(
					result,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "Unsupported encoding: " + e.getLocalizedMessage());
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			Log.d(TAG, "JsonSyntaxException: " + e.getLocalizedMessage());
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			Log.d(TAG, "JsonException: " + e.getLocalizedMessage());
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Null headers fall back to Volley's default header map.
		return (headers != null) ? headers : super.getHeaders();
	}

	/**
	 * Receives the already decoded body text and the response headers; exceptions other than the
	 * three caught types are not turned into ParseError here.
	 */
	public interface CustomParser<T> {

		T parse(String json, Map<String, String> headers);
	}
}
