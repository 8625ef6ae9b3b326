/*
 * Plays short sound effects from raw resources, optionally with a vibration, and reads package
 * version codes. Effects use DeviceInfo's stored context, so DeviceInfo.init must run first.
 */
package com.elvator.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import com.elvator.lockscreen.R;

public class AppSettings {
	public enum EffectType {
		EFFECT_TYPE_UNLOCK(R.raw.effect_unlock),
		EFFECT_TYPE_LINE_SWITCH(R.raw.effect_line_switch),
		EFFECT_TYPE_TB_COMPLETE(R.raw.effect_tb_complete),
		EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK(R.raw.effect_click),
		EFFECT_TYPE_PAGE_SWITCH(R.raw.effect_page_switch);

		final int sound;

		EffectType(int sound) {
			this.sound = sound;
		}
	}

	/** The installed version code of the package, -1 when it is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static void playEffect(EffectType type) {
		playEffect(type, false);
	}

	/** Plays the effect's short sound; with vibrate, the phone buzzes as well. */
	public static void playEffect(EffectType type, boolean vibrate) {
		// create returns null when the resource can't be prepared; then no sound plays, but the
		// vibration still happens.
		MediaPlayer player = MediaPlayer.create(DeviceInfo.context, type.sound);
		if (player != null) {
			// Each player frees itself when its sound ends, so overlapping effects each get their
			// own player.
			player.setOnCompletionListener(MediaPlayer::release);
			player.start();
		}
		if (vibrate) {
			DeviceInfo.vibrate(DeviceInfo.context);
		}
	}
}
