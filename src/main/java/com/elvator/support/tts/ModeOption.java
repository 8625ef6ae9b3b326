/*
 * A selectable mode with a numeric code, a display label and a speech tag.
 */
package com.elvator.support.tts;

public interface ModeOption {
	int getCode();

	String getLabel();

	String toSpeechTag();
}
