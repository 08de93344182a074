/*
 * Static entry points for the app's GET calls. Station tracks, default station tracks and the
 * YouTube playlist go through one shared Requester, whose ClassParser maps the body onto a given
 * class. Ads go through GsonRequest with a custom parser on a plain Volley queue. Both the
 * Requester and the queue are created on first use and reused afterwards.
 */
package com.valnevio.app.webservice;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.valnevio.app.R;
import com.valnevio.app.ValneVioApp;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.webservice.json.Ad;
import com.valnevio.app.webservice.json.StationTracks;
import com.valnevio.app.webservice.json.Track;
import com.valnevio.app.webservice.json.YTPlaylists;
import com.valnevio.app.webservice.parser.AdsParser;

import de.galvitix.volleyball.parse.ClassParser;
import de.galvitix.volleyball.request.RequestStrategy;
import de.galvitix.volleyball.request.Requester;

import java.util.List;

public class GsonRequester {

	/**
	 * Kept static so every ads request shares one queue.
	 */
	private static RequestQueue mRequestQueue;
	private static Requester mRequester;

	private static RequestQueue getRequestQueue(Context c) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(c);
		}
		return mRequestQueue;
	}

	private static Requester getRequester() {
		if (mRequester == null) {
			mRequester = new Requester(ValneVioApp.getInstance(), null, null);
		}
		return mRequester;
	}

	/**
	 * This is the only call here that sets RequestStrategy.ONLINE; the other Requester calls keep
	 * the builder's default strategy.
	 */
	public static void requestStationTracks(ValneVioPlayer.Station station, Response.Listener<StationTracks> listener, Response.ErrorListener errorListener) {
		Requester r = getRequester();
		r.<StationTracks>build(station.getStationTracksUrl(), new ClassParser(StationTracks.class))
				.setListener(listener)
				.setErrorListener(errorListener)
				.setRequestStrategy(RequestStrategy.ONLINE)
				.send();
	}

	public static void requestDefaultStationTracks(Response.Listener<Track> listener, Response.ErrorListener errorListener) {
		Context c = ValneVioApp.getInstance();
		Requester r = getRequester();
		r.<Track>build(c.getString(R.string.url_default_station_tracks), new ClassParser(Track.class))
				.setListener(listener)
				.setErrorListener(errorListener)
				.send();
	}

	public static void requestAd(Response.Listener<List<Ad>> listener, Response.ErrorListener errorListener) {
		Context c = ValneVioApp.getInstance();

		// writeToCache is true, so the raw body is also stored under the ads URL's last path
		// segment. setShouldCache(false) turns off only Volley's own HTTP cache, not that file.
		GsonRequest<List<Ad>> req = new GsonRequest<>(c.getString(R.string.url_api_ads), new AdsParser(), null, listener, errorListener, true);
		req.setShouldCache(false);
		getRequestQueue(ValneVioApp.getInstance().getApplicationContext()).add(req);
	}

	public static void requestYouTubePlaylist(Response.Listener<YTPlaylists> listener, Response.ErrorListener errorListener) {
		Context c = ValneVioApp.getInstance();
		Requester r = getRequester();
		// The URL resource is a format string; the API key and playlist id fill its placeholders
		// in that order.
		r.<YTPlaylists>build(c.getString(R.string.url_youtube_api_playlist, c.getString(R.string.youtube_api_key), c.getString(R.string.youtube_playlist_id)), new ClassParser(YTPlaylists.class))
				.setListener(listener)
				.setErrorListener(errorListener)
				.send();
	}
}
