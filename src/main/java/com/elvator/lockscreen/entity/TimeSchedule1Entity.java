/*
 * Shows the second due schedule (index 1) from TimeScheduleEntity's shared static list as its own
 * reminder slot.
 */
package com.elvator.lockscreen.entity;

public class TimeSchedule1Entity extends TimeScheduleEntity {
	public TimeSchedule1Entity() {
		displayText = "日程提醒";
	}

	@Override
	public boolean isVisiable() {
		int size = getTimeScheduleSize();
		if(size > 1) {
			timeSchedule = timeSchedules.get(1);
			displayText = "日程提醒：" + timeSchedule.getSpeakString();
		}
		
		// Visible only with exactly two schedules; with three, the label is updated but hidden.
		return size == 2;
	}

	@Override
	public String getSpeakString() {
		return displayText;
	}
}
