/*
 * Arms a motion alarm. start registers a MotionSensorListener on the default accelerometer and
 * holds a partial wake lock so readings continue with the screen off. When motion is reported, the
 * default alarm sound loops at full music volume, sensing is torn down and the lock-screen
 * activity is asked for a password. stopAlarm puts back the earlier music volume. A NotifyHappened
 * preference records whether an alarm is sounding, so isAlarming answers from preferences rather
 * than from the player.
 */
package com.elvator.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;

public class MoveWarningController implements
		MotionSensorListener.MotionCallback {
	private final SensorManager sensorManager;
	MotionSensorListener sensorListener;
	private final Context context;
	/**
	 * Holds the music volume that startAlarm reads before raising it to the maximum; stopAlarm
	 * sets it back.
	 */
	int savedVolume = 2;
	private MediaPlayer player;
    private final AudioManager audioManager;
    private final WakeLock wakeLock;

	public MoveWarningController(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		this.sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);
		this.sensorListener = null;
		this.player = null;
		
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);  
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | 
    	        PowerManager.ON_AFTER_RELEASE, "MoveWarning");
	}

	@Override
	public void onMotion() {
		startAlarm();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorListener = null;
		}
		// Sensing is already unregistered at this point, so start must be called again to re-arm.
		LockScreenHiddenActivity.getInstance().promptPassword(5);
	}

	public void stopAlarm() {
		// Acts only when a player exists, so with no alarm sounding, the volume and the flag stay
		// as they are.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
				player.setLooping(false);
			}
			player.release();
			player = null;
			audioManager
					.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			Editor editor = prefs.edit();
			editor.putBoolean("NotifyHappened", false);
			editor.commit();
		}
	}
	
	public boolean isAlarming() {
		return prefs.getBoolean("NotifyHappened", false);
	}

	public void startAlarm() {
		// Releasing any earlier player first also puts back the volume from before that alarm, so
		// savedVolume below reads that level and not the maximum the earlier alarm set.
		stopAlarm();
		savedVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
				0);
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		player = MediaPlayer.create(context, alert);
		player.setVolume(1.0f, 1.0f);
		player.start();
		player.setLooping(true);
		Editor editor = prefs.edit();
		editor.putBoolean("NotifyHappened", true);
		editor.commit();
	}
	
	public boolean start() {
		// A second start while already armed registers nothing and returns false.
		if (sensorListener == null) {
			sensorListener = new MotionSensorListener(this);
			boolean acquiredSensor = sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// The wake lock is taken only if registration succeeded, so a failed start leaves no
			// lock held.
			if (acquiredSensor) {
				wakeLock.acquire();
			}
			return acquiredSensor;
		}
		return false;
	}

	public void stop() {
		// Each step checks its own state first, so stop also works when nothing is armed.
		stopAlarm();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorListener = null;
		}
	}
	
	/**
	 * The default shared preferences, set in the constructor; they hold the NotifyHappened flag.
	 */
	protected final SharedPreferences prefs;
}
