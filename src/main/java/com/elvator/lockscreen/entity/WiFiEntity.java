package com.elvator.lockscreen.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elvator.lockscreen.LockScreenService;
import com.elvator.lockscreen.R;

/**
 * 无线网络状态
 */
public class WiFiEntity extends Entity {
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update();
			refreshLockScreen("无线网络变化");
		}
	};

	public WiFiEntity() {
		update();
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		LockScreenService.getInstance().registerReceiver(receiver, filter);
	}

	private void update() {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String state = "已关闭";
		if (wm.isWifiEnabled()) {
			WifiInfo info = wm.getConnectionInfo();
			state = "未连接";
			if (info != null && info.getNetworkId() != -1) {
				String ssid = info.getSSID().replace("\"", "");
				state = "已连接" + (WifiManager.UNKNOWN_SSID.equals(ssid) ? "" : " " + ssid);
			}
		}
		displayText = context.getString(R.string.listwifi) + "：" + state;
	}

	@Override
	public void dispose() {
		try {
			LockScreenService.getInstance().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {}
		super.dispose();
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_wifi;
	}

	@Override
	public boolean isClickable() {
		return false;
	}
}
