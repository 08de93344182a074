/*
 * Tests the banner ad on the main screen: loading ads from the API, caching them in the ads file
 * with a timestamp in preferences, and refetching after a day. It also covers rotating from the
 * cache while offline and holding new ads while the screen is paused. Each ad in the JSON has an
 * image URL, a target URL and a view time. A tap on the banner starts a VIEW intent for the shown
 * ad's target, so the target identifies which ad is up. Main looper time is advanced to drive
 * rotation, and the host is run to let network answers land.
 */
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
import com.valnevio.app.activities.LayoutActivity;
import com.valnevio.app.util.CachingIO;
import com.valnevio.app.util.SharedPreferencesHelper;
import com.valnevio.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    /**
     * The targets of the backend's ads; any ad the API supplied must open one of these.
     */
    private static final List<String> AD_URLS = Arrays.asList("https://www.valnevio.com/events", "https://www.valnevio.com/loft");

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final AppProcess process = new AppProcess();

    /**
     * Clicks the banner and takes the intent it started off the queue.
     */
    private static String tap(ImageView banner) {
        banner.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showsARandomAdFromTheApiCachesThemAndRotatesOffline() throws Exception {
        Activity activity = AppProcess.resume(R.string.station_name_valnevio);
        // The fragment tag's id replaces the id of the fragment's view, the banner.
        ImageView banner = activity.findViewById(R.id.ac_layout_ad);
        // The placeholder is 320 pixels wide, the backend's pictures 64.
        assertTrue(Host.runUntil(() -> ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 64));
        // Loading from the API writes the cache and refreshes the timestamp.
        assertTrue(CachingIO.cacheExists(app, "ads"));
        assertFalse(SharedPreferencesHelper.getAreAdsExpired());
        assertTrue(AD_URLS.contains(tap(banner)));

        // With the backend down and the banner cleared, 12 seconds of rotation must bring back an
        // ad that can only come from the cache.
        process.stopBackend();
        banner.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNotNull(banner.getDrawable());
        assertTrue(AD_URLS.contains(tap(banner)));
    }

    @Test
    public void adsOlderThanADayAreLoadedFromTheApiAgain() throws Exception {
        // A cached ad whose target the API never sends, stamped 25 hours ago, past the one-day
        // limit.
        CachingIO.writeCache(app, "[{\"adImage\":\"http://localhost:8765/images/old.png\",\"adURL\":\"https://old\",\"viewTime\":5}]", "ads");
        app.getSharedPreferences("smoothworld.prefs", Context.MODE_PRIVATE).edit()
                .putLong("ads_timestamp", System.currentTimeMillis() - Duration.ofHours(25).toMillis()).commit();
        assertTrue(SharedPreferencesHelper.getAreAdsExpired());

        Activity activity = AppProcess.resume(R.string.station_name_valnevio);
        // Expiry clears only once the API's ads have arrived, and the banner then opens one of
        // those instead of the cached ad.
        assertTrue(Host.runUntil(() -> !SharedPreferencesHelper.getAreAdsExpired()));
        assertTrue(AD_URLS.contains(tap(activity.findViewById(R.id.ac_layout_ad))));
    }

    @Test
    public void adsThatExpireWhileShownFromTheCacheAreReplacedByTheApisAndTheCacheFileIsClosed() throws Exception {
        CachingIO.writeCache(app, "[{\"adImage\":\"http://localhost:8765/images/old.png\",\"adURL\":\"https://old\",\"viewTime\":5}]", "ads");
        // A fresh timestamp keeps the cached ad valid, so it is the one shown first.
        SharedPreferencesHelper.writeAdsUpdatedTimestamp();
        ImageView banner = AppProcess.resume(R.string.station_name_valnevio).findViewById(R.id.ac_layout_ad);
        assertEquals("https://old", tap(banner));
        // Showing the cached ad must leave no descriptor open on the cache file.
        assertEquals(0, openHandles(new File(app.getCacheDir(), "ads")));

        // Zeroing the stamp expires the ads while one is shown. After its 5-second view the ads
        // must be fetched again, and a later rotation must show an API ad.
        app.getSharedPreferences("smoothworld.prefs", Context.MODE_PRIVATE).edit().putLong("ads_timestamp", 0).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Host.runUntil(() -> !SharedPreferencesHelper.getAreAdsExpired()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(AD_URLS.contains(tap(banner)));
    }

    @Test
    public void adsThatArriveWhileThePageIsPausedShowOnlyOnceItResumes() throws Exception {
        CountDownLatch paused = new CountDownLatch(1);
        List<String> asked = new CopyOnWriteArrayList<>();
        // This server holds back the ads answer until the page is paused, so the ads arrive while
        // it is paused.
        process.serveInstead(exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            if (exchange.getRequestURI().getPath().equals("/api/ads")) {
                byte[] ads = "[{\"adImage\":\"http://localhost:8765/images/ad.png\",\"adURL\":\"https://ad\",\"viewTime\":5}]".getBytes();
                try {
                    paused.await();
                } catch (InterruptedException e) {
                    // An interrupted wait sends nothing, so the connection closes unanswered.
                    return;
                }
                exchange.sendResponseHeaders(200, ads.length);
                exchange.getResponseBody().write(ads);
            }
        });
        // setup runs create, start and resume; pause follows before any ads have been answered.
        ActivityController<LayoutActivity> page = Robolectric.buildActivity(LayoutActivity.class).setup().pause();
        paused.countDown();
        assertTrue(Host.runUntil(() -> !SharedPreferencesHelper.getAreAdsExpired()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Host.run(Duration.ofMillis(500));
        // Even after the rotation time and a further 500 ms, the paused page must not have asked
        // for the ad's image.
        assertFalse(asked.contains("/images/ad.png"));

        page.resume();
        // Resuming is what loads the image that was held back.
        assertTrue(Host.runUntil(() -> asked.contains("/images/ad.png")));
    }

    /**
     * Counts this process's open descriptors on the file by resolving each link under
     * /proc/self/fd, which exists only on Linux. Links that cannot be read, such as one closed
     * during the listing, count as not matching.
     */
    private static long openHandles(File file) throws IOException {
        Path target = file.toPath().toRealPath();
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(target);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }
}
