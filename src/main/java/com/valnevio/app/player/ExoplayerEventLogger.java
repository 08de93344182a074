/*
 * Writes player events to the platform log under one tag: state and playing changes at debug
 * level, and errors at error level with the exception attached so its stack trace is logged. On a
 * track change it also asks the track selector passed in for its current mapping. That mapping is
 * null until the selector has mapped tracks, and the renderer count is then logged as 0.
 */
package com.valnevio.app.player;

import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

/**
 * Logs the stream player's state changes, its errors and the renderers its track selector mapped.
 */
public class ExoplayerEventLogger implements Player.Listener {

    private static final String TAG = "ExoplayerEventLogger";

    private final DefaultTrackSelector trackSelector;

    public ExoplayerEventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The state is logged as its raw Player.STATE_ int, so 3 means ready and 4 means ended.
        Log.d(TAG, "state: " + playbackState);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Log.d(TAG, "playing: " + isPlaying);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Log.e(TAG, "playback error: " + error.getErrorCodeName(), error);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // The group count comes from the player's tracks. The renderer count comes from the
        // selector's mapping, which can lag behind them.
        Log.d(TAG, "tracks: " + tracks.getGroups().size() + ", renderers: " + (info == null ? 0 : info.getRendererCount()));
    }
}
