/*
 * Runs podcast playback in a background Android service. Clients bind through LocalBinder, hand
 * over a list with setSongList, pick an index and call playSong. Notification buttons and the
 * sleep-timer alarm send Play, Pause, Stop, Next or Prev intents back through onStartCommand. A
 * single MediaPlayer is prepared asynchronously, and the PlayerState field, set by playSong,
 * onPrepared, onError, pause, start and stop, decides what each public call may do. Fades run on
 * daemon Timer threads that step the shared fadeLevel through adjustVolume. Audio focus, incoming
 * calls and headset plugging pause or resume playback, and play and pause changes rebuild the
 * foreground notification.
 */
package com.obsalio.chineselisteningpodcast.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.crash.FirebaseCrash;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.audio.AudioFocusCallback;
import com.obsalio.chineselisteningpodcast.audio.AudioFocusHandler;
import com.obsalio.chineselisteningpodcast.manager.SongFileManager;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.PermissionUtils;
import com.obsalio.chineselisteningpodcast.utils.StringUtils;
import com.obsalio.chineselisteningpodcast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, AudioFocusCallback {

	private MediaPlayer mediaPlayer;
	private ArrayList<Song> songList;
	private int currentIndex;

	/**
	 * These strings serve as intent actions, matched case-insensitively in onStartCommand. They
	 * also tell updateNotification which play/pause icon to show.
	 */
	private final String playAction = "Play";
	private final String pauseAction = "Pause";
	private final String stopAction = "Stop";
	private final String nextAction = "Next";
	private final String prevAction = "Prev";

	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;

	private SongFileManager songCache;

	private String lastAction;

	private HeadsetReceiver headsetReceiver;
	private final IBinder binder = new LocalBinder();
	private PlayerState state;
	private RepeatMode repeatMode;

	//----------------------------------- Timer
	private AlarmManager alarmManager;
	/**
	 * Recorded by the latest setTimer call so getRemainingTimerMinutes can count down from it.
	 */
	private long timerStartTime;
	private int timerMinutes;
	/**
	 * The Stop intent that the sleep-timer alarm fires at this service.
	 */
	private PendingIntent alarmIntent;

	private AppPreferences settings;
	/**
	 * Ranges from 0 (silent) to 100 (full volume). It is shared by the fade timers and
	 * adjustVolume, which clamps it.
	 */
	private int fadeLevel;
	private AudioFocusHandler audioFocusHelper;

	/**
	 * Updated only after setPlaybackSpeed succeeds; getPlaybackSpeed reads the player instead of
	 * this field.
	 */
	private float playbackSpeed = 1.0f;

	@Override
	public void onCreate() {
		Log.d("MEDIA SERVICE", "onCreate");
		super.onCreate();
		currentIndex = 0;
		mediaPlayer = new MediaPlayer();
		// The default mode replays the finished song; see onCompletion.
		repeatMode = RepeatMode.REPEAT_ONE;

		songCache = SongFileManager.create(getApplicationContext());

		initMediaPlayer();

		settings = AppPreferences.getInstance(this);
		//set timer
		Intent stopService = new Intent(this, MusicService.class);
		stopService.setAction(stopAction);
		alarmIntent = PendingIntent.getService(this, 0, stopService, 0);
		//set Alarm
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Every creation of the service arms a 30-minute sleep timer and marks the alarm as
		// enabled in preferences.
		setTimer(30);
		settings.setAlarmEnabled(true);

		// The receiver stays registered until onDestroy. Because the headset-plug broadcast is
		// sticky, registering also delivers the current plug state right away.
		headsetReceiver = new HeadsetReceiver();
		registerReceiver(headsetReceiver,
				new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
	}

	/**
	 * Handles intents from notification buttons and the alarm by action name; a missing intent,
	 * missing action or unknown action does nothing. START_NOT_STICKY means the system does not
	 * recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		if (intent != null)
			action = intent.getAction();
		if (action != null) {
			if (action.equalsIgnoreCase(playAction)) {
				start(false);
			} else if (action.equalsIgnoreCase(pauseAction)) {
				pause(false);
			} else if (action.equalsIgnoreCase(stopAction)) {
				stop();
			} else if (action.equalsIgnoreCase(nextAction)) {
				playNext();
			} else if (action.equalsIgnoreCase(prevAction)) {
				playPrevious();
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Configures the existing player rather than creating one. The partial wake lock keeps the CPU
	 * running while playing with the screen off. The phone listener is only built here; it starts
	 * receiving events in startPhoneListening.
	 */
	private void initMediaPlayer() {
		Log.d("MEDIA SERVICE", "initMusicPlayer");
		mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaPlayer.setLooping(false);

		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);

		state = PlayerState.INIT;

		// A ringing call pauses without a fade. That path also sets canResume, so regaining focus
		// afterwards does not restart playback.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					//Incoming call: Pause music
					try {
						pause(false);
					} catch (Exception e) {
						CrashReporter.report(e);
					}

				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		initAudioFocus();
	}

	//-------------------------- Audio Focus
	private void initAudioFocus() {
		// The helper is created once. Focus is requested only when not already held, so repeated
		// calls from playSong do not stack requests. stop() clears focusState, so the next
		// playSong asks again.
		if (audioFocusHelper == null) {
			audioFocusHelper = new AudioFocusHandler(this, this);
		}
		if (focusState != AudioFocus.Focused && audioFocusHelper.requestFocus()) {
			focusState = AudioFocus.Focused;
		}
	}


	enum AudioFocus {
		NoFocusNoDuck,    // we don't have audio focus, and can't duck
		NoFocusCanDuck,   // we don't have focus, but can play at a low volume
		// ("ducking")
		Focused           // we have full audio focus
	}

	private AudioFocus focusState = AudioFocus.NoFocusNoDuck;
	/**
	 * Set to false only when focus is lost while playing; onFocusGained restarts playback only in
	 * that case.
	 */
	private boolean canResume = true;

	/**
	 * Resumes with a 300 ms fade, but only after a focus loss that interrupted playback.
	 */
	@Override
	public void onFocusGained() {
		Logger.logInfo("AudioFocus", "Gained");
		if (!canResume) {
			canResume = true;
			start(true);
		}
	}

	/**
	 * canDuck is only logged. Both kinds of loss fade out over about 300 ms and then pause.
	 */
	@Override
	public void onFocusLost(boolean canDuck) {
		Logger.logInfo("AudioFocus", "lost audio focus: canDuck=" + canDuck);
		if (mediaPlayer.isPlaying()) {
			canResume = false;
		}
		pause(true);
	}

	/**
	 * Needs API 23 for PlaybackParams. It works only in PLAYING or PAUSE, where the player is
	 * prepared. Any exception, such as a speed the player rejects, returns false and leaves the
	 * field unchanged.
	 */
	@TargetApi(23)
	public boolean setPlaybackSpeed(float f) {
		try {
			if (state == PlayerState.PLAYING || state == PlayerState.PAUSE) {
				PlaybackParams params = mediaPlayer.getPlaybackParams();
				params.setSpeed(f);
				mediaPlayer.setPlaybackParams(params);

				playbackSpeed = f;
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the player's real speed when it is prepared on API 23 or higher, and 1.0 in every
	 * other case.
	 */
	public float getPlaybackSpeed() {
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			try {
				if (state == PlayerState.PLAYING || state == PlayerState.PAUSE) {
					PlaybackParams param = mediaPlayer.getPlaybackParams();
					Logger.logVerbose("MusicService", "speed=" + param.getSpeed());
					return param.getSpeed();
				}
			} catch (Exception ex) {}
		}
		return 1.0f;
	}


	//---------------------------------------------
	public void setTimer(int minute) {
		// Schedules the Stop intent at now plus minute. Setting an alarm with the same
		// PendingIntent replaces the earlier one, so calling again restarts the countdown.
		// RTC_WAKEUP wakes the device when the alarm fires.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.MINUTE, minute);

		timerMinutes = minute;
		timerStartTime = System.currentTimeMillis();

		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
		settings.setAlarmEnabled(true);
		Log.i("Timer Set", String.valueOf(minute));
	}

	public int getRemainingTimerMinutes() {
		// Integer division floors the elapsed minutes. For example, a 30-minute timer with 95 s
		// elapsed gives 30 − 1 = 29. Past the alarm time the result goes below zero, and
		// cancelTimer does not reset these fields.
		int elapsedMinutes = (int) ((System.currentTimeMillis() - timerStartTime) / 60000);
		return timerMinutes - elapsedMinutes;
	}

	public void cancelTimer() {
		// Cancelling by the same alarmIntent removes the pending Stop.
		alarmManager.cancel(alarmIntent);
		settings.setAlarmEnabled(false);
		Log.i("Timer", "Stop");
	}

	//------- Media
	public void setSongList(Song[] songs) {
		Log.d("MEDIA SERVICE", "setList");
		// currentIndex is left as it was. If the new list is shorter, the index can point past its
		// end until setCurrentIndex is called, and getCurrentSong then returns null.
		songList = new ArrayList<>(Arrays.asList(songs));
	}

	public Song getCurrentSong() {
		if (songList != null && songList.size() > currentIndex)
			return songList.get(currentIndex);
		return null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}


	/**
	 * Loads the song at currentIndex asynchronously, and the outcome arrives in onPrepared or
	 * onError. reset() comes first because setDataSource is only valid on an idle player.
	 */
	public void playSong() {
		Log.d("MEDIA SERVICE", "playSong index=" + currentIndex);
		mediaPlayer.reset();
		startPhoneListening();
		initAudioFocus();
		//get song
		if (null != songList) {
			try {
				state = PlayerState.LOADING;
				String path = getCurrentSongPath();
				mediaPlayer.setDataSource(path);
			} catch (Exception e) {
				Log.e("MEDIA SERVICE", "Error setting data source", e);
				ToastUtils.showToast(this, "Error setting data source!");
				state = PlayerState.ERROR;

				FirebaseCrash.report(e);
			}
			// If setDataSource failed, prepareAsync throws IllegalStateException, which is
			// swallowed here. The state is then left at ERROR, so a later start loads the song again.
			try {
				mediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public String getCurrentSongPath() {
		// Prefers the cached local file when the song is downloaded and storage permission is
		// granted; otherwise it uses the remote URL. Returns an empty string when there is no list
		// or the index is out of range.
		if (songList != null && currentIndex >= 0 && currentIndex < songList.size()) {
			Song currentSong = songList.get(currentIndex);
			String path = currentSong.getAudioUrl();
			Log.d("MEDIA SERVICE", "getCurrentSongPath with url=" + path);
			if (songCache.isDownloaded(currentSong) && PermissionUtils.hasStoragePermission(this)) {
				path = songCache.getLocalUri(currentSong);
			}
			return path;
		}
		return "";
	}

	/**
	 * Stores the index as given; reads in getCurrentSong and getCurrentSongPath guard against
	 * out-of-range values.
	 */
	public void setCurrentIndex(int index) {
		Log.d("MEDIA SERVICE", "setSong=" + index);
		this.currentIndex = index;
	}

	public PlayerState getState() {
		return state;
	}

	public int getPosition() {
		// Reports milliseconds, and 0 in any state other than PLAYING, including PAUSE.
		if (state != PlayerState.PLAYING) {
			Log.d("MEDIA SERVICE", "getPosition: media is not playing");
			return 0;
		} else {
			try {
				return mediaPlayer.getCurrentPosition();
			} catch (Exception ex) {
				CrashReporter.report(ex);
			}
		}
		return 0;
	}

	public int getDuration() {
		// Like getPosition, this reports 0 while paused or loading.
		if (state != PlayerState.PLAYING) {
			Log.d("MEDIA SERVICE", "getDuration: media is not playing");
			return 0;
		} else {
			try {
				return mediaPlayer.getDuration();
			} catch (Exception ex) {
				CrashReporter.report(ex);
			}
		}
		return 0;
	}

	/**
	 * Acts only from PLAYING. With a fade, the volume jumps to full, and a timer then lowers it
	 * one step every 3 ms. About 100 ticks (roughly 300 ms) reach silence, and only then does the
	 * player pause. The state stays PLAYING during the fade.
	 */
	public void pause(boolean withFade) {
		if (state != PlayerState.PLAYING) {
			Log.d("MEDIA SERVICE", "pause: media is not playing");
			return;
		}


		if (this.mediaPlayer != null) {

			if (withFade) {
				fadeLevel = 100;
			} else {
				fadeLevel = 0;
			}

			if (withFade) {
				adjustVolume(0);
				final Timer fadeTimer = new Timer(true);
				fadeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						adjustVolume(-1);
						if (fadeLevel == 0) {
							if (mediaPlayer.isPlaying()) {
								state = PlayerState.PAUSE;
								mediaPlayer.pause();
							}
							fadeTimer.cancel();
							fadeTimer.purge();
						}
					}
				}, 3, 3);
			} else {
				// A pause without fade is the user's or the phone's, so a later focus gain leaves
				// it paused.
				canResume = true;
				if (mediaPlayer.isPlaying()) {
					state = PlayerState.PAUSE;
					mediaPlayer.pause();
				}
			}

			// Passing Play makes the notification show the play icon, and tapping that button
			// sends Play.
			updateNotification(playAction);
		}
	}

	public void seekTo(int index) {
		// The position is in milliseconds and is applied only while PLAYING.
		if (state != PlayerState.PLAYING) {
			Log.d("MEDIA SERVICE", "seekTo: media is not playing");
			return;
		}

		if (mediaPlayer != null) {
			mediaPlayer.seekTo(index);
		}
	}

	/**
	 * ERROR and STOP reload the current song through playSong. INIT, LOADING and COMPLETE do
	 * nothing. PLAYING and PAUSE resume in place.
	 */
	public void start(boolean withFade) {

		if (mediaPlayer == null) {
			Log.d("MEDIA SERVICE", "start: media is null -> re init!");
			initMediaPlayer();
		}
		if (state == PlayerState.ERROR) {
			Log.d("MEDIA SERVICE", "start: media is error, try to play again!");
			playSong();
		} else if (state == PlayerState.INIT || state == PlayerState.LOADING || state == PlayerState.COMPLETE) {
			Log.d("MEDIA SERVICE", "start: media is init or loading or complete");
			//do nothing
		} else if (state == PlayerState.STOP) {
			// media is stopped -> replay currentsong
			Log.d("MEDIA SERVICE", "start: media is stopped!");
			playSong();
		} else {
			// fadeIn starts the player if it is not already running. The 300 ms fade is used for
			// focus and headset resumes.
			state = PlayerState.PLAYING;
			if (withFade) {
				fadeIn(300);
			} else {
				fadeIn(0);
			}
			updateNotification(pauseAction);

			startPhoneListening();
		}

	}


	public void stop() {
		// STOP makes a later start() reload through playSong, since a stopped MediaPlayer must be
		// prepared again before it can play.
		state = PlayerState.STOP;
		stopForeground(true);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			stopPhoneListening();

			//release audio focus
			if (audioFocusHelper != null) {
				audioFocusHelper.abandonFocus();
				focusState = AudioFocus.NoFocusNoDuck;
			}

		}
	}

	/**
	 * Does not wrap: at the first song it returns false and leaves playback unchanged.
	 */
	public boolean playPrevious() {
		if (songList != null && currentIndex > 0) {
			currentIndex--;
			playSong();
			updateNotification(pauseAction);
			return true;
		}
		return false;
	}

	/**
	 * Does not wrap: at the last song it returns false. The notification is rebuilt for the new
	 * index before loading begins.
	 */
	public boolean playNext() {
		if (songList != null && currentIndex < songList.size() - 1) {
			currentIndex++;
			updateNotification(pauseAction);
			playSong();
			return true;
		}
		return false;
	}


	@Override
	public IBinder onBind(Intent intent) {
		Log.d("MEDIA SERVICE", "onBind");
		return binder;
	}

	/**
	 * Called once prepareAsync finishes; playback starts at full volume with no fade.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		state = PlayerState.PLAYING;
		fadeIn(0);

		Log.d("MEDIA SERVICE", "onPrepared song: " + songList.get(currentIndex).getTitle());
		updateNotification(pauseAction);
	}


	/**
	 * action names what the play/pause button will send, so Play shows the play icon. The method
	 * needs a non-null songList and a currentIndex inside it, because getCurrentSong() is
	 * dereferenced for the title.
	 */
	private void updateNotification(String action) {

		lastAction = action;

		Logger.logInfo("Music service", "Update Notification:" + action);

		Intent mediaIntent = new Intent(this, MainActivity.class);

		Song[] songArr = new Song[songList.size()];
		songArr = songList.toArray(songArr);
		String json = Song.toJsonString(songArr);
		byte[] compressed = StringUtils.compress(json);

		// Compressed bytes are preferred. An empty compression result falls back to the raw JSON,
		// and the boolean extra tells the activity which extra to read.
		if (compressed.length > 0) {
			mediaIntent.putExtra("NOT_INTENT_LISTSONG_COMPRESSED", compressed);
			mediaIntent.putExtra("NOT_INTENT_IS_COMPRESSED", true);
		} else {
			mediaIntent.putExtra("NOT_INTENT_LISTSONG", json);
			mediaIntent.putExtra("NOT_INTENT_IS_COMPRESSED", false);
		}
		mediaIntent.putExtra("NOT_INTENT_INDEX", getCurrentIndex());
		mediaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the activity receives the
		// current list and index.
		PendingIntent pendNotInt = PendingIntent.getActivity(this,
				0, mediaIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);


		// All four service intents use request code 0 but differ by action, so each one is a
		// distinct PendingIntent.
		Intent playIntent = new Intent(this, MusicService.class);
		playIntent.setAction(action);
		PendingIntent pendingplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

		Intent stopIntent = new Intent(this, MusicService.class);
		stopIntent.setAction(stopAction);
		PendingIntent pendingstopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

		Intent nextIntent = new Intent(this, MusicService.class);
		nextIntent.setAction(nextAction);
		PendingIntent pendingnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

		Intent prevIntent = new Intent(this, MusicService.class);
		prevIntent.setAction(prevAction);
		PendingIntent pendingprevIntent = PendingIntent.getService(this, 0, prevIntent, 0);


		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.setContentIntent(pendNotInt);
		builder.setTicker(getResources().getString(R.string.app_name));

		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP
				|| android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			builder.setSmallIcon(R.drawable.ic_action_alarm);
		} else {
			builder.setSmallIcon(R.mipmap.app_icon);
		}
		builder.setAutoCancel(false);

		Notification notification = builder.build();

		// layout small content view notification
		RemoteViews notiView = new RemoteViews(getPackageName(), R.layout.player_notification);
		notiView.setTextViewText(R.id.txt_not_title_book, getCurrentSong().getTitle());


		// The compact layout wires stop, play/pause and next; previous appears only in the
		// expanded layout.
		notiView.setOnClickPendingIntent(R.id.ic_not_stop, pendingstopIntent);
		notiView.setOnClickPendingIntent(R.id.ic_not_play_pause, pendingplayIntent);

		notiView.setOnClickPendingIntent(R.id.ic_not_next, pendingnextIntent);
		if (action.equalsIgnoreCase(playAction)) {
			notiView.setImageViewResource(R.id.ic_not_play_pause, R.drawable.ic_notif_play);
		} else if (action.equalsIgnoreCase(pauseAction)) {
			notiView.setImageViewResource(R.id.ic_not_play_pause, R.drawable.ic_notif_pause);
		}

		Bitmap bmpSmall = BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon);

		notiView.setImageViewBitmap(R.id.player_notification_img_bg, bmpSmall);

		// layout expand content view notification
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			RemoteViews bigNotiView = new RemoteViews(getPackageName(), R.layout.player_notification_expand);
			notification.bigContentView = bigNotiView;
			bigNotiView.setTextViewText(R.id.txt_not_title_book, getCurrentSong().getTitle());

			bigNotiView.setOnClickPendingIntent(R.id.ic_not_stop, pendingstopIntent);
			bigNotiView.setOnClickPendingIntent(R.id.ic_not_play_pause, pendingplayIntent);
			bigNotiView.setOnClickPendingIntent(R.id.ic_not_next, pendingnextIntent);
			bigNotiView.setOnClickPendingIntent(R.id.ic_not_prev, pendingprevIntent);

			if (action.equalsIgnoreCase(playAction)) {
				bigNotiView.setImageViewResource(R.id.ic_not_play_pause, R.drawable.ic_notif_play);
			} else if (action.equalsIgnoreCase(pauseAction)) {
				bigNotiView.setImageViewResource(R.id.ic_not_play_pause, R.drawable.ic_notif_pause);
			}

			bigNotiView.setImageViewBitmap(R.id.img_not_book_exp, bmpSmall);

		}

		notification.contentView = notiView;
		// Reusing id 100 replaces the existing notification and keeps the service in the
		// foreground; stop and onDestroy remove it.
		startForeground(100, notification);
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (state == PlayerState.ERROR) {
			Log.d("MEDIA SERVICE", "onCompletion with error -> return");
			return;
		}

		Log.d("MEDIA SERVICE", "onCompletion");
		switch (repeatMode) {
			case REPEAT_ALL:
				if (songList.size() > 0) {
					int nextSong = (currentIndex + 1) % songList.size();
					currentIndex = nextSong;
					playSong();
					Log.d("MEDIA SERVICE", "onCompletion: nextSong=" + nextSong);
				} else {
					state = PlayerState.COMPLETE;
					Log.d("MEDIA SERVICE", "onCompletion: complete");
				}
				break;
			case REPEAT_ONE:
				if (songList.size() > 0) {
					playSong();
				}
				break;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("MEDIA SERVICE", "Error " + what + "  " + extra);
		state = PlayerState.ERROR;
		boolean isBufferError = (what == 1 && extra == -1005);

		if (!isBufferError)
			FirebaseCrash.log("Media_error: " + what + "  " + extra + ":" + getCurrentSongPath() );
		mp.reset();

		return false;
	}

	/**
	 * The duration is in milliseconds and is split into 100 volume steps. For example, 300 gives a
	 * 3 ms delay per step. Durations under 100 floor to 0 and are raised to 1 ms. A duration of
	 * zero or less plays at full volume at once.
	 */
	public void fadeIn(int fadeDuration) {
		Log.i("Play fade", String.valueOf(fadeDuration));

		if (fadeDuration > 0) {
			fadeLevel = 0;
		} else {
			fadeLevel = 100;
			adjustVolume(0);
		}

		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}

		if (fadeDuration > 0) {

			adjustVolume(0);
			final Timer timer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					adjustVolume(1);
					if (fadeLevel == 100) {
						timer.cancel();
						timer.purge();
					}
				}
			};

			int delay = fadeDuration / 100;
			if (delay == 0) {
				delay = 1;
			}

			timer.schedule(task, delay, delay);

		}
	}

	// Steps the fade level and maps it to a logarithmic player volume
	private void adjustVolume(int d) {
		// The step d is applied and clamped to 0..100 first. Worked values: 0 gives 1 −
		// log100/log100 = 0; 90 gives 1 − log10/log100 = 0.5; 99 gives 1. At 100, log(0) is
		// negative infinity, so the result is positive infinity and is clamped to 1.
		float volume = 0;
		fadeLevel = fadeLevel + d;

		if (fadeLevel < 0) {
			fadeLevel = 0;
		} else if (fadeLevel > 100) {
			fadeLevel = 100;
		}
		volume = 1.0f - (float) Math.log(100 - fadeLevel) / (float) Math.log(100.0);

		if (volume < 0) {
			volume = 0;
		} else if (volume > 1) {
			volume = 1;
		}

		mediaPlayer.setVolume(volume, volume);

	}


	/**
	 * Only clears ERROR to INIT. start() does nothing in INIT, so playback resumes only through
	 * playSong.
	 */
	public void resetFromError() {
		if (state == PlayerState.ERROR) {
			state = PlayerState.INIT;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("MEDIA SERVICE", "onUnbind");
		return false;
	}

	@Override
	public void onDestroy() {
		Log.d("MEDIA SERVICE", "onDestroy");
		stopForeground(true);

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		stopPhoneListening();

		unregisterReceiver(headsetReceiver);
	}

	//---------- Phone listener
	private void startPhoneListening() {
		// telephonyManager is null when the telephony service is unavailable, and listening is
		// then skipped.
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void stopPhoneListening() {
		if (telephonyManager != null) {
			try {
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			} catch (Exception ex) {
				CrashReporter.report(ex);
			}
		}
	}

	/**
	 * onCompletion handles both modes: REPEAT_ALL advances with wraparound, and REPEAT_ONE replays
	 * the current index.
	 */
	public enum RepeatMode {
		REPEAT_ALL,
		REPEAT_ONE
	}

	/**
	 * INIT comes from initMediaPlayer or resetFromError, and LOADING from playSong. PLAYING comes
	 * from onPrepared or start, PAUSE from pause, and STOP from stop. COMPLETE comes only from
	 * REPEAT_ALL on an empty list. ERROR comes from a setDataSource failure or onError.
	 */
	public enum PlayerState {
		INIT,
		LOADING,
		PLAYING,
		PAUSE,
		STOP,
		COMPLETE,
		ERROR
	}

	/**
	 * Gives bound clients in the same process the service instance for direct method calls.
	 */
	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	/**
	 * The headset preference is read on each broadcast. State 0 (unplugged) pauses without a fade,
	 * state 1 (plugged) resumes with a fade, and a missing extra (-1) is ignored.
	 */
	public class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			AppPreferences settings = AppPreferences.getInstance(context);
			boolean isAuto = settings.isHeadSetAuto();

			if (!isAuto)
				return;

			if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
				switch (intent.getIntExtra("state", -1)) {
					case 0:
						pause(false);
						break;
					case 1:
						start(true);
						break;
					default:
						break;
				}
			}
		}
	}

	//--- check equal songlist
	public boolean isSameList(Song[] songs) {
		// Lists match when they have the same length and the same audio URLs in the same order,
		// ignoring case.
		if (songList == null || songs == null || songList.size() != songs.length) {
			return false;
		}
		for (int i = 0; i < songList.size(); i++) {
			if (!songList.get(i).getAudioUrl().equalsIgnoreCase(songs[i].getAudioUrl())) {
				return false;
			}
		}
		return true;
	}

	//--- check equal songlist item
	public boolean isCurrentSong(Song song) {
		// Compares by audio URL ignoring case, so the same episode in a different Song object
		// still counts as current.
		if (songList == null || currentIndex >= songList.size() || song == null)
			return false;
		String currentUrl = songList.get(currentIndex).getAudioUrl();
		String newUrl = song.getAudioUrl();
		return currentUrl.equalsIgnoreCase(newUrl);
	}

}
