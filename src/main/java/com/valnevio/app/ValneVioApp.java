/*
 * Keeps a static reference to the application object and, once it is created, listens for
 * connectivity-change broadcasts for the whole process. On each broadcast, the inner receiver
 * looks up the station whose name was last saved in shared preferences and asks the player
 * singleton for that station's state. When a network is available and the app is in the
 * foreground, a station stuck waiting for a connection is stopped and started again. When the
 * network is gone, a playing station is passed to setBackPlayer.
 */
package com.valnevio.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.util.SharedPreferencesHelper;

import java.util.List;

public class ValneVioApp extends MultiDexApplication {
    private static final String TAG = "ValneVioApp";

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static ValneVioApp instance;
    private InternetConnectionReceiver myInternetConnectionReceiver;
    private IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    public static ValneVioApp getInstance() {
        return instance;
    }

    public boolean isConnected() {
        // Goes through the static instance rather than this, so it depends on onCreate having run.
        // A missing active network means no connection, and a network that is still connecting
        // counts as connected.
        ConnectivityManager connMgr = (ConnectivityManager) ValneVioApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * True only when some running process whose name equals the package name has foreground
     * importance; a missing ActivityManager or process list gives false.
     */
    public boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the receiver is registered because the receiver reads getInstance when
        // it fires.
        instance = this;
        myInternetConnectionReceiver = new InternetConnectionReceiver();
        registerReceiver(myInternetConnectionReceiver, intentFilter);
    }

    // Restarts a waiting stream once the connection is back and hands off a playing stream when it is lost.
    private class InternetConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Broadcast received: " + intent.getAction());

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Log.d(TAG, "Extras: " + intent.getExtras().getBoolean(ConnectivityManager.EXTRA_IS_FAILOVER));
                ValneVioPlayer.Station station = ValneVioPlayer.getInstance().getStationByStationName(
                        SharedPreferencesHelper.getLastStation(getInstance()));

                // No station matches the saved name, so there is nothing to restart or hand off.
                if (station == null)
                    return;

                if (isConnected()) {
                    if (isAppInForeground()
                            && ValneVioPlayer.getInstance().getState(station).equals(ValneVioPlayer.State.WAITING_FOR_CONNECTION)) {
                        // Stopping first lets the fresh start replace the stream that is waiting
                        // for a connection.
                        ValneVioPlayer.getInstance().stopPlayer();
                        ValneVioPlayer.getInstance().startPlayer(station);
                    }

                } else {
                    if (ValneVioPlayer.getInstance().getState(station).equals(ValneVioPlayer.State.PLAYING)) {
                        ValneVioPlayer.getInstance().setBackPlayer();
                    }
                }
            }
        }
    }
}
