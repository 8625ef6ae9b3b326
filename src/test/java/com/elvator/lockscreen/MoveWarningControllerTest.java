/*
 * Checks MoveWarningController in two cases. Stopping it must release its wake lock. An alarm
 * already flagged in preferences when the lock service starts must stop once the user password is
 * typed on the lock screen's prompt.
 */
package com.elvator.lockscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.elvator.lockscreen.entity.MoveWarningEntity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MoveWarningControllerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void stopReleasesWakeLock() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is registered first so that one exists when start() is asserted to
		// succeed.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MoveWarningController c = new MoveWarningController(app);
		assertTrue(c.start());
		c.stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void alarmRingingBeforeRestartIsStoppedByPassword() {
		// Both flags are written before the service is set up, so it starts with the warning on
		// and a notification already marked as happened.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("isMoveWarningOpen", true).putBoolean("NotifyHappened", true).commit();
		LockScreenView.setUserPassword(app, "1234");
		// Every media source reports 1000 ms and no preparation delay, so any alarm sound can be
		// prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MoveWarningEntity.sInstance = null;
		Robolectric.setupService(LockScreenService.class);
		ActivityController<LockScreenHiddenActivity> lockScreen = Robolectric.buildActivity(
				LockScreenHiddenActivity.class, new Intent().putExtra("fromService", true)).setup();
		LockScreenHiddenActivity lock = lockScreen.get();
		// Eight seconds of main-looper time pass before the prompt is read as the lock screen's
		// next start for result.
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		PasswordInputActivity pia = Robolectric.buildActivity(PasswordInputActivity.class,
				shadowOf(lock).getNextStartedActivityForResult().intent).setup().get();
		PasswordInputActivityTest.type(pia, "1234");
		lockScreen.destroy();
		assertFalse(new MoveWarningController(app).isAlarming());
	}
}
