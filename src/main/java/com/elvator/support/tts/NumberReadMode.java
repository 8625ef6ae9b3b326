/*
 * Lists three ways of reading digits, each with a numeric code and a spoken label, and turns a
 * mode into an inline speech tag for previews.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum NumberReadMode implements ModeOption {
    AUTO(0, "自动判断"),
    ALPHA(1, "按号码方式读数字"),
    WORD(2, "按数值方式读数字");

    private final int code;
    private final String label;

    NumberReadMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns null for a code that no mode has.
     */
    public static NumberReadMode fromCode(int code) {
        for (NumberReadMode mode : values()) {
            if (mode.getCode() == code) return mode;
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toSpeechTag() {
        // WORD gives "[n2]", then its label, then ",123", so sample digits follow the tag.
        return String.format("[n%d]%s,123", getCode(), getLabel());
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
