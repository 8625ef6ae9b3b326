/*
 * Shows battery state as a lock-screen entry. A receiver for battery-changed broadcasts builds a
 * BatteryStatus, and a one-second debounced task compares it with the last shown status, then
 * updates the display and speech texts and refreshes the lock screen. The constructor registers
 * the receiver on the LockScreenService instance, and dispose removes it.
 */
package com.elvator.lockscreen.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.elvator.common.AppSettings;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LockScreenApplication;
import com.elvator.lockscreen.LockScreenService;
import com.elvator.lockscreen.R;

public class BatteryEntity extends Entity {
	private static class BatteryStatus {
		final boolean present;
		final int scale;
		final int level;
		final int status;

		public BatteryStatus(boolean present, int scale, int level, int status) {
			this.present = present;
			this.scale = scale;
			this.level = level;
			// For example, CHARGING with a raw level of 100 is stored as FULL, so getDescription
			// then reports completion.
			this.status = (BatteryManager.BATTERY_STATUS_CHARGING == status
							&& (level >= 100))? BatteryManager.BATTERY_STATUS_FULL : status;
		}

		// Spells a number in Chinese numerals for speech
		private static String toChineseNumber(int i) {
			if(i == 100) {
				return "一百";
			}
			// This is the tens form for 11 to 99. 35 gives the character at index 3, then the tens
			// character, then the one at index 5. 15 drops the leading digit because 15 / 10 is
			// below 2, and 40 drops the trailing one because 40 % 10 is 0.
			if(i > 10 && i < 100) {
				return (i / 10 < 2 ? "" : "零一二三四五六七八九十".charAt(i / 10)) + "十" + (i % 10 == 0 ? "" : "零一二三四五六七八九十".charAt(i % 10));
			} else if(i >= 0 && i <= 10) {
				return String.valueOf("零一二三四五六七八九十".charAt(i));
			} else {
				return String.valueOf(i);
			}
		}

		private static String getStatusName(int status) {
			switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				return "开始充电";
			case BatteryManager.BATTERY_STATUS_FULL:
				return "充电完成";
			default:
				return "停止充电";
			}
		}

		public boolean isPresent() {
			return present;
		}

		private int getBatteryPercent() {
			// In effect this requires level >= 0 and scale > 0, else it returns 0; integer
			// division truncates, e.g. level 1 of scale 3 gives 33.
			return (isPresent() || level >= 0)
					&& (level >= 0 && scale > 0)?
							(level * 100) / scale : 0;
		}

		public int getStatus() {
			return status;
		}

		public String getDescription(boolean isChinese) {
			// Only a missing battery with no level reading gets this text; a present battery with
			// level -1 falls through to 0 percent.
			if(!isPresent() && level < 0) {
				return "电池不存在";
			}

			int percent = getBatteryPercent();


			if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
				return "电量：正在充电，" + (isChinese ? toChineseNumber(percent) : percent);
			} else if(status == BatteryManager.BATTERY_STATUS_FULL) {
				return "电量：充电完成";
			} else {
				// The charge warning is added at a percentage of 15 or below.
				return "电量："
						+ (isChinese ? toChineseNumber(percent) : percent) + (percent <= 15? "，请充电" : "");
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (null == obj)
				return false;
			if (BatteryStatus.class != obj.getClass())
				return false;

			BatteryStatus other = (BatteryStatus) obj;
			// Only level and status take part, so a change in present or scale alone is not seen
			// by the task as a new status.
			if (level != other.level)
				return false;
			if (status != other.status)
				return false;

			return true;
		}

		@Override
		public String toString() {
			return "BatteryStatus [present=" + present + ", scale=" + scale
					+ ", level=" + level + ", status=" + status + "]";
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
		     int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		     int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		     int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		     currentBatteryStatus = new BatteryStatus(present, scale, level, status);

		     // Re-posting with a one-second delay collapses a burst of broadcasts into a single
		     // run of the task, one second after the last broadcast.
		     htHandler.removeCallbacks(task);
		     htHandler.postDelayed(task, 1000);
		}
	};

	private BatteryStatus currentBatteryStatus, lastBatteryStatus;

	Runnable task = new Runnable() {
		@Override
		public void run() {
			if(currentBatteryStatus == null) {
				return;
			}

			int status = currentBatteryStatus.getStatus();

			// Announce charging changes only for older versions of the phone app
			if(lastBatteryStatus != null && lastBatteryStatus.getStatus() != status
					&& status != BatteryManager.BATTERY_STATUS_NOT_CHARGING 
					&& AppSettings.getVersionCode(LockScreenApplication.instance, "com.elvator.phoneapp") < 8833) {
				SpeechHelper.getInstance().speakNow(BatteryStatus.getStatusName(status) + "，" + "电量" + currentBatteryStatus.getBatteryPercent());
			}

			if (lastBatteryStatus == null || !lastBatteryStatus.equals(currentBatteryStatus)) {
				lastBatteryStatus = currentBatteryStatus;
				displayText = currentBatteryStatus.getDescription(false);
				speakText = currentBatteryStatus.getDescription(true);
				refreshLockScreen("电池状态变化");
			}
		}
	};

	public BatteryEntity() {
		displayText = "正在获取电池状态";
		speakText = displayText;

		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the
        // current state at once rather than waiting for the next change.
        LockScreenService.getInstance().registerReceiver(receiver, filter);
	}

	@Override
	public void OnItemClicked(Context context) {
	}
	
	@Override
	public void dispose() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so a repeated dispose is ignored here.
			LockScreenService.getInstance().unregisterReceiver(receiver);
		} catch(IllegalArgumentException e) {}
		
		super.dispose();
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_battery;
	}


	@Override
	public boolean isClickable() {
		return false;
	}
	
	@Override
	public void start() {
		// Runs the task at once; before the first broadcast it returns on the null status, and the
		// placeholder text stays.
		htHandler.post(task);
	}

	private String speakText;
	@Override
	public String getSpeakString() {
		return speakText + "。";
	}
}
