package com.elvator.common;

public class TouchSettings {
	private static final TouchSettings instance = new TouchSettings();

	public static TouchSettings getInstance() {
		return instance;
	}

	/** The touch mode kept in the speech settings store: 0 is the default gesture set. */
	public int getMode() {
		return SpeechHelper.getInstance().getInt("TouchMode", 0);
	}
}
