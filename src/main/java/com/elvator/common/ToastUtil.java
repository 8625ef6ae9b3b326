/*
 * Shows a short toast from any thread by posting it to the activity's UI thread.
 */
package com.elvator.common;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {
	/** Shows a short message. */
	public static void show(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
