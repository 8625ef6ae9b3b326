/*
 * Speaks text through the SpeechHelper singleton, with an optional gate, and offers a
 * null-or-empty check for strings, lists and maps. speakIfEnabled reads a flag that only
 * hasIgTtsFlag updates, so the flag stays true until hasIgTtsFlag has been called.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.elvator.common.SpeechHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class SpeechUtil {
	private static Boolean ttsEnabled = true;
	/**
	 * Boolean.parseBoolean("false") gives false.
	 */
	public static Boolean verbose = Boolean.parseBoolean("false");

	/**
	 * 判断.igTTS文件是否存在，以判断是否打开TTS功能
	 * 
	 * @return 返回是否存在.igTTS文件，当返回true时，不读
	 */
	public static boolean hasIgTtsFlag() {
		// Presence of the hidden ".igTTS" file in the external storage root turns speaking off for
		// later speakIfEnabled calls. Removing it turns speaking back on at the next check.
		ttsEnabled = !new File(Environment.getExternalStorageDirectory(), ".igTTS").exists();
		return !ttsEnabled;
	}

	/**
	 * 判断对象是否为空
	 * 
	 * @param obj
	 *            待判断对象
	 * @return 返回是否为空，若为空，返回true
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(Object obj) {
		// Any object that is not a String, List or Map, such as an empty array or set, counts as
		// non-empty.
		if (obj == null)
			return true;
		else if (obj instanceof String)
			return ((String) obj).length() == 0;
		else if (obj instanceof List)
			return ((List) obj).isEmpty();
		else if (obj instanceof Map)
			return ((Map) obj).isEmpty();
		else
			return false;
	}

	/**
	 * 朗读文字
	 * 
	 * @param str
	 *            待读文字
	 */
	public static void speak(String str) {
		// Speaks even when the flag is off.
		SpeechHelper.getInstance().speak(str);
	}

	/**
	 * 根据判断是否打开TTS功能进行朗读文字
	 * 
	 * @param str
	 *            待读文字
	 */
	public static void speakIfEnabled(String str) {
		if (ttsEnabled)
			SpeechHelper.getInstance().speak(str);
	}
}
