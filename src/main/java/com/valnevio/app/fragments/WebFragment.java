/*
 * Shows one web page in a WebView with JavaScript and zoom enabled. The URL travels in the
 * fragment's arguments, is read in onCreate and is loaded in onCreateView. A load error swaps the
 * WebView for an error view, and links followed inside the page go to the external URL helper
 * instead of loading here.
 */
package com.valnevio.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.valnevio.app.R;
import com.valnevio.app.util.IntentHelper;

public class WebFragment extends Fragment {
    public static final String ARG_URL = "url";

    private String url;
    private WebView webView;
    private FrameLayout connection_error;

    /**
     * Keeping the URL in the arguments bundle lets it come back when the system recreates the
     * fragment.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = view.findViewById(R.id.web_view);
        connection_error = view.findViewById(R.id.connection_error);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        if (url != null) {
            loadUrl(url);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Once shown, the error view stays and the WebView stays hidden; nothing here
                // switches them back.
                connection_error.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                IntentHelper.openUrl(getContext(), url);
                return true;
            }
        });

        return view;
    }

    /**
     * webView exists only after onCreateView, so this must not be called before it.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
        // A transparent background lets the layout behind the WebView show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
