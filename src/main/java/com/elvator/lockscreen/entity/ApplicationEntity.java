/*
 * A list entry with a fixed label and icon whose click counts the rows of the app-list DAO and
 * starts either MAppListActivity or LockSetting from the hidden lock-screen activity.
 */
package com.elvator.lockscreen.entity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.elvator.lockscreen.LockScreenApplication;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.LockSetting;
import com.elvator.lockscreen.MAppListActivity;
import com.elvator.lockscreen.R;

public class ApplicationEntity extends Entity {

	public ApplicationEntity() {
		
		displayText = context.getString(R.string.listapp);
	}
	
	@Override
	public void OnItemClicked(Context context) {
		// The cursor is used only for its row count and is closed before any activity is started.
		Cursor c = LockScreenApplication.getAppListDao().queryAll();
		int count = c.getCount();
		c.close();
		
		Intent intent;
		
		// Without any fast apps, open the settings to pick them
		if(count > 0) {			
			intent = new Intent(LockScreenHiddenActivity.getInstance(), MAppListActivity.class);
		} else {			
			intent = new Intent(LockScreenHiddenActivity.getInstance(), LockSetting.class);
			intent.putExtra("fast_apps_setting", true);
		}
		
		startActivityFromEntry(intent);
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_quickapps;
	}
}
