/*
 * Starts the picker activity with the launch intent the package manager resolves, as a tap on the
 * app icon would. It checks that the application Robolectric created is the one the app's static
 * accessor returns, and that the picker shows all three station buttons.
 */
package com.valnevio.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.valnevio.app.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsTheStationPickerThroughTheApp() {
        ValneVioApp app = (ValneVioApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(ValneVioApp.getInstance() == app);
        assertNotNull(activity.findViewById(R.id.ac_main_smooth_jazz));
        assertNotNull(activity.findViewById(R.id.ac_main_smooth_lounge));
        assertNotNull(activity.findViewById(R.id.ac_main_smooth_travel));
    }
}
