/*
 * Immutable sample of one finger: position in whole pixels and event time.
 */
package com.elvator.common;

public class TouchPoint {
	public final int x;
	public final int y;
	public final long time;

	public TouchPoint(int x, int y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}
}
