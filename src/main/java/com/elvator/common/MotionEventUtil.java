package com.elvator.common;

import android.view.MotionEvent;

/** Turns a hover event (touch exploration) into the matching touch event; the caller recycles it. */
public class MotionEventUtil {
	public static MotionEvent toTouchEvent(MotionEvent hover) {
		MotionEvent event = MotionEvent.obtain(hover);
		switch (hover.getActionMasked()) {
		case MotionEvent.ACTION_HOVER_ENTER:
			event.setAction(MotionEvent.ACTION_DOWN);
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			event.setAction(MotionEvent.ACTION_UP);
			break;
		default:
			event.setAction(MotionEvent.ACTION_MOVE);
		}
		return event;
	}
}
