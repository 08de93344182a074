package com.valnevio.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.squareup.picasso.Picasso;
import com.valnevio.app.activities.LayoutActivity;
import com.valnevio.app.player.ValneVioPlayer;
import com.valnevio.app.util.DeviceTokenManager;
import com.valnevio.app.util.LikeService;
import com.valnevio.app.util.SharedPreferencesHelper;
import com.valnevio.app.webservice.GsonRequester;
import com.valnevio.app.webservice.LikeApiRequester;
import com.valnevio.host.Host;
import com.valnevio.host.StationBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Clock;
import java.time.Instant;

/**
 * Each test runs as a new process of the app would: its singletons start empty, the manifest's
 * providers are installed, and the backend stand-in runs. Its stations' first tracks went on air
 * ten seconds ago: Blue Harbour (jazz) and Warm Concrete (lounge).
 */
public final class AppProcess {

    private AppProcess() {
    }

    public static StationBackend start() throws Exception {
        return start(Clock.systemUTC());
    }

    /**
     * With a backend clock behind the app's, the station tracks' now-playing is stale.
     */
    public static StationBackend start(Clock backendClock) throws Exception {
        RequestQueue queue = ReflectionHelpers.getStaticField(GsonRequester.class, "mRequestQueue");
        if (queue != null) {
            queue.stop();
        }
        ReflectionHelpers.setStaticField(GsonRequester.class, "mRequestQueue", null);
        ReflectionHelpers.setStaticField(GsonRequester.class, "mRequester", null);
        ReflectionHelpers.setStaticField(ValneVioPlayer.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LikeService.class, "instance", null);
        ReflectionHelpers.setStaticField(LikeApiRequester.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceTokenManager.class, "deviceToken", null);
        ReflectionHelpers.setStaticField(LayoutActivity.class, "isRunning", false);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Host.installProviders();
        return StationBackend.start(backendClock, Instant.now().minusSeconds(10));
    }

    /**
     * The main screen as MainActivity forwards to it once a station is remembered.
     */
    public static LayoutActivity resume(int stationName) {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.writeLastStation(app, app.getString(stationName));
        return Robolectric.buildActivity(LayoutActivity.class).setup().get();
    }
}
