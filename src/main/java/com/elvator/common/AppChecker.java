package com.elvator.common;

import android.content.Context;
import android.content.Intent;

public class AppChecker {
	/** True when the toolbox's book reader can be started. */
	public static boolean isBookAvailable(Context context) {
		Intent intent = new Intent().setClassName("com.elvator.toolbox", "com.elvator.book.BookContentRead");
		return intent.resolveActivity(context.getPackageManager()) != null;
	}
}
