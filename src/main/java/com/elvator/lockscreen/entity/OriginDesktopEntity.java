package com.elvator.lockscreen.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

/**
 * 手机原生桌面
 */
public class OriginDesktopEntity extends Entity {
	{
		displayText = context.getString(R.string.native_desktop);
	}

	public OriginDesktopEntity() {
	}

	@Override
	public void OnItemClicked(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(intent, 0)) {
			String pkg = ri.activityInfo.packageName;
			if (!pkg.startsWith("com.elvator.")) {
				intent.setComponent(new ComponentName(pkg, ri.activityInfo.name));
				startActivityNoResultBackFromEntry(intent);
				return;
			}
		}
		SpeechHelper.getInstance().speak("没有找到手机原生桌面");
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_desktop;
	}
}
