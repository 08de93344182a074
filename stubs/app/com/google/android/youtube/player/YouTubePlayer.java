/*
 * Stand-in for the YouTube player service, which no registry serves: it plays nothing. It is
 * written from the callers in this app, not from the library.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadPlaylist(String playlistId);

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setFullscreenControlFlags(int flags);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreen(boolean fullscreen);

    int getCurrentTimeMillis();

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
