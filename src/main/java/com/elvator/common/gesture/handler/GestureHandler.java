/*
 * Callback for one gesture number, given the triggering touch event and the gesture.
 */
package com.elvator.common.gesture.handler;

import android.view.MotionEvent;

import com.elvator.common.gesture.event.GestureEvent;

public interface GestureHandler {
	void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent);
}
