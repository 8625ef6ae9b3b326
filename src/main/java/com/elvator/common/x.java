package com.elvator.common;

import android.app.Activity;
import android.widget.Toast;

public class x {
	/** Shows a short message. */
	public static void a(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
