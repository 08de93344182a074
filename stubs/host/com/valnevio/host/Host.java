/*
 * The part of the host, Android, that Robolectric leaves to its caller: installing the manifest's
 * content providers, running the main looper in step with the clock so that the network threads'
 * answers arrive, and starting the activities the app asks for. Start and the tests use it.
 */
package com.valnevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Host {

    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    public static void run(Duration duration) {
        for (long end = System.currentTimeMillis() + duration.toMillis(); System.currentTimeMillis() < end; ) {
            step();
        }
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most; true if it holds.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); step()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts each activity the app asked for: its own are created and resumed, the last of them
     * returned; others (links, shares) are printed.
     */
    public static Activity follow(Activity current) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("> opened outside: " + intent);
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
        }
        return current;
    }
}
