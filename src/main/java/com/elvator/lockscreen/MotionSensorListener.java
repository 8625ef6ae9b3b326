/*
 * Detects that the device moves after lying still. Accelerometer readings are high-pass filtered
 * to remove gravity. The first nine samples are dropped while the filter settles. The magnitude
 * must then fall below the still threshold before any reading above the move threshold calls the
 * callback. The still state is latched, so every later reading over the move threshold calls
 * onMotion again.
 */
package com.elvator.lockscreen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;

import com.elvator.common.DeviceInfo;

public class MotionSensorListener implements SensorEventListener {
	interface MotionCallback {
		public void onMotion();
	}
	
	private static double STILL_THRESHOLD = 0.05;
	private static double MOVE_THRESHOLD = 0.5;
	private float[] gravity;
	private int sampleCount;
	private final MotionCallback listener;

	private boolean filterEnabled;
	boolean stillDetected;

	public MotionSensorListener(MotionCallback listener) {
		this.listener = listener;
		this.gravity = new float[3];
		this.sampleCount = 0;
		this.filterEnabled = true;
		this.stillDetected = false;
		configure(DeviceInfo.getDeviceName());
	}

	private float[] lowPass(float x, float y, float z) {
		// removes the low-pass gravity estimate from the raw values

		float[] filtered = new float[3];
		// ALPHA is 0.2, so the gravity estimate keeps 80% of its old value. Example: with a
		// constant z of 9.8 and a zero start, gravity becomes 1.96 and the output 7.84; on the
		// next sample gravity is 3.528 and the output 6.272, and the output keeps shrinking toward
		// zero.
		float ALPHA = 1.0f - 0.8f;
		float P_ALPHA = 1.0f - ALPHA;
		gravity[0] = (P_ALPHA * gravity[0]) + (ALPHA * x);
		gravity[1] = (P_ALPHA * gravity[1]) + (ALPHA * y);
		gravity[2] = (P_ALPHA * gravity[2]) + (ALPHA * z);

		filtered[0] = x - gravity[0];
		filtered[1] = y - gravity[1];
		filtered[2] = z - gravity[2];

		return filtered;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] temp = event.values.clone();
		if (filterEnabled) {
			temp = lowPass(temp[0], temp[1], temp[2]);
		}
		// ++sampleCount < 10 returns for samples 1 to 9; from the tenth sample on, the magnitude
		// is checked.
		if (filterEnabled && ++sampleCount < 10f) {
			return;
		}
		double current = Math
				.sqrt(temp[0] * temp[0] + temp[1] * temp[1] + temp[2] * temp[2]);
		if (!stillDetected) {
			if (current < STILL_THRESHOLD) {
				stillDetected = true;
			}
		} else {
			if (current > MOVE_THRESHOLD) {
				listener.onMotion();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	void configure(String deviceID) {
		// For one specific device name the still threshold drops to 0.005. The field is static, so
		// the lower value then applies to every instance.
		if (TextUtils.equals("NOAIN_NOAIN X7-C_NOAIN_X7-C", deviceID)) {
			STILL_THRESHOLD = 0.005;
		}
	}
}
