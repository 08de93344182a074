/*
 * Shows a rotating banner ad. getNextAd takes the ad list from the API, an on-disk cache or the
 * list already in memory. displayNextAd picks a random ad, loads its image and posts the runnable,
 * which calls getNextAd again after that ad's view time. Rotation starts in onResume, and onPause
 * removes the pending callback so a paused fragment schedules nothing. onResponse stores each
 * fetched list.
 */
package com.valnevio.app.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valnevio.app.R;
import com.valnevio.app.util.CachingIO;
import com.valnevio.app.util.IntentHelper;
import com.valnevio.app.util.SharedPreferencesHelper;
import com.valnevio.app.webservice.GsonRequester;
import com.valnevio.app.webservice.json.Ad;
import com.valnevio.app.webservice.parser.AdsParser;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class AdFragment extends Fragment implements Response.Listener<List<Ad>>, Response.ErrorListener, View.OnClickListener {
    private Handler handler;
    /**
     * Each run fetches the next ad, which posts this same runnable again, so one post keeps a
     * chain of rotations going.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getNextAd();
        }
    };

    private ImageView adImage;
    /**
     * Set by displayNextAd and null until the first ad is shown, so a tap before then does
     * nothing.
     */
    private Ad currentAd;
    private List<Ad> currentAds;

    public AdFragment() {
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        adImage = view.findViewById(R.id.f_ad_img);
        adImage.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getNextAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(List<Ad> ads) {
        if (ads == null || ads.size() == 0) {
            return;
        }

        // The timestamp is only refreshed when at least one ad arrived. An answer that arrives
        // while paused is kept for later rotations but not shown, so nothing is posted.
        SharedPreferencesHelper.writeAdsUpdatedTimestamp();
        currentAds = ads;
        if (isResumed()) displayNextAd(ads);
    }

    @Override
    public void onClick(View v) {
        if (currentAd != null) {
            IntentHelper.openUrl(getContext(), currentAd.getClickUrl());

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "banner_click");
            FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * The API is used when the stored ads are expired or when no cache file named after the last
     * path segment of the ads URL exists. The in-memory list is reused once an ad has been shown,
     * and the cache file is read otherwise. Without a context the cache check is skipped, so only
     * the expiry flag can trigger a request.
     */
    private void getNextAd() {
        // load from the API, since the cache is expired or missing
        if (SharedPreferencesHelper.getAreAdsExpired() || (getContext() != null && !CachingIO.cacheExists(getContext(), Uri.parse(getString(R.string.url_api_ads)).getLastPathSegment()))) {
            Log.d("ADS", "loading from api; expired: " + SharedPreferencesHelper.getAreAdsExpired());
            GsonRequester.requestAd(this, this);
        } else if (currentAd != null && currentAds != null){
            Log.d("ADS", "loading from class");
            displayNextAd(currentAds);
        } else {
            Log.d("ADS", "loading from cache");
            currentAds = CachingIO.readCache(getContext(), Uri.parse(getString(R.string.url_api_ads)).getLastPathSegment(), new AdsParser());

            displayNextAd(currentAds);
        }
    }

    private void displayNextAd(List<Ad> ads) {
        Random random = new Random();
        // nextInt(size) returns 0 to size-1, so with three ads each index 0, 1 or 2 is equally
        // likely, and the same ad can be picked twice in a row.
        currentAd = ads.get(random.nextInt(ads.size()));
        Log.d("PICASSO LOAD", "(banner) " + currentAd.getImageUrl());
        // The next rotation is scheduled before the image loads, so a slow or failed image still
        // advances after getViewMs milliseconds, e.g. 5000 for five seconds.
        handler.postDelayed(runnable, currentAd.getViewMs());

        Picasso.get()
                .load(currentAd.getImageUrl())
                .placeholder(R.drawable.ad_placeholder)
                .into(adImage);
    }
}
