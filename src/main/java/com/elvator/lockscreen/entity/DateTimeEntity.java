/*
 * Lock-screen date entry that keeps its shown and spoken date current by polling on the shared
 * background handler. start posts a task that rebuilds the spoken text every six seconds and
 * refreshes the lock screen only when that text changes. stop sets a flag and removes pending
 * posts under the same lock the task uses, which ends the loop.
 */
package com.elvator.lockscreen.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

/** 日期  */
public class DateTimeEntity extends Entity {
    {
        displayText = "日期：" + DeviceInfo.getDateText() + " " + DeviceInfo.getDayText(context, false, false);
        speakingText = DeviceInfo.getDayText(context, false, true) + DeviceInfo.getExtraText();
    }

    private static final long INTERVAL = 6000;

    /**
     * Set by the initializer above; this declaration has no initializer, so it does not reset that
     * value.
     */
    protected String speakingText;

    private boolean stopped = false;
    private String lastSpeakingText = "";

    Runnable task = new Runnable() {
        public void run() {
            DateTimeEntity.this.speakingText = DeviceInfo.getDayText(context, false, true) + DeviceInfo.getExtraText();
            // The display text is rebuilt only on a change, so an unchanged date causes no
            // lock-screen refresh.
            if (!DateTimeEntity.this.speakingText.equals(DateTimeEntity.this.lastSpeakingText)) {
                DateTimeEntity.this.displayText = "日期：" + DeviceInfo.getDateText() + " " + DeviceInfo.getDayText(context, false, false);
                refreshLockScreen("日期周期更新");
                lastSpeakingText = DateTimeEntity.this.speakingText;
            }
            // Here this is the Runnable itself, the same object stop locks on. A run either
            // reposts before stop removes it, or it sees stopped and does not repost.
            synchronized (this) {
                if (!DateTimeEntity.this.stopped) {
                    // Removing first leaves exactly one pending copy of the task after each run,
                    // even if start posted it again.
                    htHandler.removeCallbacks(task);
                    htHandler.postDelayed(task, INTERVAL);
                }
            }
        }
    };

    /**
     * 日期
     */
    public DateTimeEntity() {
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_calender;
    }

    @Override
    public void OnItemClicked(Context context) {
        try {
            ComponentName name = new ComponentName("com.elvator.calendar", "com.elvator.calendar.view.MainActivity");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(name);
            startActivityFromEntry(intent);
        } catch (Exception e) {
            e.printStackTrace();
            SpeechHelper.getInstance().speak("您还没有安装点明万年历,请从点明市场上免费下载安装");
        }
    }

    @Override
    public String getSpeakString() {
        return speakingText;
    }

    @Override
    public void start() {
        super.start();
        stopped = false;
        // Requires setHt to have been called, since htHandler is created there.
        htHandler.post(task);
    }

    @Override
    public void stop() {
        synchronized (task) {
            stopped = true;
            if (htHandler != null) {
                htHandler.removeCallbacks(task);
            }
        }
        super.stop();
    }

    @Override
    public void dispose() {
        stop();
        super.dispose();
    }

}
