/*
 * Singleton Observable that controls radio playback through a bound PlayerService and polls
 * now-playing data for two fixed stations. startPlayer takes audio focus, starts and binds the
 * service, and marks the station PLAYING. Pause, stop and the focus listener then drive the
 * service and update each station's State. Separately, getNowPlaying starts a per-station loop on
 * one Handler: a runnable requests station tracks, and the response or error schedules the next
 * run, until no observers remain. Every state or track change calls setChanged and then
 * notifyObservers, so observers can re-read getState, getNowPlaying and getPlaylist.
 */
package com.valnevio.app.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.valnevio.app.R;
import com.valnevio.app.ValneVioApp;
import com.valnevio.app.webservice.GsonRequester;
import com.valnevio.app.webservice.json.StationTracks;
import com.valnevio.app.webservice.json.Track;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;

public class ValneVioPlayer extends Observable {

	private static final String TAG = "ValneVioPlayer";
	/**
	 * Fallback delay of 10 000 ms, used when a song's computed end time has already passed.
	 */
	private static final int JINGLE_DELAY_MILLIS = 1000 * 10;
	private static ValneVioPlayer mInstance;
	private AudioManager am;
	private PlayerService mPlayerService;
	private boolean isPlayerServiceRunning = false;
	private Station currentStation = null;

	private Handler handler;

	private ValneVioPlayer() {
	}

	/**
	 * Keeps a focus pause apart from a user pause. A transient loss pauses only a PLAYING station
	 * and marks it PAUSED_FOR_AUDIOFOCUS_LOSS. Regained focus resumes only from that state, so a
	 * station the user paused stays paused. A permanent loss gives up focus and stops.
	 */
	private final AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		String TAG = "FocusChangeListener";

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "audio focus change to int: " + focusChange);
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				Log.d(TAG, "audio focus change to AUDIOFOCUS_LOSS_TRANSIENT");
				if(currentStation != null && getState(getCurrentStation()).equals(State.PLAYING)){
					Log.d(TAG, "setting state to paused.");
					pausePlayer(true);
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				Log.d(TAG, "audio focus change to AUDIOFOCUS_GAIN");
				if(currentStation != null && getState(getCurrentStation()).equals(State.PAUSED_FOR_AUDIOFOCUS_LOSS)){
					Log.d(TAG, "setting state to playing.");
					startPlayer(currentStation);
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				Log.d(TAG, "audio focus change to AUDIOFOCUS_LOSS");
				am.abandonAudioFocus(afChangeListener);
				stopPlayer();
			}
		}
	};

	/**
	 * Both stations are built when the singleton is created and read resource strings through
	 * ValneVioApp.getInstance(), so the app instance must exist before the first getInstance call.
	 */
	public Station valneVioStation = new Station(ValneVioApp.getInstance().getString(R.string.station_name_valnevio), ValneVioApp.getInstance().getString(R.string.url_valnevio_station_tracks));
	public Station smoothLoungeStation = new Station(ValneVioApp.getInstance().getString(R.string.station_name_smoothlounge), ValneVioApp.getInstance().getString(R.string.url_smoothlounge_station_tracks));

	/**
	 * Maps a name back to one of the two stations; a null or unknown name gives null.
	 */
	public Station getStationByStationName(String stationName) {
		if(stationName == null) {
			return null;
		}
		if(stationName.equals(valneVioStation.getStationName())) {
			return valneVioStation;
		} else if(stationName.equals(smoothLoungeStation.getStationName())) {
			return smoothLoungeStation;
		}
		return null;
	}

	public static ValneVioPlayer getInstance() {
		if (mInstance == null) {
			mInstance = new ValneVioPlayer();
		}

		return mInstance;
	}

	/**
	 * Offline, this only shows a toast. With the service already started, the same station
	 * resumes. A different station stops the service, which clears isPlayerServiceRunning, so the
	 * recursive call takes the fresh-start branch. If the service is started but not yet
	 * connected, mPlayerService is null and the call has no effect. A fresh start happens only
	 * when audio focus is granted; otherwise no state changes.
	 */
	public void startPlayer(Station station) {
		if(!ValneVioApp.getInstance().isConnected()) {
			Toast.makeText(ValneVioApp.getInstance(), ValneVioApp.getInstance().getString(R.string.error_no_radio_when_offline), Toast.LENGTH_SHORT).show();
			return;
		}
		if (isPlayerServiceRunning) {
			if (mPlayerService != null) {
				if(currentStation.equals(station)){
					mPlayerService.startPlayer();
				} else {
					stopPlayer();
					startPlayer(station);
				}
				setState(station, State.PLAYING);
			}
		} else {
			am = (AudioManager) ValneVioApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
			int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				currentStation = station;
				Context context = ValneVioApp.getInstance().getApplicationContext();
				// The service is both started and bound; playback begins in
				// mConn.onServiceConnected once the binder arrives, not here.
				ContextCompat.startForegroundService(context, new Intent(context, PlayerService.class));
				context.bindService(new Intent(context, PlayerService.class), mConn, Context.BIND_AUTO_CREATE);
				isPlayerServiceRunning = true;
				setState(station, State.PLAYING);
			}
		}

	}

	/**
	 * Pauses regardless of which station is current, so both stations get the same paused state.
	 * The flag picks the focus-loss state that the focus listener later resumes from.
	 */
	public void pausePlayer(boolean forAudioFocusLoss) {
		if (isPlayerServiceRunning && mPlayerService != null) {
			mPlayerService.pausePlayer();
			setState(valneVioStation, forAudioFocusLoss ? State.PAUSED_FOR_AUDIOFOCUS_LOSS : State.PAUSED);
			setState(smoothLoungeStation, forAudioFocusLoss ? State.PAUSED_FOR_AUDIOFOCUS_LOSS: State.PAUSED);
		}
	}
	
	/**
	 * Releases the binding and focus before stopping the service. It then resets both stations to
	 * STOPPED and clears isPlayerServiceRunning, so the next startPlayer does a full start.
	 */
	public void stopPlayer() {
		if (isPlayerServiceRunning && mPlayerService != null) {
			ValneVioApp.getInstance().getApplicationContext().unbindService(mConn);
			am.abandonAudioFocus(afChangeListener);
			mPlayerService.stopPlayer();
			setState(valneVioStation, State.STOPPED);
			setState(smoothLoungeStation, State.STOPPED);
			isPlayerServiceRunning = false;
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Pauses the service and marks both stations WAITING_FOR_CONNECTION while leaving the service
	 * bound.
	 */
	public void setBackPlayer() {
		if (isPlayerServiceRunning && mPlayerService != null) {
			mPlayerService.pausePlayer();
			setState(valneVioStation, State.WAITING_FOR_CONNECTION);
			setState(smoothLoungeStation, State.WAITING_FOR_CONNECTION);
		}
	}
	
	/**
	 * A null station, or one with no state, counts as STOPPED, so callers never get null.
	 */
	public State getState(Station station) {
		if(station == null || station.currentState == null) {
			return State.STOPPED;
		}
		return station.currentState;
	}

	public Track getNowPlaying(){
		return getNowPlaying(getCurrentStation());
	}

	/**
	 * Station must not be null. Starts the polling loop only when none is running for this
	 * station, then returns the cached track at once. The first call returns the loading
	 * placeholder set in the Station constructor, and observers are notified when the real track
	 * arrives.
	 */
	public Track getNowPlaying(Station station) {
		if(!station.isRequestingNowPlaying) {
			initNowPlaying(station);
		}

		return station.nowPlaying;
	}

	public Track[] getPlaylist(Station station) {
		return station.playlist;
	}

	public Station getCurrentStation(){
		return currentStation;
	}
	public enum State {
		PLAYING, PAUSED, PAUSED_FOR_AUDIOFOCUS_LOSS, STOPPED, STARTING, WAITING_FOR_CONNECTION,
	}
	
	private final ServiceConnection mConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			// Until this runs, mPlayerService stays null, and pause, stop and setBackPlayer do
			// nothing.
			mPlayerService = ((PlayerService.PlayerBinder) boundService).getService();
			mPlayerService.startPlayer();
		}
	};


	/**
	 * If the response's track is not currently playing, the first such response fetches default
	 * tracks asynchronously. That callback notifies and schedules on its own, hence the return.
	 * Later such responses keep the default track and wait its length again: a 180 s default track
	 * received at time t schedules the next request at t + 180 s. A playing track instead replaces
	 * nowPlaying and playlist, and its end time sets the next request.
	 */
	private void onStationTracksResponse(Station station, StationTracks response) {
		if (!response.nowPlaying.isCurrentlyPlaying()) {
			Calendar calendar = Calendar.getInstance();
			if (!station.isDefaultTrackInNowPlaying) {
				GsonRequester.requestDefaultStationTracks(defaultStationTracks -> {
					station.nowPlaying = defaultStationTracks;
					calendar.add(Calendar.SECOND, station.nowPlaying.getTrackLength());
					station.nextRequest = calendar.getTime();

					setChanged();
					notifyObservers();
					scheduleNextStationTracksRequest(station);
					station.isDefaultTrackInNowPlaying = true;
				}, error -> onErrorResponse(station, error));
				return;
			} else {
				calendar.add(Calendar.SECOND, station.nowPlaying.getTrackLength());
				station.nextRequest = calendar.getTime();
			}
		} else {
			station.nowPlaying = response.nowPlaying;
			station.nextRequest = response.nowPlaying.songEnds();
			station.playlist = response.playlist;
			station.isDefaultTrackInNowPlaying = false;
		}

		setChanged();
		notifyObservers();

		scheduleNextStationTracksRequest(station);
	}

	private void scheduleNextStationTracksRequest(Station station){
		// only keep polling while someone observes the player
		if (countObservers() > 0) {
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());

			// Converts the wall-clock gap to the uptime clock that postAtTime uses. For example, a
			// nextRequest 90 000 ms ahead posts at uptimeMillis() + 90 000. A gap of zero or less
			// falls back to JINGLE_DELAY_MILLIS.
			long nextRequestInMillis = station.nextRequest.getTime() - now.getTime().getTime();
			long nextRequestUptimeMillis = SystemClock.uptimeMillis() + nextRequestInMillis;

			if (nextRequestInMillis > 0) {
				Log.d(TAG, "Next request for " + station.stationName + " in " + (nextRequestInMillis / 1000) + " seconds.");
				getHandler().postAtTime(station.stationTracksRunnable, nextRequestUptimeMillis);
			} else {
				Log.d(TAG, "Next request for " + station.stationName + " in " + JINGLE_DELAY_MILLIS + " milliseconds.");
				getHandler().postDelayed(station.stationTracksRunnable, JINGLE_DELAY_MILLIS);
			}
		} else {
			Log.d(TAG, "Stopping requesting " + station.stationName);
			// Clearing the flag lets the next getNowPlaying restart the loop.
			station.isRequestingNowPlaying = false;
		}
	}

	private void onErrorResponse(Station station, VolleyError error) {
		// Only errors without an HTTP response, such as a timeout or no connection, retry after 10
		// s, and only while observed. Otherwise the loop ends and the next getNowPlaying restarts it.
		if (error.networkResponse == null && countObservers() > 0) {
			Log.d(TAG, "gotError - Rerequesting");
			getHandler().postDelayed(station.stationTracksRunnable, 10000);
		} else {
			station.isRequestingNowPlaying = false;
		}
	}

	/**
	 * setChanged must come first, because notifyObservers does nothing unless the object is marked
	 * changed.
	 */
	private void setState(Station station, State state) {
		station.currentState = state;
		setChanged();
		notifyObservers();
	}

	private void initNowPlaying(Station station) {
		station.isRequestingNowPlaying = true;
		getHandler().post(station.stationTracksRunnable);
	}
	
	/**
	 * The Handler is created on first use with the calling thread's Looper, so all polling
	 * callbacks run on that thread.
	 */
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Per-station cache of the latest track, playlist, next request time and playback state, plus
	 * the runnable that requests its tracks. As an inner class it can call the player's scheduling
	 * methods from its callbacks.
	 */
	public class Station {
		private final String stationName;
		private final String stationTracksUrl;
		private final Runnable stationTracksRunnable;
		private boolean isRequestingNowPlaying = false;
		private boolean isDefaultTrackInNowPlaying = false;

		private Track nowPlaying;
		private Track[] playlist;
		private Date nextRequest;
		private State currentState;

		private Station(String stationName, String stationTracksUrl) {
			this.stationName = stationName;
			this.stationTracksUrl = stationTracksUrl;
			this.stationTracksRunnable = () -> {
				GsonRequester.requestStationTracks(
						Station.this,
						 response -> {
							 onStationTracksResponse(this, response);
						 }, error -> {
							onErrorResponse(this, error);
						});
			};
			this.nowPlaying = new Track(ValneVioApp.getInstance().getString(R.string.global_loading), ValneVioApp.getInstance().getString(R.string.global_loading), ValneVioApp.getInstance().getString(R.string.global_loading));
			this.currentState = ValneVioPlayer.State.STARTING;
		}

		/**
		 * Compares by name only. It overloads rather than overrides Object.equals, so collections
		 * and equals(Object) don't use it.
		 */
		boolean equals(Station station) {
			return this.stationName.equals(station.stationName);
		}

		public String getStationTracksUrl() {
			return stationTracksUrl;
		}

		public String getStationName() {
			return stationName;
		}
	}
}
