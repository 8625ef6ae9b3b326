/*
 * Offers a lock-screen item that kills background processes not on a name whitelist, then speaks
 * how many processes went away and how much memory became available. A click only posts task to
 * htHandler. freeMem reads the ActivityManager memory info and the running-process list before and
 * after the kills, and the two differences make up the spoken message. The item is hidden on SDK
 * levels above 20.
 */
package com.elvator.lockscreen.entity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MemCleanEntity extends Entity {

	/**
	 * freeMem skips process names listed here. Only the keys matter, because lookups use
	 * containsKey and every value is true.
	 */
	@SuppressWarnings("serial")
	static final HashMap<String, Boolean> WHITE_LIST = new HashMap<String, Boolean>(){{
		put("com.elvator.phonepackage", true);
		put("com.elvator.qq", true);
		put("com.elvator.phoneapp", true);
		put("com.elvator.browser", true);
		put("com.elvator.book", true);
		put("com.elvator.music", true);
		put("com.elvator.desktop", true);
		put("com.elvator.musicbook", true);
	}};

	public MemCleanEntity() {
		super();
		displayText = context.getString(R.string.elvator_clean_memeory);
	}

	/**
	 * Both thresholds are strict, so 1024 bytes stays in bytes and exactly 1048576 bytes prints as
	 * "1024.0 K". For example, 3145728 gives "3.0 兆" (megabytes) and 2048 gives "2.0 K".
	 */
	private String convertHumanReadable(long size) {
		if (size > 1024 * 1024) {
			return String.format(Locale.getDefault(), "%.1f 兆", size / 1024f / 1024f);
		} else if (size > 1024){
			return String.format(Locale.getDefault(), "%.1f K", size / 1024f);
		} else {
			return String.valueOf(size) + " 字节";
		}
	}

	@Override
	public void OnItemClicked(Context context) {
		htHandler.post(task);
	}

	Runnable task = new Runnable() {

		@Override
		public void run() {
			freeMem();
		}
	};

	protected void freeMem() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);

		long oldAvail = info.availMem;

		List<ActivityManager.RunningAppProcessInfo> pis = am.getRunningAppProcesses();
		int oldCount = 0;
		if (pis != null) {
			oldCount = pis.size();
		}

		if (pis != null) {
			for (ActivityManager.RunningAppProcessInfo pi : pis) {
				if (!WHITE_LIST.containsKey(pi.processName)) {
					am.killBackgroundProcesses(pi.processName);
				} else {
					DeviceInfo.log("ActivityManager", "忽略 " + pi.processName);
				}
			}
		}

		// The list is re-read after the kills, and the spoken count is oldCount minus newCount. A
		// null list counts as zero processes.
		pis = am.getRunningAppProcesses();
		int newCount = 0;
		if (pis != null) {
			newCount = pis.size();
		}

		am.getMemoryInfo(info);
		// Freed memory is measured only as the rise in availMem between the two readings. A result
		// of zero or less takes the branch that speaks that there was nothing to free.
		long memoryRelease = info.availMem - oldAvail;

		if (memoryRelease <= 0) {
			SpeechHelper.getInstance().speak("没有需要释放的内存");
		} else {
			SpeechHelper.getInstance().speak("成功清理了" + (oldCount - newCount) + "个程序一共释放了"
					+ convertHumanReadable(memoryRelease));
		}
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_appsclean;
	}

	@Override
	public boolean isPasswordProteced() {
		return false;
	}

	// 5.0以上不显示
	@Override
	public boolean isVisiable() {
		if (Build.VERSION.SDK_INT > 20) {
			return false;
		}
		return super.isVisiable();
	}
}
