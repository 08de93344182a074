/*
 * Stand-in for the YouTube player service, which no registry serves: it plays nothing. It is
 * written from the callers in this app, not from the library.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
