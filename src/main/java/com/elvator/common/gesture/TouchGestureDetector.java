/*
 * Installs itself as the view's touch listener, records the path of the first and second finger
 * during each touch, and on the final up asks DeviceInfo.gestureOf for the gesture number and
 * fires it. A handler registered for that number takes the gesture; otherwise only 3 and 20 have
 * default actions.
 */
package com.elvator.common.gesture;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.DeviceInfo;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.TouchPoint;
import com.elvator.common.gesture.event.GestureEvent;
import com.elvator.common.gesture.handler.GestureHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the touches of a view as gestures (see DeviceInfo.gestureOf) and calls the handler set
 * for each; 27 is sent at every touch down. With default handling, an unhandled left swipe (3)
 * goes back in the activity and a two-finger tap (20) speaks a TouchFormActivity's help.
 */
public class TouchGestureDetector implements View.OnTouchListener {
	private final Context context;
	private final SparseArray<GestureHandler> handlers = new SparseArray<GestureHandler>();
	private final List<TouchPoint> first = new ArrayList<TouchPoint>();
	private final List<TouchPoint> second = new ArrayList<TouchPoint>();
	/**
	 * True by default; CommonGestureListView turns it off through
	 * setExtendsTouchFormActivity(false).
	 */
	private boolean defaultHandling = true;

	public TouchGestureDetector(Context context, View view) {
		this.context = context;
		view.setOnTouchListener(this);
	}

	public void setGestureHandler(int gesture, GestureHandler handler) {
		handlers.put(gesture, handler);
	}

	public void setDefaultHandling(boolean defaultHandling) {
		this.defaultHandling = defaultHandling;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		// A new touch clears both paths, so points never carry over from the previous gesture.
		if (action == MotionEvent.ACTION_DOWN) {
			first.clear();
			second.clear();
			fire(27, event);
		}
		first.add(new TouchPoint((int) event.getX(0), (int) event.getY(0), event.getEventTime()));
		// The second path gets points only while a second finger is down, so it can be shorter
		// than the first or empty for one-finger gestures.
		if (event.getPointerCount() > 1) {
			second.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), event.getEventTime()));
		}
		if (action == MotionEvent.ACTION_UP) {
			fire(DeviceInfo.gestureOf(first, second), event);
		}
		// Consuming every event keeps the whole sequence, up included, coming to this listener,
		// and the view's own touch handling never runs.
		return true;
	}

	private void fire(int gesture, MotionEvent event) {
		GestureHandler handler = handlers.get(gesture);
		if (handler != null) {
			handler.onGesture(event, new GestureEvent(gesture));
		} else if (gesture == 3 && defaultHandling && context instanceof Activity) {
			((Activity) context).onBackPressed();
		} else if (gesture == 20 && defaultHandling && context instanceof TouchFormActivity) {
			((TouchFormActivity) context).speakHelp();
		}
	}
}
