/*
 * Shows a music-control item only while the system setting DMMusicPlaying equals 1, and opens a
 * music player on click. A ContentObserver registered in the constructor refreshes the lock screen
 * whenever that setting changes, and dispose() unregisters it. StoragePaths.isBookPlayerDevice()
 * picks which of two packages isMusicInstalled checks and which one the click launches. When the
 * package is missing or the launch fails, a message is spoken, the flag is reset to 0 (which hides
 * the item) and the lock screen is refreshed.
 */
package com.elvator.lockscreen.entity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import app.device.StoragePaths;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

public class MusicControllerEntity extends Entity {
	/**
	 * Created as a field, so its Handler binds to the looper of the constructing thread, and
	 * onChange runs there.
	 */
	MusicStateObserver observer = new MusicStateObserver();
	protected String speakingText;
	
	public MusicControllerEntity() {
		super();
		displayText = "音乐控制";
		speakingText = displayText;
		context.getContentResolver().registerContentObserver(Settings.System.getUriFor("DMMusicPlaying"), true, observer);
	}

	@Override
	public void OnItemClicked(Context context) {
		SpeechHelper.getInstance().stopSpeaking(true);
		if(isMusicInstalled()) {
			if (!StoragePaths.isBookPlayerDevice()){
				try {
					ComponentName musicName = new ComponentName("com.elvator.music", "com.elvator.music.MusicPlayUI");
					Intent intent = new Intent(); 
					intent.setComponent(musicName);
					intent.putExtra("MusicPathName", "cmd_music_view");
					
					startActivityNoResultBackFromEntry(intent);
					// Returning on success skips the flag reset and refresh below, so only
					// failures fall through to them.
					return;
				}catch (ActivityNotFoundException e) {
					// The package is present but this activity is missing, so the user hears a
					// prompt to install the newest version. Other exceptions are only printed.
					SpeechHelper.getInstance().speak("您尚未安装最新版星光音乐, 请从星光市场上免费下载安装");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					// The book-player device uses a different package but the same activity class
					// name and extra.
					ComponentName musicName = new ComponentName("com.elvator.musicbook", "com.elvator.music.MusicPlayUI");
					Intent intent = new Intent(); 
					intent.setComponent(musicName);
					intent.putExtra("MusicPathName", "cmd_music_view");
					
					startActivityNoResultBackFromEntry(intent);
					return;
				}catch (ActivityNotFoundException e) {
					SpeechHelper.getInstance().speak("您尚未安装最新版听书机, 请从星光市场上免费下载安装");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			if (!StoragePaths.isBookPlayerDevice())
				SpeechHelper.getInstance().speak("您尚未安装星光音乐, 请从星光市场上免费下载安装");
			else 
				SpeechHelper.getInstance().speak("您尚未安装听书机, 请从星光市场上免费下载安装");
		}

		try {
			// Clearing the flag hides the item through isVisiable. A failed write, such as a
			// SecurityException when settings cannot be written, is ignored.
			Settings.System.putInt(context
					.getContentResolver(), "DMMusicPlaying", 0);
		} catch (Exception e) {
			// ignore
		}
		refreshLockScreen("星光音乐出现问题");
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_dmmusic;
	}

	@Override
	public void dispose() {
		context.getContentResolver().unregisterContentObserver(observer);
		super.dispose();
	}
	
	@Override
	public boolean isVisiable() {
		boolean isVisiable = super.isVisiable();
		// The value defaults to 0 when the setting is absent, so the item stays hidden until
		// something writes 1.
		int musicPlayingFlag = Settings.System.getInt( context.getContentResolver(), "DMMusicPlaying", 0 );
		return (isVisiable&&(musicPlayingFlag==1));
	}
	
	boolean isMusicInstalled(){
		if (!StoragePaths.isBookPlayerDevice()){
			ApplicationInfo packInfo;
			try {
				// GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept,
				// so those count as installed here.
				packInfo = context.getPackageManager().getApplicationInfo("com.elvator.music", PackageManager.GET_UNINSTALLED_PACKAGES);

			} catch (PackageManager.NameNotFoundException e) {
				packInfo = null;
			}
			return packInfo != null;
		}
		else{
			ApplicationInfo packInfo;
			try {
				packInfo = context.getPackageManager().getApplicationInfo("com.elvator.musicbook", PackageManager.GET_UNINSTALLED_PACKAGES);

			} catch (PackageManager.NameNotFoundException e) {
				packInfo = null;
			}
			return packInfo != null;
		}
	}
	
	class MusicStateObserver extends ContentObserver {
		public MusicStateObserver() {
			super(new Handler());
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			// The observer only triggers a refresh. Visibility itself is read again from the
			// setting by isVisiable.
			refreshLockScreen("星光音乐状态变化");
		}
	}
}
