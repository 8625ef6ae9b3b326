/*
 * Broadcast receiver and singleton: reschedule sets an inexact repeating RTC alarm that broadcasts
 * back to this class, and onReceive starts a weather update only when WeatherUpdater says it is
 * auto-update time.
 */
package com.elvator.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elvator.weather.WeatherUpdater;

/** Runs the weather auto-update every wr_updatetimespace hours within the update time. */
public class TaskScheduler extends BroadcastReceiver {
	private static final TaskScheduler instance = new TaskScheduler();

	public static TaskScheduler getInstance() {
		return instance;
	}

	public void reschedule() {
		Context c = DeviceInfo.context;
		// Hours come from wr_updatetimespace, default 2, so by default the first alarm fires two
		// hours from now and then repeats every two hours.
		long interval = PreferenceManager.getDefaultSharedPreferences(c).getInt("wr_updatetimespace", 2) * AlarmManager.INTERVAL_HOUR;
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, new Intent(c, TaskScheduler.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + interval, interval, pi);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WeatherUpdater.isAutoUpdateTime(context)) {
			WeatherUpdater.startUpdate(context, null);
		}
	}
}
