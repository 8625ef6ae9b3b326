package app.boot.core;

import android.app.Application;

import app.util.SpeechUtil;

import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeechHelper;

public class AppInitializer {
	/** Readies speech (and its .igTTS switch), the speech settings store and the device helpers for the whole app. */
	public static void init(Application app) {
		DeviceInfo.init(app);
		SpeechHelper.getInstance().init(app);
		SpeechUtil.hasIgTtsFlag();
	}
}
