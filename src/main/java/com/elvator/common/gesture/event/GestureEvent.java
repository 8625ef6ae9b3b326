/*
 * Carries the number of the detected gesture to a GestureHandler.
 */
package com.elvator.common.gesture.event;

public class GestureEvent {
	public final int gesture;

	public GestureEvent(int gesture) {
		this.gesture = gesture;
	}
}
