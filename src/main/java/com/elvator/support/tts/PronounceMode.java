/*
 * Pronunciation modes with codes 0 to 2 and Chinese labels. They can be looked up by code and
 * turned into a tag plus sample text.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum PronounceMode implements ModeOption {
	AUTO(0, "自动判断"), ALPHA(1, "字母发音方式"), WORD(2, "单词发音方式");

	private final int code;
	private final String label;

	private PronounceMode(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public static PronounceMode fromCode(int code) {
		for (PronounceMode mode : PronounceMode.values()) {
			if (mode.getCode() == code) {
				return mode;
			}
		}
		// An unknown code returns null, so callers must check the result.
		return null;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toSpeechTag() {
		// For WORD this yields "[h2]单词发音方式,hello".
		return String.format("[h%d]%s,hello", PronounceMode.this.getCode(),
				PronounceMode.this.getLabel());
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
