/*
 * Opens the charts tab in a resumed activity before each test and keeps its WebView. The tests
 * then call the shadow's WebViewClient directly, the way the browser engine would. One test checks
 * the loaded URL and that a followed link goes to an outside VIEW intent. The other checks that a
 * load error replaces the WebView with the connection-error view.
 */
package com.valnevio.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnevio.app.AppProcess;
import com.valnevio.app.R;
import com.valnevio.host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Rule
    public final AppProcess process = new AppProcess();
    private Activity activity;
    private WebView web;

    @Before
    public void openCharts() throws Exception {
        activity = AppProcess.resume(R.string.station_name_valnevio);
        activity.findViewById(R.id.ac_layout_nav_charts).performClick();
        Host.run(Duration.ofMillis(100));
        web = activity.findViewById(R.id.web_view);
    }

    @Test
    public void loadsItsUrlAndOpensFollowedLinksOutside() {
        // The shadow records the last URL passed to the WebView, so this checks the charts URL
        // without any page loading.
        assertEquals(activity.getString(R.string.url_web_charts), shadowOf(web).getLastLoadedUrl());

        // Returning true means the WebView does not load the link itself. The same call must also
        // have started a VIEW intent for it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.valnevio.com/charts/42"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.valnevio.com/charts/42", opened.getDataString());
    }

    @Test
    public void aLoadErrorShowsTheConnectionError() {
        // Reports a host-lookup failure for the page's own URL, the way a failed main load would
        // arrive.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", activity.getString(R.string.url_web_charts));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connection_error).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }
}
