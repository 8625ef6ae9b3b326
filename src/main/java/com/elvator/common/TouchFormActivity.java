/*
 * Base of the spoken screens: after creation it queues entryPrompt behind current speech,
 * speakHelp interrupts to read helpText, empty texts are skipped, and the key-code getters give
 * defaults that subclasses may override.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

/**
 * 语音界面基类：进入时朗读 entryPrompt，帮助手势（双指轻点，20）朗读 helpText。
 */
public class TouchFormActivity extends Activity {
	public String entryPrompt;
	public String helpText;
	protected Context mContext = this;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// entryPrompt must be set by the end of onCreate; onPostCreate runs after it, so a later
		// value is not spoken.
		if (!TextUtils.isEmpty(entryPrompt)) {
			SpeechHelper.getInstance().speak(entryPrompt);
		}
	}

	public void speakHelp() {
		if (!TextUtils.isEmpty(helpText)) {
			SpeechHelper.getInstance().speakNow(helpText);
		}
	}

	public int getEnterKeyCode() {
		return KeyEvent.KEYCODE_ENTER;
	}

	public int getConfirmKeyCode() {
		return KeyEvent.KEYCODE_DPAD_CENTER;
	}

	public int getPreviousKeyCode() {
		return KeyEvent.KEYCODE_DPAD_UP;
	}

	public int getNextKeyCode() {
		return KeyEvent.KEYCODE_DPAD_DOWN;
	}
}
