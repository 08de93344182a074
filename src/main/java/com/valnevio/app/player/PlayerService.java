/*
 * Plays one station's audio stream with an ExoPlayer and mirrors the current track into a media
 * session, a foreground media notification and a legacy RemoteControlClient. onCreate reads the
 * now-playing track from the ValneVioPlayer singleton, builds the session and then the player, and
 * only then subscribes as an Observer, so each later notification from the singleton refreshes
 * nowPlaying, the metadata, the notification and the album art. Bound clients call startPlayer,
 * pausePlayer and stopPlayer through PlayerBinder. Media buttons and notification actions arrive
 * through MediaButtonReceiver and MyMediaCallback, which forwards them to ValneVioPlayer rather
 * than to the ExoPlayer. nowPlaying and currentAlbumImage are the shared state that every metadata
 * and notification update reads.
 */
package com.valnevio.app.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.valnevio.app.R;
import com.valnevio.app.ValneVioApp;
import com.valnevio.app.activities.LayoutActivity;
import com.valnevio.app.webservice.json.Track;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Observable;
import java.util.Observer;

/**
 * Service that plays the current station stream and shows the media notification
 */
public class PlayerService extends Service implements Observer {

    private final static String TAG = "PlayerService";
    /**
     * The same id is used to create the channel in createChannel and to build the notification, so
     * the two must stay equal or the notification is posted to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "smoothglobal_playback_channel";

    /**
     * startForeground and destroyPlayer's cancel both use this id, so each update replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private MediaSessionCompat mSession;

    private DataSource.Factory mediaDataSourceFactory;
    private ExoPlayer player;
    private ExoplayerEventLogger eventLogger;
    private Track nowPlaying;
    /**
     * Tracks whether the noisy-audio receiver is registered, because unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private boolean noisyReceiverRegistered = false;
    /**
     * Starts as the launcher icon set in onCreate and is replaced whenever Picasso delivers album
     * art. Both the session metadata and the notification's large icon read it.
     */
    private Bitmap currentAlbumImage;
    private RemoteControlClient mRemoteControlClient;
    private AudioManager mAudioManager;

    /**
     * These 192 pixel defaults are overwritten in onCreate with the platform's large notification
     * icon size, which Picasso then uses as its resize bounds.
     */
    private int notificationIconHeight = 192;
    private int notificationIconWidth = 192;

    /**
     * Picasso keeps only a weak reference to a Target, so holding it in a field keeps the callback
     * alive until the load finishes. A failed load leaves the previous image in place.
     */
    private Target albumCover = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            currentAlbumImage = bitmap;
            updateMediaMetadataAndNotification();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        // Load the currently playing track
        if (ValneVioPlayer.getInstance().getCurrentStation() != null)
            nowPlaying = ValneVioPlayer.getInstance().getNowPlaying(ValneVioPlayer.getInstance().getCurrentStation());
        // This image is shown until the first album art arrives.
        currentAlbumImage = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        notificationIconHeight = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        notificationIconWidth = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);

        // The session must exist before initPlayer, because initPlayer calls
        // updateMediaMetadataAndNotification, which returns at once while mSession is null.
        createMediaSession();
        initPlayer();

        // Subscribing last means no update can arrive before the session and player are set up.
        ValneVioPlayer.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mSession != null) {
            mSession.release();
        }
        // The receiver may already be gone if stopPlayer ran first, which is what the flag guards
        // against.
        if (noisyReceiverRegistered) unregisterReceiver(myNoisyAudioStreamReceiver);
        ValneVioPlayer.getInstance().deleteObserver(this);

        destroyPlayer();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayerBinder();
    }

    @Override
    public void update(Observable observable, Object o) {
        // While the singleton has no current station, updates are ignored and the last track info
        // stays in place.
        if (observable instanceof ValneVioPlayer && ValneVioPlayer.getInstance().getCurrentStation() != null) {
            nowPlaying = ((ValneVioPlayer) observable).getNowPlaying(ValneVioPlayer.getInstance().getCurrentStation());
            updateMediaMetadataAndNotification();
            // This runs before the new album art loads, so the metadata first goes out with the
            // previous image and goes out again when onBitmapLoaded fires.
            updateBluetoothRadio();
            if (nowPlaying != null) {
                // onlyScaleDown shrinks larger covers to the icon size and leaves smaller images
                // at their own size.
                Picasso.get()
                        .load(nowPlaying.getAlbumImage())
                        .resize(notificationIconWidth, notificationIconHeight)
                        .onlyScaleDown()
                        .into(albumCover);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media buttons and the notification's actions arrive here through MediaButtonReceiver and
        // are handed on to the session's callback.
        MediaButtonReceiver.handleIntent(mSession, intent);
        // START_STICKY asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }

    public void startPlayer() {
        Log.d(TAG, "Starting player");
        // player is null when there was no current station at creation, so only the session state
        // and the receiver change in that case.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        // The unplug receiver is registered only while playing is requested, and the flag keeps
        // repeated calls from registering it twice.
        if (!noisyReceiverRegistered) {
            registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
            noisyReceiverRegistered = true;
        }

        updatePlaybackState(true);
    }

    public void pausePlayer() {
        Log.d(TAG, "Pausing player");
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        updatePlaybackState(false);
    }

    public void stopPlayer() {
        Log.d(TAG, "Stopping player");
        // The flag is cleared even when unregistering throws, so the service does not try to
        // unregister the receiver again later.
        if (noisyReceiverRegistered) {
            try {
                unregisterReceiver(myNoisyAudioStreamReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Receiver was not registered.");
            }
            noisyReceiverRegistered = false;
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        updatePlaybackState(false);
        // stopSelf leads to onDestroy, which releases the player and the session and deletes this
        // observer again.
        ValneVioPlayer.getInstance().deleteObserver(this);
        stopSelf();
    }

    private void createMediaSession() {
        mSession = new MediaSessionCompat(ValneVioApp.getInstance().getApplicationContext(), "ValneVio MediaSession");
        // The flags let the session receive hardware media buttons and transport controls, which
        // then arrive in MyMediaCallback.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setCallback(new MyMediaCallback());
        mSession.setActive(true);
    }

    /**
     * Each callback goes through the ValneVioPlayer singleton instead of this service's player, so
     * the singleton stays the one owner of the playback state. onStop does not refresh the
     * notification here.
     */
    private class MyMediaCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Log.d(TAG, "onPlay callback");
            ValneVioPlayer instance = ValneVioPlayer.getInstance();
            instance.startPlayer(instance.getCurrentStation());
            updateMediaMetadataAndNotification();
        }

        @Override
        public void onPause() {
            Log.d(TAG, "onPause callback");
            ValneVioPlayer.getInstance().pausePlayer(false);
            updateMediaMetadataAndNotification();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "onStop callback");
            ValneVioPlayer.getInstance().stopPlayer();
        }
    }

    private void initPlayer() {
        // With no current station, player, mAudioManager and mRemoteControlClient all stay null,
        // and the later null checks rely on that.
        if (ValneVioPlayer.getInstance().getCurrentStation() == null)
            return;

        updateMediaMetadataAndNotification();

        if (nowPlaying != null) {
            Picasso.get()
                    .load(nowPlaying.getAlbumImage())
                    .resize(notificationIconWidth, notificationIconHeight)
                    .onlyScaleDown()
                    .into(albumCover);
        }

        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(ValneVioApp.getInstance().getApplicationContext());
        final DefaultLoadControl loadControl = new DefaultLoadControl();

        // Create a player instance
        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        eventLogger = new ExoplayerEventLogger(trackSelector);
        mediaDataSourceFactory = buildDataSourceFactory();

        String audioUrl = getString(R.string.url_valnevio_stream);

        // The default ValneVio stream URL is replaced only when the current station equals
        // smoothLoungeStation. Any other station plays the ValneVio stream.
        if (ValneVioPlayer.getInstance().getCurrentStation().equals(ValneVioPlayer.getInstance().smoothLoungeStation)) {
            audioUrl = getString(R.string.url_smoothlounge_stream);
        }

        final MediaItem audioSource = new MediaItem.Builder().setUri(audioUrl).build();
        final MediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(audioSource);
        // Setting playWhenReady before prepare makes playback start as soon as enough of the
        // stream has buffered.
        player.setPlayWhenReady(true);
        player.setMediaSource(mediaSource);

        player.addListener(eventLogger);
        player.prepare();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // The legacy path registers MediaButtonReceiver with the AudioManager, then creates a
            // RemoteControlClient whose pending intent broadcasts media button events to that same
            // receiver.
            ComponentName eventReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(eventReceiver);

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(eventReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
            mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
            mAudioManager.registerRemoteControlClient(mRemoteControlClient);
            mRemoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        }
        // This pushes the track metadata to the newly registered RemoteControlClient. Before this
        // point the client was null and updateBluetoothRadio did nothing.
        updateBluetoothRadio();
    }

    private void updateMediaMetadataAndNotification() {
        //Load some placeholders temporarily
        if (mSession == null)
            return;

        // These placeholders stay in the title, artist and album fields until nowPlaying is known.
        // Duration falls back to 0.
        String trackName = getString(R.string.global_loading);
        String artistName = getString(R.string.global_loading);
        String albumName = getString(R.string.global_loading);
        long trackLength = 0;

        if (nowPlaying != null) {
            // Load track info from nowPlaying instead
            trackName = nowPlaying.getTrackName();
            artistName = nowPlaying.getArtistName();
            albumName = nowPlaying.getAlbumName();
            trackLength = nowPlaying.getTrackLength();
        }

        updateMediaMetadata(trackName, artistName, albumName, trackLength);

        createNotification(trackName, artistName, albumName, trackLength);
    }

    private void updateMediaMetadata(String trackName, String artistName, String albumName, long trackLength) {

        if (mSession == null) {
            return;
        }

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackName)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumName)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, trackLength);

        // Both art keys get the same bitmap, so session readers that check either key see the
        // cover.
        if (currentAlbumImage != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, currentAlbumImage);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, currentAlbumImage);
        }

        mSession.setMetadata(metadataBuilder.build());
    }

    private void createNotification(String trackName, String artistName, String albumName, long trackLength) {

        if (mSession == null) {
            return;
        }

        // The channel is created again on each update. Creating a channel that already exists does
        // not make a second one.
        createChannel();

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mSession.getSessionToken())
                .setShowActionsInCompactView(0);

        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID)
                .setStyle(style)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(trackName)
                .setContentText(artistName)
                .setOnlyAlertOnce(true)
                .setCategory(androidx.core.app.NotificationCompat.CATEGORY_SERVICE)
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW);

        if (currentAlbumImage != null)
            notificationBuilder.setLargeIcon(currentAlbumImage);

        // Subtext
        notificationBuilder.setSubText(getResources().getString(R.string.company_name));

        ValneVioPlayer valneVioPlayer = ValneVioPlayer.getInstance();
        ValneVioPlayer.Station currentStation = valneVioPlayer.getCurrentStation();

        // Each branch looks up the state of the current station. When the state is none of these
        // three, only the Stop action is shown and no content info is set.
        if (currentStation != null && valneVioPlayer.getState(currentStation).equals(ValneVioPlayer.State.PAUSED)) {
            notificationBuilder.addAction(createAction(android.R.drawable.ic_media_play, getString(R.string.notification_title_button_play), PlaybackStateCompat.ACTION_PLAY));
            notificationBuilder.setContentInfo(getString(R.string.notification_status_paused));
        } else if (currentStation != null && valneVioPlayer.getState(currentStation).equals(ValneVioPlayer.State.PLAYING)) {
            notificationBuilder.addAction(createAction(android.R.drawable.ic_media_pause, getString(R.string.notification_button_title_pause), PlaybackStateCompat.ACTION_PAUSE));
            notificationBuilder.setContentInfo(getString(R.string.notification_status_playing));
        } else if (currentStation != null && valneVioPlayer.getState(currentStation).equals(ValneVioPlayer.State.WAITING_FOR_CONNECTION)) {
            notificationBuilder.setContentInfo(getString(R.string.notification_status_waiting_for_connection));
        }

        notificationBuilder.addAction(createAction(android.R.drawable.ic_delete, "Stop", PlaybackStateCompat.ACTION_STOP));

        // Only the ValneVio station gets its own color. Every other station, including no station
        // at all, gets the SmoothLounge color.
        if (currentStation != null && currentStation.equals(ValneVioPlayer.getInstance().valneVioStation)) {
            notificationBuilder.setColor(getResources().getColor(R.color.notificationBackgroundValneVio));
        } else {
            notificationBuilder.setColor(getResources().getColor(R.color.notificationBackgroundSmoothLounge));
        }

        Intent intent = new Intent(this, LayoutActivity.class);
        // SINGLE_TOP reuses the activity if it is already on top, and the extra tells
        // LayoutActivity that it was opened from the notification.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(LayoutActivity.EXTRA_IS_FROM_NOTIFICATION, true);
        PendingIntent intentContent = PendingIntent.getActivity(this, 0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(intentContent);

        try {
            // Each metadata change calls startForeground again with the same id, which updates the
            // visible notification. If this fails, stopPlayer stops playback and ends the service.
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception e) {
            Log.e(TAG, "Could not start/update foreground service", e);
            stopPlayer();
        }
    }

    private androidx.core.app.NotificationCompat.Action createAction(int icon, String title, long action) {
        androidx.core.app.NotificationCompat.Action.Builder builder = new androidx.core.app.NotificationCompat.Action.Builder(
                icon,
                title,
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, action));
        return builder.build();
    }

    private void updatePlaybackState(boolean isPlaying) {
        if (mSession == null) {
            return;
        }

        // Only playing and paused are reported, so stopPlayer also shows as paused. Position is
        // unknown because the stream is live, and the speed is 1.
        int state = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f);

        PlaybackStateCompat pbState = builder.build();
        mSession.setPlaybackState(pbState);
    }

    private void updateBluetoothRadio() {
        if (mRemoteControlClient != null && nowPlaying != null) {
            Log.d(TAG, "updateBluetoothRadio");
            RemoteControlClient.MetadataEditor metadataEditor = mRemoteControlClient.editMetadata(true);
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, nowPlaying.getTrackName());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, nowPlaying.getArtistName());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, nowPlaying.getAlbumName());
            metadataEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, nowPlaying.getTrackLength());
            metadataEditor.apply();
            // The client is always marked as playing when metadata changes, whatever the player's
            // real state is.
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
        }
    }

    private void destroyPlayer() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The foreground notification is cancelled explicitly so it does not stay behind after
            // the service is destroyed.
            notificationManager.cancel(NOTIFICATION_ID);
        }

        if (player != null) {
            // The player is stopped before release, and the fields are set to null so later calls
            // see that there is no player.
            player.stop();
            player.release();
            player = null;
            eventLogger = null;
            mediaDataSourceFactory = null;
        }
        if (mAudioManager != null) {
            try {
                // Exceptions are ignored here, including the case where mRemoteControlClient was
                // never registered.
                mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
            } catch (Exception e) {
                // no-op
            }
        }
    }

    /**
     * Returns a new DataSource factory.
     *
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory() {
        // The default factory hands network URIs to the HTTP factory built below and handles local
        // URI schemes itself.
        return new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory() {
        // The user agent is built from the app_name string for every stream request.
        return new DefaultHttpDataSource.Factory()
                        .setUserAgent(Util.getUserAgent(this, getResources().getString(R.string.app_name)));
    }

    // Headphone removed
    private final IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * The receiver is created once per service instance, so the same object is registered and
     * unregistered each time.
     */
    private final BecomingNoisyReceiver myNoisyAudioStreamReceiver = new BecomingNoisyReceiver();

    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Broadcast received: " + intent.getAction());

            // The broadcast fires when audio output is about to switch to the speaker, for example
            // when headphones are unplugged, and it stops playback through the singleton.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                ValneVioPlayer.getInstance().stopPlayer();
            }
        }
    }

    /**
     * Create a channel for notifications
     */
    private void createChannel() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The user-visible name of the channel.
        CharSequence name = "Media playback";
        // The user-visible description of the channel.
        String description = "Media playback controls";
        // Low importance makes the channel show its notifications without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        // Configure the notification channel.
        channel.setDescription(description);
        channel.setShowBadge(false);
        // The full notification content, including the track name, is visible on the lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    class PlayerBinder extends Binder {

        /**
         * Get the associated PlayerService
         *
         * @return the instance of the running PlayerService
         */
        public PlayerService getService() {
            // This is a local binder, so the service instance is only usable by clients in the
            // same process.
            return PlayerService.this;
        }
    }
}
