/*
 * Lists eight voice effects, each with a numeric code and a spoken label, for choosing from a list
 * such as OptionListPage.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum VoiceEffect implements ModeOption {
    AUTO(0, "关闭"),
    WANDER(1, "忽远忽近"),
    ECHO(2, "回声"),
    ROBOT(3, "机器人"),
    CHROUS(4, "合唱"),
    UNDERWATER(5, "水下"),
    REVERB(6, "混响"),
    ECCENTRIC(7, "阴阳怪气");

    private final int code;
    private final String label;

    VoiceEffect(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns null for a code that no effect has.
     */
    public static VoiceEffect fromCode(int code) {
        for (VoiceEffect mode : values()) {
            if (mode.getCode() == code) return mode;
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toSpeechTag() {
        // ECHO gives "[e2]" followed by its label: the e tag with the code always precedes the
        // label.
        return String.format("[e%d]%s", getCode(), getLabel());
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
