/*
 * Lock-screen entry for the countdown feature. On click it either opens the clock options or asks
 * the phone app to bring back a running countdown, and its spoken text appends the current
 * countdown status.
 */
package com.elvator.lockscreen.entity;

import android.content.Context;
import android.content.Intent;

import com.elvator.common.AppSettings;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;
import com.elvator.lockscreen.feature.ClockOptionActivity;
import com.elvator.lockscreen.feature.ClockScheduleHelper;

/**
 * 时钟控制入口
 */
public class ClockControllerEntity extends Entity {
    {
        displayText = context.getString(R.string.timekeeping_controller);
    }

    public ClockControllerEntity() {
    }

    @Override
    public void OnItemClicked(Context context) {
        // Below version 7046 of the phone app nothing is launched and an update prompt is spoken
        // instead.
        if (AppSettings.getVersionCode(context, "com.elvator.phoneapp") >= 7046) {
            if (!ClockScheduleHelper.hasCountdownStatus(context)) {
                ClockOptionActivity.launch(context, true);
                return;
            }
            // A countdown already exists, so a broadcast limited by setPackage to the phone app
            // restores it instead of opening options.
            Intent intent = new Intent("com.elvator.action.revertcounterfromlocscreen");
            intent.setPackage("com.elvator.phoneapp");
            context.sendBroadcast(intent);
            return;
        }

        SpeechHelper.getInstance().speak("请安装新版点明安卓后再试");
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_countdown;
    }

    @Override
    public boolean isPasswordProteced() {
        return false;
    }

    @Override
    public String getSpeakString() {
        return context.getString(R.string.timekeeping_controller) + ","
                + ClockScheduleHelper.getCountdownStatus(context);
    }
}
