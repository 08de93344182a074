/*
 * Reads and writes small values in the named preferences file: the last station name, and the time
 * ads were last updated, which decides whether they count as expired. The private like-reset
 * helper uses the default preferences instead, which is a separate store.
 */
package com.valnevio.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.valnevio.app.ValneVioApp;

import java.util.Calendar;
import java.util.Date;

public class SharedPreferencesHelper {

    private static final String TAG = "SharedPreferencesHelper";
    private static final String PREFERENCES_FILE_KEY = "smoothworld.prefs";
    private static final String PREFERENCE_LAST_LIKE_TIMESTAMP = "liked_tracks_last_like_timestamp";
    private static final String PREFERENCE_LIKED_TRACKS = "liked_tracks";
    private static final String PREFERENCE_LAST_STATION = "last_station";
    private static final String PREFERENCE_ADS_TIMESTAMP = "ads_timestamp";

    @Nullable
    public static String getLastStation(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
        // Null when no station was ever written.
        return sharedPref.getString(PREFERENCE_LAST_STATION, null);
    }

    public static void writeLastStation(Context context, String lastStation){
        SharedPreferences.Editor sharedPref = context.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE).edit();
        sharedPref.putString(PREFERENCE_LAST_STATION, lastStation);
        sharedPref.apply();
    }

    /**
     * Removes the liked-tracks entry when the last like is more than three hours old. Without a
     * stored timestamp (-1) nothing is removed. commit writes synchronously.
     */
    private static void resetLikesIfNecessary() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ValneVioApp.getInstance());
        long lastLikeTimestamp = sharedPref.getLong(PREFERENCE_LAST_LIKE_TIMESTAMP, -1);
        Calendar lastLikeTime = Calendar.getInstance();
        if (lastLikeTimestamp != -1) {
            lastLikeTime.setTimeInMillis(lastLikeTimestamp);
            Calendar currentTime = Calendar.getInstance();
            currentTime.add(Calendar.HOUR_OF_DAY, -3);
            if (lastLikeTime.before(currentTime)) {
                SharedPreferences.Editor edit = sharedPref.edit();
                edit.remove(PREFERENCE_LIKED_TRACKS);
                edit.commit();
            }
        }
    }

    public static void writeAdsUpdatedTimestamp(){
        SharedPreferences.Editor sp = ValneVioApp.getInstance().getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE).edit();
        // Stores the current wall-clock time in milliseconds, which getAreAdsExpired compares
        // against.
        sp.putLong(PREFERENCE_ADS_TIMESTAMP, new Date().getTime());
        sp.apply();
    }

    /**
     * A missing timestamp counts as expired. Otherwise expiry falls 24 hours after the stored
     * time: for a value written at time t, this returns false until t + 24 h and true after.
     */
    public static boolean getAreAdsExpired(){
        SharedPreferences sp = ValneVioApp.getInstance().getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);
        long timeLastUpdatedMillis = sp.getLong(PREFERENCE_ADS_TIMESTAMP, -1);
        if(timeLastUpdatedMillis == -1){
            return true;
        }

        Calendar adsLastUpdatedCalendar = Calendar.getInstance();
        adsLastUpdatedCalendar.setTimeInMillis(timeLastUpdatedMillis);
        adsLastUpdatedCalendar.add(Calendar.HOUR, 24);

        Calendar now = Calendar.getInstance();
        return adsLastUpdatedCalendar.before(now); //If the timestamp is over a day old, return true.
    }

}
