/*
 * Sets up process-wide state when the app starts. It sets the config file path, loads a sound,
 * creates the AppListDao and runs AppInitializer. It also marks the device as special when the
 * device name matches a fixed list, sets a default location preference on first run, and
 * reschedules background tasks. The static fields are shared with the rest of the app through the
 * getters.
 */
package com.elvator.lockscreen;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import app.boot.core.AppInitializer;

import com.elvator.common.DeviceInfo;
import com.elvator.common.ConfigStore;
import com.elvator.common.TaskScheduler;

public class LockScreenApplication extends Application {  
	public static LockScreenApplication instance;
	private static SoundPool soundPool;
	
	public static AppListDao appListDao;
		
	public static boolean specialDevice = false;
		
	public static AppListDao getAppListDao() {
		return appListDao;
	}
	
	public static boolean isSpecialDevice() {
		return specialDevice;
	}
    @Override  
    public void onCreate() {  
        super.onCreate();  
        instance=this;
        // The config store points to config.data in the app's private files folder.
        ConfigStore.init(getFilesDir().getAbsolutePath() + "/config.data");
        // Plays up to three sounds at once on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		soundPool.load(this, R.raw.ring_ting, 1);
		appListDao=new AppListDao(this);
		AppInitializer.init(this);
		String deviceName = DeviceInfo.getDeviceName();
		// Names must match exactly, and isCustomDevice can also mark the device as special.
		specialDevice = "alps_MY-2016_MY-2016".equals(deviceName) || 
				"alps_DM-2016_DM-2016".equals(deviceName) ||
				"NOAIN_NOAIN X7-C_NOAIN_X7-C".equals(deviceName) ||
				"N11_N11_N11".equals(deviceName) ||
				"Coobe X909_Coobe X909_Coobe X909".equals(deviceName) ||
				"SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(deviceName) ||
				DeviceInfo.isCustomDevice();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs only when neither key has been saved yet, so a choice the user already made is
		// never overwritten; commit writes to disk before continuing.
		if (!prefs.contains("wr_citycode") && !prefs.contains("wr_update_location")) {
			prefs.edit().putBoolean("wr_update_location", true).commit();
		}
		// Runs last, after the config, DAO and initializer are ready.
		TaskScheduler.getInstance().reschedule();
    }  
}
