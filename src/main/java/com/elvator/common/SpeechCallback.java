package com.elvator.common;

/** Told when an utterance ends: state 0 when done, -1 on error. */
public interface SpeechCallback {
	void onSpeechStateChanged(int state, int subState);
}
