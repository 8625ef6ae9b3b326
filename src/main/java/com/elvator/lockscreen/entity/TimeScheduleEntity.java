/*
 * Shows the first due schedule as a reminder entry, using a static list shared with subclasses.
 * When the list is null, isVisiable loads it on a background thread and refreshes the lock view if
 * any schedule is due. Later calls reload the list on the calling thread. A click opens
 * ClockOptionActivity when there are more than two schedules, and otherwise opens the chosen
 * schedule by id in another package.
 */
package com.elvator.lockscreen.entity;

import android.content.Context;
import android.content.Intent;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LockScreenService;
import com.elvator.lockscreen.R;
import com.elvator.lockscreen.feature.ClockOptionActivity;
import com.elvator.lockscreen.feature.ClockScheduleHelper;
import com.elvator.lockscreen.feature.ScheduleItem;

import java.util.List;

public class TimeScheduleEntity extends Entity {
	/**
	 * Static, so every instance shares it, including TimeSchedule1Entity, which reads index 1.
	 */
	protected static List<ScheduleItem> timeSchedules;
	protected ScheduleItem timeSchedule;

	/**
	 * Stops a second loader thread from starting while one is running; the thread clears it when
	 * done.
	 */
	private static boolean gotTimeSchedules = false;

	public TimeScheduleEntity() {
		displayText = "日程提醒";
	}

	@Override
	public void OnItemClicked(Context lockScreenContext) {
		// With one or two schedules, the click opens the schedule chosen by isVisiable. A failed
		// launch speaks a prompt to install the clock app.
		if(getTimeScheduleSize() > 2) {
			ClockOptionActivity.launch(lockScreenContext, false);
		}else {
			try {
				Intent intent = new Intent();
				intent.setClassName("com.elvator.phoneapp", "com.elvator.clock.TimeSchedulesActivity");
				intent.putExtra("id", timeSchedule.getScheduleId());
				startActivityFromEntry(intent);
			}catch (Exception e) {
				SpeechHelper.getInstance().speak("您尚未安装晨光时钟, 请从晨光市场上免费下载安装");
			}
		}
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_calender;
	}

	@Override
	public String getSpeakString() {
		int size = getTimeScheduleSize();
		// Appends an expand prompt only when more than two schedules exist.
		return displayText + (size > 2 ? "[p500]点击展开" : "");
	}

	protected int getTimeScheduleSize() {
		return timeSchedules != null ? timeSchedules.size() : 0;
	}

	@Override
	public boolean isVisiable() {
		if (timeSchedules == null) {
			if (!gotTimeSchedules) {
				gotTimeSchedules = true;
				(new Thread() {
					public void run() {
						timeSchedules = ClockScheduleHelper.getDueSchedules(context);
						// The refresh is posted only when schedules were found. The isVisiable
						// call that started the thread has already returned false, because the
						// list was still null then.
						if (getTimeScheduleSize() >= 1) {
							htHandler.post(() -> {
								try {
									LockScreenService.refreshLockView();
								} catch (Exception e) {
									e.printStackTrace();
								}
							});
						}
						gotTimeSchedules = false;
					}
				}).start();
			}
		}
		else {
			// Once the list exists, each visibility check reloads it on the calling thread.
			timeSchedules = ClockScheduleHelper.getDueSchedules(context);			
		}
		
		int size = getTimeScheduleSize(); 
		if(size >= 1) {
			timeSchedule = timeSchedules.get(0);
			displayText = "日程提醒：" + timeSchedule.getSpeakString();
		}
		
		return size >= 1;
	}
}
