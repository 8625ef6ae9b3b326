/*
 * Lists selectable voices, each pairing a numeric code with a display label, and turns a voice
 * into a speech tag through toSpeechTag. Each HD constant carries its base code plus 128 (XIAOYAN
 * 3, XIAOYAN_HD 131), which hasHdFlag detects. The mutable available flag, set through
 * setAvailable, decides whether an HD voice yields its tag or a fixed message.
 */
package com.elvator.support.tts;

import android.content.Context;
import com.elvator.common.AppSettings;

public enum VoiceType implements ModeOption {
    XIAOYAN(3, "晓燕（女声）"),
    XIAOYAN_HD(131, "晓燕（高清女声）"),
    YUFENG(4, "宇峰（男声）"),
    YUFENG_HD(132, "宇峰（高清男声）"),
    JIUXU(51, "许久（男声）"),
    JIUXU_HD(179, "许久（高清男声）"),
    DUOXU(52, "许多（男声）"),
    DUOXU_HD(180, "许多（高清男声）"),
    XIAOPING(53, "晓萍（女声）"),
    XIAOPING_HD(181, "晓萍（高清女声）"),
    DONALDDUCK(54, "唐老鸭"),
    DONALDDUCK_HD(182, "唐老鸭（高清）"),
    BABYXU(55, "许宝宝（童声）"),
    BABYXU_HD(183, "许宝宝（高清童声）"),
    XIAOMEI(15, "晓美（女声）"),
    XIAOMEI_HD(143, "晓美（高清女声）"),
    DALONG(56, "大龙（男声）"),
    DALONG_HD(184, "大龙（高清男声）"),
    CATHERINE(20, "Catherine（女声）"),
    CATHERINE_HD(148, "Catherine（高清女声）"),
    JOHN(17, "John（男声）"),
    JOHN_HD(145, "John（高清男声）"),
    XIAOYAN_EN(3, "晓燕（女声）"),
    XIAOYAN_EN_HD(131, "晓燕（高清女声）"),
    YUFENG_EN(4, "宇峰（男声）"),
    YUFENG_EN_HD(132, "宇峰（高清男声）");
    /**
     * Enum constants are single shared instances, so this flag is shared process-wide for each
     * voice; it starts true.
     */
    private boolean available = true;
    private final int code;
    private final String label;

    VoiceType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Linear scan in declaration order that returns the first match, or null. Codes repeat, so 3
     * yields XIAOYAN and the _EN constants are never returned.
     */
    public static VoiceType findByCode(int code) {
        for (VoiceType voiceType : values()) {
            if (voiceType.getCode() == code) {
                return voiceType;
            }
        }
        return null;
    }

    /**
     * True only when the version code reported for the given package is above a fixed threshold.
     */
    public static boolean isAppUpToDate(Context context) {
        return AppSettings.getVersionCode(context, "com.elvator.phoneapp") > 4238;
    }

    // HD voices have bit 0x80 set in their code
    public static boolean hasHdFlag(int code) {
        return (code & 128) > 0;
    }

    @Override
    public String toSpeechTag() {
        int voiceCode = this.getCode();
        // Only an HD voice marked unavailable gets its label followed by a fixed message instead
        // of a tag; for example, XIAOYAN gives "[m3]" followed by its label.
        if (VoiceType.hasHdFlag(voiceCode) && !this.available) {
            return this.getLabel() + ",\u8bf7\u5b89\u88c5\u6700\u65b0\u7248\u661f\u5149\u52a9\u624b\u540e\u518d\u8bd5!";
        }
        return "[m" + voiceCode + "]" + this.getLabel();
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public boolean getAvailable() {
        return this.available;
    }

}
