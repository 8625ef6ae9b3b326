/*
 * Defines the two speaking styles as ModeOption values, each with a numeric code and a spoken
 * label. fromValue maps a stored code back to its style and returns null for any other code.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum VoiceStyle implements ModeOption {
    AUTO(1, "平铺直叙"),
    ALPHA(0, "一字一顿");

    private final int value;
    private final String label;

    private VoiceStyle(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public static VoiceStyle fromValue(int value) {
        for (VoiceStyle style : values()) {
            if (style.getCode() == value) {
                return style;
            }
        }
        return null;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toSpeechTag() {
        // For example, AUTO yields "[f1]" followed by its label.
        return String.format("[f%d]%s", getCode(), getLabel());
    }

    @Override
    public int getCode() {
        return value;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
