/*
 * Calls WeatherUpdater's static entry points against the local server and a shadowed location.
 * startUpdate reports one WeatherResponse to its callback, isUpdateDue compares the last fetch
 * time with the interval in hours, and isAutoUpdateTime checks the on switch and a daily time
 * window. Tests that need a place combine locatedInNingbo with the NingboGeocoder shadow, so any
 * fix resolves to the same district.
 */
package com.elvator.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.elvator.weather.bean.WeatherResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdaterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * Starts the server and a fresh speech helper, grants fine location and simulates a network
	 * fix, so a last known location exists before an update runs.
	 */
	private void locatedInNingbo() throws Exception {
		StandIn.serve();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setTime(1);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	@Test
	@Config(shadows = CitySelectActivityTest.NingboGeocoder.class)
	public void locatedUpdateStoresTheCityAndKeepsTheCacheOnRefusal() throws Exception {
		locatedInNingbo();
		// Seeding the cache with old shows that a refused fetch leaves it in place: the callback
		// gets code 201, yet the located city code is still stored.
		prefs.edit().putBoolean("wr_update_location", true).putString("wr_last_fetch_cache", "old").commit();
		List<WeatherResponse> got = new ArrayList<WeatherResponse>();
		WeatherUpdater.startUpdate(context, got::add);
		StandIn.await(() -> !got.isEmpty());
		assertEquals("101210411", prefs.getString("wr_citycode", null));
		assertEquals(201, got.get(0).getCode());
		assertEquals("old", prefs.getString("wr_last_fetch_cache", null));
	}

	@Test
	public void updateWithoutACityTellsTheCallerSo() throws Exception {
		List<WeatherResponse> got = new ArrayList<WeatherResponse>();
		// In fresh preferences with no city code stored, the callback still fires, with code 1001.
		WeatherUpdater.startUpdate(context, got::add);
		StandIn.await(() -> !got.isEmpty());
		assertEquals(1001, got.get(0).getCode());
	}

	@Test
	@Config(shadows = CitySelectActivityTest.NingboGeocoder.class)
	public void autoUpdateAlarmIsArmedAtStartAndRunsAnUpdate() throws Exception {
		// Read before any setup, so the alarm was already scheduled when the application started,
		// at the default interval of 2 hours.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		locatedInNingbo();
		// Sets the window to the current hour, minutes 0 to 59, so the update fired by the alarm's
		// PendingIntent falls inside it.
		window(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		alarm.operation.send();
		StandIn.await(() -> prefs.contains("wr_citycode"));
		assertEquals("101210411", prefs.getString("wr_citycode", null));
	}

	@Test
	public void updateIsDueOnceTheIntervalHasPassed() {
		// With a 3-hour interval, a fetch 2 hours ago is not due and one exactly 3 hours ago is,
		// so reaching the interval counts as due.
		long hour = 3600000L;
		prefs.edit().putInt("wr_updatetimespace", 3).putLong("wr_last_fetch_timestamp", System.currentTimeMillis() - 2 * hour).commit();
		assertFalse(WeatherUpdater.isUpdateDue(context));
		prefs.edit().putLong("wr_last_fetch_timestamp", System.currentTimeMillis() - 3 * hour).commit();
		assertTrue(WeatherUpdater.isUpdateDue(context));
	}

	private void window(int hour) {
		// Opens and closes the window within a single hour: hour:00 to hour:59.
		prefs.edit().putInt("wr_update_hour_start", hour).putInt("wr_update_minutes_start", 0)
				.putInt("wr_update_hour_end", hour).putInt("wr_update_minutes_end", 59).commit();
	}

	@Test
	public void autoUpdateTimeIsInsideTheWindowWhileSwitchedOn() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		window(hour);
		assertTrue(WeatherUpdater.isAutoUpdateTime(context));
		prefs.edit().putInt("wr_autoupdate", 0).commit();
		assertFalse(WeatherUpdater.isAutoUpdateTime(context));
		prefs.edit().putInt("wr_autoupdate", 1).commit();
		// (hour + 1) % 24 takes 23 to 0, so the window is always the next hour and never contains
		// the current time.
		window((hour + 1) % 24);
		assertFalse(WeatherUpdater.isAutoUpdateTime(context));
	}
}
