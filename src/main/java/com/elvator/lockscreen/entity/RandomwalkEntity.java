/*
 * Serves as the on/off switch for periodic location reporting through LocationReporter. A click
 * needs a live LockScreenHiddenActivity to host the permission request and dialog. If the activity
 * is absent or finished, it is launched with extras instead and nothing is toggled here. Once
 * location permission is granted, the reporter is toggled, the label is rebuilt from the new
 * state, the lock screen is refreshed and the label is spoken. The constructor, start and stop all
 * rebuild the label the same way.
 */
package com.elvator.lockscreen.entity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import app.location.LocationReporter;
import app.ui.dialog.ConfirmDialog;
import app.permission.core.request.PermissionRequest;
import app.permission.core.PermissionCallback;
import app.permission.core.PermissionResult;
import app.permission.core.Permissions;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LaunchHelper;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.R;
import com.elvator.lockscreen.RandomWalkSettings;

public class RandomwalkEntity extends Entity {
	public RandomwalkEntity() {
		setDisplayText();
	}

	private void setDisplayText() {
		displayText = context.getString(R.string.randomwalk)
				+ (LocationReporter.getInstance(context).isEnabled() ? "：开" : "：关");
	}

	@Override
	public void OnItemClicked(Context lockScreenContext) {
		final LockScreenHiddenActivity targetActivity = LockScreenHiddenActivity.getInstance();
		// A null or finished activity cannot show the permission prompt or the dialog, so the lock
		// screen is relaunched instead.
		if (targetActivity == null || targetActivity.finished) 
		{
			Intent intent = new Intent(lockScreenContext, LockScreenHiddenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("fromService", true);
			// Only the activity can act on the "startRandomwalk" flag passed here, because this
			// path changes no state.
			intent.putExtra("startRandomwalk", true);
			LaunchHelper.launchLockScreen(lockScreenContext, intent);
		} else 
		{
			PermissionRequest permission = Permissions.with(targetActivity);
			permission.permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
			// Request code 110 identifies this location permission request in the activity's
			// results.
			permission.request(110, new PermissionCallback() {
				
				@Override
				public void onGranted() {
					// The toggle comes first, so setDisplayText reads the new state and the spoken
					// text matches the switch.
					LocationReporter.getInstance(lockScreenContext).toggleEnabled();
					setDisplayText();
					refreshLockScreen("随意走开关");
					SpeechHelper.getInstance().speak(displayText);
				}
				
				@Override
				public void onDenied(PermissionResult mRet) {
					// On denial, the user is offered a shortcut to this app's settings page, which
					// opens only if they confirm.
					ConfirmDialog.showCustom(targetActivity, "检测到未正确配置定位权限。您需要从权限管理中选择定位权限并允许。", "去设置", new ConfirmDialog.FinishListener() {
						
						@Override
						public void onResult(boolean confirmed) {
							if (confirmed) {
								DeviceInfo.openAppSettings(targetActivity);
							}
						}
					});
				}
			});
		}
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_walkaround;
	}
	
	@Override
	protected String getDescription() {
		return null;
	}
	
	@Override
	public String getSpeakString() {
		// The interval comes from RandomWalkSettings in seconds, so a value of 30 gives the item
		// name, a comma, then "开启后每隔30秒播报位置信息，需打开网络".
		String explain = "开启后每隔"+RandomWalkSettings.getRandomWalkTime(context)+"秒播报位置信息，需打开网络";
		return getItem()+"，"+explain;
	}

	@Override
	public boolean isSelected() {
		return LocationReporter.getInstance(context).isEnabled();
	}

	@Override
	public boolean isSwitchOnOff() {
		return true;
	}

	@Override
	public void start() {
		super.start();
		setDisplayText();
	}

	@Override
	public void stop() {
		super.stop();
		setDisplayText();
	}
}
