/*
 * Stand-in for the YouTube player service, which no registry serves: it plays nothing. It is
 * written from the callers in this app, not from the library.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

/**
 * Initialises once it is attached: with a player that takes the calls where the YouTube app is
 * installed, otherwise with SERVICE_MISSING.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubePlayer.OnInitializedListener listener;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The developer key is ignored here, while the library's fragment uses it to connect to the
     * YouTube service.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
        if (getContext() != null) {
            deliver(getContext());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null) {
            deliver(context);
        }
    }

    private void deliver(Context context) {
        try {
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            return;
        }
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private OnFullscreenListener fullscreenListener;
        private boolean fullscreen;
        private long loadedAt;

        @Override
        public void loadPlaylist(String playlistId) {
            // Only the load time is kept. Unlike in the library, nothing loads or plays.
            loadedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public void setPlaylistEventListener(PlaylistEventListener listener) {
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public int getCurrentTimeMillis() {
            // This gives milliseconds since loadPlaylist, not the current video's position as in
            // the library.
            return loadedAt == 0 ? 0 : (int) (SystemClock.elapsedRealtime() - loadedAt);
        }
    }
}
