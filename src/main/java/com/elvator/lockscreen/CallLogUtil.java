/*
 * Counts unseen missed calls in the call log; a null cursor or any exception, such as a missing
 * permission, gives 0.
 */
package com.elvator.lockscreen;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public class CallLogUtil {
	/** Missed calls not yet seen (CallLog NEW = 1). */
	public static int getMissedCallCount(Context context) {
		try (Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null)) {
			return c == null ? 0 : c.getCount();
		} catch (Exception e) {
			return 0;
		}
	}
}
