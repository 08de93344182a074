/*
 * The start: launches the app as its host, Android, would, under Robolectric. It starts the
 * backend stand-in, launches the manifest's launcher activity through ValneVioApp, taps the views
 * whose ids -Dtaps names (comma-separated), lets the main looper run for -Dseconds, and prints the
 * app's log and the texts on screen. It runs outside the tests:
 *   mvn -q test -Dtest=Start -Dseconds=20 -Dtaps=ac_main_smooth_jazz
 */
package com.valnevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        StationBackend backend = StationBackend.start(Clock.systemUTC(), Instant.EPOCH);
        try {
            Host.installProviders();
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Activity activity = Host.follow(null);
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (!tap.isEmpty()) {
                    Host.run(Duration.ofSeconds(1));
                    View view = activity.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
                    boolean shown = view != null && view.isShown();
                    System.out.println(shown ? "> tap " + tap : "> not on screen: " + tap);
                    if (shown) {
                        view.performClick();
                        activity = Host.follow(activity);
                    }
                }
            }
            Host.run(Duration.ofSeconds(Long.getLong("seconds", 10)));
            activity = Host.follow(activity);
            System.out.println("> on screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("> text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
