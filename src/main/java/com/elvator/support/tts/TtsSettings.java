/*
 * Stores text-to-speech settings as key/value pairs, reading and writing through the app's default
 * SharedPreferences and, whenever that field is null, through the SpeechHelper singleton instead.
 * Typed read and write helpers back every getter and setter, so each setting has one key field and
 * gets its default where it is read. Pitch, speed and volume for the selected engine are stored
 * per engine package, under keys built by joining enginePackageKey, the setting key and the
 * package name. rebuildParams turns stored ints into three bracket-tag strings cached in fields.
 * getDefaultParams, getCnParams and getEnParams return those caches, which stay empty until
 * rebuildParams has run.
 */
package com.elvator.support.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.elvator.common.SpeechHelper;

public class TtsSettings {
	
	/**
	 * Holds the ordinal of a VoiceEngineType constant, so reordering that enum's constants changes
	 * which engine an already stored value selects.
	 */
	public String ordinalKey= "InVoice_Ordinal_New";
	/**
	 * Key for the selected engine package name; it is also the prefix of the per-package pitch,
	 * speed and volume keys.
	 */
	public String enginePackageKey= "tts_engine_package";
	public String engineSpeedKey = "tts_engine_speed";
	public String engineVolumeKey = "tts_engine_volume";
	public String enginePitchKey = "tts_engine_pitch";
	/**
	 * Returned by getDefaultLimit; nothing in this class changes it.
	 */
	private int defaultLimit = 50;
	public String roleKey = "role";
	public String speedKey = "speed";
	public String volumeKey = "volume";
	public String pitchKey = "pitch";
	public String numberKey = "number";
	public String wordKey = "word";
	public String styleKey = "style";
	public String effectKey = "effect";
	public String cnRoleKey = "cn_role";
	public String cnSpeedKey = "cn_speed";
	public String cnVolumeKey = "cn_volume";
	public String cnPitchKey = "cn_pitch";
	public String cnNumberKey = "cn_number";
	public String cnWordKey = "cn_word";
	public String cnStyleKey = "cn_style";
	public String cnEffectKey = "cn_effect";
	public String enRoleKey = "en_role";
	public String enSpeedKey = "en_speed";
	public String enVolumeKey = "en_volume";
	public String enPitchKey = "en_pitch";
	public String enNumberKey = "en_number";
	public String enWordKey = "en_word";
	public String enStyleKey = "en_style";
	public String enEffectKey = "en_effect";
	public String bdRoleKey = "bd_engine_role";
	public String bdSpeedKey = "bd_engine_speed";
	public String bdVolumeKey = "bd_engine_volume";
	public String bdPitchKey = "bd_engine_pitch";
	public String bdEmotionSupportKey = "bd_engine_emotion_support";
	public String bdEmotionKey = "bd_engine_emotion";
	public String vvRoleKey = "vv_engine_role";
	public String vvSpeedKey = "vv_engine_speed";
	public String vvVolumeKey = "vv_engine_volume";
	public String vvPitchKey = "vv_engine_pitch";
	public String vvEmotionKey = "vv_engine_emotion";
	/**
	 * Tag strings filled by rebuildParams; they are empty strings until it has run at least once.
	 */
	private String defaultParams = "";
	private String cnParams = "";
	private String enParams = "";
	public final SharedPreferences preferences;
	/**
	 * Fixed at construction and only exposed through isRemoteEnabled and isStrictMode; nothing
	 * else in this class reads them.
	 */
	private final boolean remoteEnabled;
	private final boolean strictMode;
	
	/**
	 * Delegates with remote enabled and strict mode off.
	 */
	public TtsSettings(Context context) {
		this(context, true);
	}
	
	public TtsSettings(Context context, boolean remoteEnabled) {
		this(context, remoteEnabled, false);
	}
	
	public TtsSettings(Context context, boolean remoteEnabled, boolean strictMode) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.remoteEnabled = remoteEnabled;
		this.strictMode = strictMode;
	}
	
	/**
	 * Returns defaultValue when the key is absent; every read and write helper below uses the same
	 * null-preferences fallback to SpeechHelper.
	 */
	public int readInt(String key, int defaultValue) {
		if (preferences != null) {
			return preferences.getInt(key, defaultValue);
		}
		return SpeechHelper.getInstance().getInt(key, defaultValue);
	}
	
	public String getBdEmotion() {
		return readString(bdEmotionKey, "");
	}
	
	public String readString(String key, String defaultValue) {
		if (preferences != null) {
			return preferences.getString(key, defaultValue);
		}
		return SpeechHelper.getInstance().getString(key, defaultValue);
	}
	
	public void setBdPitch(int value) {
		writeInt(bdPitchKey, value);
	}
	
	public void setEngineType(VoiceEngineType engineType) {
		saveEngine(engineType, null);
	}
	
	/**
	 * Writes the engine ordinal and, when enginePackage is non-null, the package name in one
	 * editor commit, so both change together. A null package leaves the previously saved package
	 * in place, which is what setEngineType relies on.
	 */
	public void saveEngine(VoiceEngineType engineType, String enginePackage) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(ordinalKey, engineType.ordinal());
			if (enginePackage != null) {
				editor.putString(enginePackageKey, enginePackage);
			}
			// commit writes synchronously, so both values are persisted before this method
			// returns.
			editor.commit();
		} else {
			SpeechHelper.getInstance().putInt(ordinalKey, engineType.ordinal());
			if (enginePackage != null) {
				SpeechHelper.getInstance().putString(enginePackageKey, enginePackage);
			}
		}
	}
	
	public void setBdEmotion(String value) {
		writeString(bdEmotionKey, value);
	}
	
	public void setBdEmotionSupport(boolean value) {
		writeBoolean(bdEmotionSupportKey, value);
	}
	
	public boolean readBoolean(String key, boolean defaultValue) {
		if (preferences != null) {
			return preferences.getBoolean(key, defaultValue);
		}
		return SpeechHelper.getInstance().getBoolean(key, defaultValue);
	}
	
	public int getBdPitch() {
		return readInt(bdPitchKey, 5);
	}
	
	public void setBdSpeed(int value) {
		writeInt(bdSpeedKey, value);
	}
	
	public void setBdRole(String value) {
		writeString(bdRoleKey, value);
	}
	
	/**
	 * Each write opens its own editor and commits at once, so several setters called in a row mean
	 * several separate writes.
	 */
	public void writeInt(String key, int value) {
		if (preferences != null) {
			preferences.edit().putInt(key, value).commit();
		} else {
			SpeechHelper.getInstance().putInt(key, value);
		}
	}
	
	public void writeString(String key, String value) {
		if (preferences != null) {
			preferences.edit().putString(key, value).commit();
		} else {
			SpeechHelper.getInstance().putString(key, value);
		}
	}
	
	public void writeBoolean(final String key, final boolean value) {
		if (preferences != null) {
			preferences.edit().putBoolean(key, value).commit();
		} else {
			SpeechHelper.getInstance().putBoolean(key, value);
		}
	}
	
	public String getBdRole() {
		return readString(bdRoleKey, "BV001_24k_streaming");
	}
	
	public void setBdVolume(int value) {
		writeInt(bdVolumeKey, value);
	}
	
	public void setVvEmotion(String value) {
		writeString(vvEmotionKey, value);
	}
	
	public int getBdSpeed() {
		return readInt(bdSpeedKey, 4);
	}
	
	public void setVvRole(String value) {
		writeString(vvRoleKey, value);
	}
	
	/**
	 * Does nothing when no engine package is saved; otherwise, for package "pkg" the key is
	 * "tts_engine_packagetts_engine_pitchpkg", the same key getEnginePitch reads.
	 */
	public void setEnginePitch(int value) {
		final String enginePackage = readString(enginePackageKey, null);
		if (TextUtils.isEmpty(enginePackage)) {
			return;
		}
		writeInt(enginePackageKey + enginePitchKey + enginePackage, value);
	}
	
	public int getBdVolume() {
		return readInt(bdVolumeKey, 5);
	}
	
	public void setEngineSpeed(int value) {
		final String enginePackage = readString(enginePackageKey, null);
		if (TextUtils.isEmpty(enginePackage)) {
			return;
		}
		writeInt(enginePackageKey + engineSpeedKey + enginePackage, value);
	}
	
	public String getCnParams() {
		return cnParams;
	}
	
	public void setEngineVolume(int value) {
		final String enginePackage = readString(enginePackageKey, null);
		if (TextUtils.isEmpty(enginePackage)) {
			return;
		}
		writeInt(enginePackageKey + engineVolumeKey + enginePackage, value);
	}
	
	public String getEnParams() {
		return enParams;
	}
	
	public void setVvPitch(int value) {
		writeInt(vvPitchKey, value);
	}
	
	public void setVvSpeed(int value) {
		writeInt(vvSpeedKey, value);
	}
	
	public int getDefaultLimit() {
		return defaultLimit;
	}
	
	public void setVvVolume(int value) {
		writeInt(vvVolumeKey, value);
	}
	
	public String getDefaultParams() {
		return defaultParams;
	}
	
	public String getEnginePackage() {
		return readString(enginePackageKey, null);
	}
	
	/**
	 * Returns 5 when no package is saved. With one, a read of -1 means the new per-package key is
	 * missing: the value is then taken from the older key (pitch key plus package, default 5) and
	 * copied to the new key, so later calls skip the fallback. A value actually stored as -1 also
	 * takes this path.
	 */
	public int getEnginePitch() {
		final String enginePackage = readString(enginePackageKey, null);
		if (TextUtils.isEmpty(enginePackage)) {
			return 5;
		}
		final String key = enginePackageKey + enginePitchKey + enginePackage;
		final int value = readInt(key, -1);
		if (value == -1) {
			// Fall back to the older key and store the value under the new one
			final int defaultPitch = readInt(enginePitchKey + enginePackage, 5);
			writeInt(key, defaultPitch);
			return defaultPitch;
		}
		return value;
	}
	
	/**
	 * Same migration as getEnginePitch, with 4 as the default both without a package and when
	 * neither key exists.
	 */
	public int getEngineSpeed() {
		final String enginePackage = readString(enginePackageKey, null);
		if (TextUtils.isEmpty(enginePackage)) {
			return 4;
		}
		final String key = enginePackageKey + engineSpeedKey + enginePackage;
		final int value = readInt(key, -1);
		if (value == -1) {
			final int defaultSpeed = readInt(engineSpeedKey + enginePackage, 4);
			writeInt(key, defaultSpeed);
			return defaultSpeed;
		}
		return value;
	}
	
	/**
	 * Same migration as getEnginePitch, with 8 as the default both without a package and when
	 * neither key exists.
	 */
	public int getEngineVolume() {
		final String enginePackage = readString(enginePackageKey, null);
		if (TextUtils.isEmpty(enginePackage)) {
			return 8;
		}
		final String key = enginePackageKey + engineVolumeKey + enginePackage;
		final int value = readInt(key, -1);
		if (value == -1) {
			final int defaultVolume = readInt(engineVolumeKey + enginePackage, 8);
			writeInt(key, defaultVolume);
			return defaultVolume;
		}
		return value;
	}
	
	public String getVvEmotion() {
		return readString(vvEmotionKey, "neutral");
	}
	
	public int getVvPitch() {
		return readInt(vvPitchKey, 5);
	}
	
	public String getVvRole() {
		return readString(vvRoleKey, "wanqing");
	}
	
	public int getVvSpeed() {
		return readInt(vvSpeedKey, 4);
	}
	
	public int getVvVolume() {
		return readInt(vvVolumeKey, 5);
	}
	
	public boolean isBdEmotionSupport() {
		return readBoolean(bdEmotionSupportKey, false);
	}
	
	public boolean isRemoteEnabled() {
		return remoteEnabled;
	}
	
	public boolean isStrictMode() {
		return strictMode;
	}
	
	/**
	 * Reads role, speed, volume, pitch, number, word, style and effect for the default, cn and en
	 * key sets and formats each as a letter-tagged bracket. For example, role 3 and speed 4 give
	 * "[m3][s4]". With nothing stored, the default string becomes
	 * "[m3][s4][v8][t5][n0][h0][f1][e0][g1]".
	 */
	public void rebuildParams() {
		String m = "[m" + readInt(roleKey, 3) + "]";
		String s = "[s" + readInt(speedKey, 4) + "]";
		String v = "[v" + readInt(volumeKey, 8) + "]";
		String t = "[t" + readInt(pitchKey, 5) + "]";
		String n = "[n" + readInt(numberKey, 0) + "]";
		String h = "[h" + readInt(wordKey, 0) + "]";
		String f = "[f" + readInt(styleKey, 1) + "]";
		String e = "[e" + readInt(effectKey, 0) + "]";
		defaultParams = m + s + v + t + n + h + f + e + "[g1]";
		
		m = "[m" + readInt(cnRoleKey, 3) + "]";
		s = "[s" + readInt(cnSpeedKey, 4) + "]";
		v = "[v" + readInt(cnVolumeKey, 8) + "]";
		t = "[t" + readInt(cnPitchKey, 5) + "]";
		n = "[n" + readInt(cnNumberKey, 0) + "]";
		h = "[h" + readInt(cnWordKey, 0) + "]";
		f = "[f" + readInt(cnStyleKey, 1) + "]";
		e = "[e" + readInt(cnEffectKey, 0) + "]";
		cnParams = m + s + v + t + n + h + f + e + "[g1]";
		
		m = "[m" + readInt(enRoleKey, 3) + "]";
		s = "[s" + readInt(enSpeedKey, 4) + "]";
		v = "[v" + readInt(enVolumeKey, 8) + "]";
		t = "[t" + readInt(enPitchKey, 5) + "]";
		n = "[n" + readInt(enNumberKey, 0) + "]";
		h = "[h" + readInt(enWordKey, 0) + "]";
		f = "[f" + readInt(enStyleKey, 1) + "]";
		e = "[e" + readInt(enEffectKey, 0) + "]";
		// The en string gets no trailing [g1] tag, unlike the other two.
		enParams = m + s + v + t + n + h + f + e;
	}
}
