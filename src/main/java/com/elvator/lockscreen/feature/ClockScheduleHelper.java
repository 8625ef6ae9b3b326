/*
 * Reads clock state shared by the phone app. It turns stored count-down or count-up values into a
 * spoken status line. It also queries the schedules content provider for unfinished entries whose
 * reminder time has come. Both results feed the lock-screen clock screens.
 */
package com.elvator.lockscreen.feature;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.SpeechHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClockScheduleHelper {

    private static final Uri SCHEDULES_URI = Uri.parse("content://com.elvator.phoneapp.clock/schedules");

    /**
     * Truncates to whole seconds and drops leading zero units: 3725000 ms gives 3725 s, so
     * "1小时2分5秒"; 65000 ms gives "1分5秒"; under 1000 ms gives "0秒".
     */
    private static String formatDuration(long ms) {
        int seconds = (int)(ms / 1000);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        Locale locale = Locale.getDefault();
        if (hours > 0) {
            return String.format(locale, "%d小时%d分%d秒", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format(locale, "%d分%d秒", minutes, seconds);
        } else {
            return String.format(locale, "%d秒", seconds);
        }
    }

    /**
     * Count-down wins; count-up is checked only when the count-down value is absent, malformed or
     * has no time left. A running count-down "60000,T,1" read 20 s after T leaves 40000 ms, giving
     * "倒计时[n2]40秒"; when paused the stored value is used as is and ",已暂停" is appended. A value
     * with fewer than three fields or non-numeric parts is caught and skipped. Returns an empty
     * string when neither timer applies.
     */
    public static String getCountdownStatus(Context context) {

        // Stored as "milliseconds,timestamp,running(1/0)"
        String countdown = SpeechHelper.getInstance().getString("com.elvator.revertcount", null);
        if (!TextUtils.isEmpty(countdown)) {
            String[] s = countdown.split(",");
            try {
                long timeRemaining = Long.parseLong(s[0]);
                long timestamp = Long.parseLong(s[1]);
                boolean isRunning = Integer.parseInt(s[2]) == 1;
                if (isRunning) {
                    long now = System.currentTimeMillis();
                    timeRemaining -= (now - timestamp);
                }
                if (timeRemaining > 0) {
                    String status = formatDuration(timeRemaining);
                    if (status != null) { return "倒计时[n2]" + status + (isRunning ? "" : ",已暂停"); }
                }
            } catch (Exception e) {
            }
        }

        // Count-up adds, rather than subtracts, the time since the stored timestamp when running.
        String countup = SpeechHelper.getInstance().getString("com.elvator.timekeeper", null);
        if (!TextUtils.isEmpty(countup)) {
            String[] s = countup.split(",");
            try {
                long timeElapsed = Long.parseLong(s[0]);
                long timestamp = Long.parseLong(s[1]);
                boolean isRunning = Integer.parseInt(s[2]) == 1;
                if (isRunning) {
                    long now = System.currentTimeMillis();
                    timeElapsed += (now - timestamp);
                }
                if (timeElapsed > 0) {
                    String status = formatDuration(timeElapsed);
                    if (status != null) { return "正计时[n2]" + status + (isRunning ? "" : ",已暂停"); }
                }
            } catch (Exception e) {
            }
        }

        return "";
    }

    /**
     * True for an active count-up as well as a count-down, since both come from the same status
     * text.
     */
    public static boolean hasCountdownStatus(Context context) {
        return !TextUtils.isEmpty(getCountdownStatus(context));
    }

    /**
     * Column indexes follow the projection order, and cols resets to 0 after each row. The stored
     * type is used as an index into RepeatType.values(), so 0, 1 and 2 map to YEAR, MONTH and ONE.
     * An out-of-range type, a failed query or any other exception discards every row read so far.
     * The method returns null, never an empty list, when no schedule is due.
     */
    public static List<ScheduleItem> getDueSchedules(Context ctx) {
        try (Cursor cursor = ctx.getContentResolver().query(SCHEDULES_URI,
                    new String[] { "id", "type", "start_time", "remark", "lunar", "done", "schedule_time", "advence_hours" },
                    "done = 0 or done is null", null, "schedule_time asc")) {
            List<ScheduleItem> result = new ArrayList<>();
            int cols = 0;
            while (cursor.moveToNext()) {
                int schdId = cursor.getInt(cols++);
                ScheduleItem.RepeatType type = ScheduleItem.RepeatType.values()[cursor.getInt(cols++)];
                String startTime = cursor.getString(cols++);
                String remark = cursor.getString(cols++);
                boolean lunar = cursor.getInt(cols++) == 1;
                boolean done = cursor.getInt(cols++) == 1;
                long scheduleTime = cursor.getLong(cols++);
                int advenceHours = cursor.getInt(cols++);
                cols = 0;
                // Only schedules whose reminder time has been reached
                long alarmTime = scheduleTime - advenceHours * 3600 * 1000L;
                if (alarmTime <= System.currentTimeMillis()) {
                    ScheduleItem item = new ScheduleItem(schdId, type.ordinal(), lunar ? 1 : 0 , startTime, remark, done ? 1 : 0, scheduleTime);
                    result.add(item);
                }
            }
            if (!result.isEmpty()) return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
