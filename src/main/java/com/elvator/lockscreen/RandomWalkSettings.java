/*
 * Static helpers that read the random-walk time preference and speak text only under a condition.
 */
package com.elvator.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.elvator.common.SpeechHelper;

public class RandomWalkSettings {
	public static int getRandomWalkTime(Context context) {
		SharedPreferences setting=context.getSharedPreferences("randomwalk", Context.MODE_PRIVATE);
		
		// Returns 30 while the key has never been written.
		return setting.getInt("randomwalk_time", 30);
	}
	
	public static void speakIfHeadsetOn(Context context, String text) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Either condition is enough: with the speak-password setting on, text is spoken even
		// without a wired headset.
		if(LockScreenView.getSpeakPwdWhileVerify(context) || audioManager.isWiredHeadsetOn()) {
						
			SpeechHelper.getInstance().speak(text);
		}
	}
}
