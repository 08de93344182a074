/*
 * Stand-in for the YouTube player service, which no registry serves: it plays nothing. It is
 * written from the callers in this app, not from the library.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents for the YouTube app's own player.
 */
public class YouTubeStandalonePlayer {

    public static Intent createPlaylistIntent(Activity activity, String developerKey, String playlistId,
                                              int startIndex, int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=" + playlistId))
                .setPackage(YouTubePlayerSupportFragment.YOUTUBE_PACKAGE)
                .putExtra("developer_key", developerKey)
                .putExtra("start_index", startIndex)
                .putExtra("start_time_millis", timeMillis)
                .putExtra("autoplay", autoplay)
                .putExtra("lightbox_mode", lightboxMode);
    }
}
