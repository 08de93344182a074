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
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Clock;
import java.time.Instant;
import java.util.concurrent.Executors;

/**
 * Each test runs as a new process of the app would: its singletons start empty, the manifest's
 * providers are installed, and the backend stand-in runs. Its stations' first tracks went on air
 * ten seconds ago: Blue Harbour (jazz) and Warm Concrete (lounge).
 */
public final class AppProcess extends ExternalResource {

    private StationBackend backend;
    private HttpServer substitute;

    @Override
    protected void before() throws Exception {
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
        startBackend(Clock.systemUTC());
    }

    @Override
    protected void after() {
        backend.stop();
        if (substitute != null) {
            substitute.stop(0);
        }
    }

    /**
     * Starts the backend anew; with a clock behind the app's, its now-playing is stale.
     */
    public void startBackend(Clock clock) throws IOException {
        if (backend != null) {
            backend.stop();
        }
        if (substitute != null) {
            substitute.stop(0);
        }
        backend = StationBackend.start(clock, Instant.now().minusSeconds(10));
    }

    /**
     * In place of the backend, a server whose handler answers every request; one that sends nothing
     * closes the connection unanswered.
     */
    public void serveInstead(HttpHandler handler) throws IOException {
        backend.stop();
        substitute = HttpServer.create(new InetSocketAddress("localhost", StationBackend.PORT), 0);
        substitute.createContext("/", exchange -> {
            handler.handle(exchange);
            exchange.close();
        });
        substitute.setExecutor(Executors.newCachedThreadPool());
        substitute.start();
    }

    public void stopBackend() {
        backend.stop();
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
