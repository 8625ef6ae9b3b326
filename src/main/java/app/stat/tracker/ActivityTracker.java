/*
 * Every activity shares one timestamp, so each pause logs the milliseconds since the latest resume
 * of any activity.
 */
package app.stat.tracker;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/** Logs how long each screen stayed in front. */
public class ActivityTracker {
	private static long resumedAt;

	public static void onResume(Activity activity) {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Activity activity) {
		Log.i("ActivityTracker", activity.getClass().getSimpleName() + " " + (SystemClock.elapsedRealtime() - resumedAt) + "ms");
	}
}
