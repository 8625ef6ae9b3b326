/*
 * A gesture list view that passes the four D-pad arrow keys, both press and release, to a
 * LockScreenView and handles all other keys itself. It also refreshes its items at the default
 * speech rate.
 */
package com.elvator.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.view.CommonGestureListView;

public class CustomListView extends CommonGestureListView {

	/**
	 * Receives the arrow-key events; it is set through setKeyHandler.
	 */
	private LockScreenView keyHandler;

	public CustomListView(Context context) {
		super(context);
	}
	
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setKeyHandler(LockScreenView handler) {
		this.keyHandler = handler;
	}
	
	@Override
	public void refreshItems() {
		// The speech rate is a shared static value. It is saved, set to the default while the
		// parent refreshes, and then restored, so a rate chosen elsewhere is kept.
		int rate = ListTouchFormActivity.speakRate;
		ListTouchFormActivity.speakRate = ListTouchFormActivity.defaultSpeakRate;
		super.refreshItems();
		ListTouchFormActivity.speakRate = rate;
	}
	
	// 方向键交给锁屏视图处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DPAD_UP to DPAD_RIGHT are the four D-pad arrows. setKeyHandler must have been called
		// before any of them arrive.
		if(keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
			return keyHandler.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Uses the same key range as onKeyDown, so the handler gets matching press and release
		// events.
		if(keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
			return keyHandler.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}
}
