package com.elvator.common;

import android.content.Context;
import android.view.MotionEvent;

/** Touch pre-filter of the dialogs: touches of more than one finger are no dialog gestures. */
public class TouchHelper {
	public TouchHelper(Context context) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return event.getPointerCount() > 1;
	}
}
