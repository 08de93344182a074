package com.valnevio.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.app.util.CachingIO;
import com.valnevio.app.util.SharedPreferencesHelper;
import com.valnevio.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    private static final List<String> AD_URLS = Arrays.asList("https://www.valnevio.com/events", "https://www.valnevio.com/loft");

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppProcess process = new AppProcess();

    private static String tap(ImageView banner) {
        banner.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showsARandomAdFromTheApiCachesThemAndRotatesFromTheCache() throws Exception {
        Activity activity = AppProcess.resume(R.string.station_name_valnevio);
        // The fragment tag's id replaces the id of the fragment's view, the banner.
        ImageView banner = activity.findViewById(R.id.ac_layout_ad);
        // The placeholder is 320 pixels wide, the backend's pictures 64.
        assertTrue(Host.runUntil(() -> ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 64));
        assertTrue(CachingIO.cacheExists(app, "ads"));
        assertFalse(SharedPreferencesHelper.getAreAdsExpired());
        assertTrue(AD_URLS.contains(tap(banner)));

        process.stopBackend();
        banner.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNotNull(banner.getDrawable());
        assertTrue(AD_URLS.contains(tap(banner)));
    }

    @Test
    public void adsOlderThanADayAreLoadedFromTheApiAgain() throws Exception {
        CachingIO.writeCache(app, "[{\"adImage\":\"http://localhost:8765/images/old.png\",\"adURL\":\"https://old\",\"viewTime\":5}]", "ads");
        app.getSharedPreferences("smoothworld.prefs", Context.MODE_PRIVATE).edit()
                .putLong("ads_timestamp", System.currentTimeMillis() - Duration.ofHours(25).toMillis()).commit();
        assertTrue(SharedPreferencesHelper.getAreAdsExpired());

        Activity activity = AppProcess.resume(R.string.station_name_valnevio);
        assertTrue(Host.runUntil(() -> !SharedPreferencesHelper.getAreAdsExpired()));
        assertTrue(AD_URLS.contains(tap(activity.findViewById(R.id.ac_layout_ad))));
    }
}
