package com.elvator.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import app.speech.ActionFinishedCallback;
import app.speech.SpeakService;

import com.elvator.support.tts.TtsSettings;
import com.elvator.support.tts.VoiceEngineType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Speaks through the platform TextToSpeech (texts given before the engine is ready wait for it),
 * keeps the speech settings store and reaches the phone app's speech service for actions.
 */
public class SpeechHelper implements TextToSpeech.OnInitListener {
	private static SpeechHelper instance;
	private Context context;
	private TextToSpeech tts;
	private boolean ready;
	private boolean interrupt;
	private int lastId;
	private final List<String[]> pending = new ArrayList<String[]>();
	private final Map<String, SpeechCallback> callbacks = new ConcurrentHashMap<String, SpeechCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private SpeakService service;
	private final UserInfo userInfo = new UserInfo();
	private String ttsEngine;
	private float volume;
	private TextToSpeech engineTts;
	private String engineName;
	private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = SpeakService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	public static synchronized SpeechHelper getInstance() {
		if (instance == null) {
			instance = new SpeechHelper();
		}
		return instance;
	}

	public void init(Context c) {
		if (context == c.getApplicationContext()) {
			return;
		}
		context = c.getApplicationContext();
		settings = context.getSharedPreferences("speech_settings", Context.MODE_PRIVATE);
		editor = settings.edit();
		createTts(null);
		Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
		intent.setPackage("com.elvator.phoneapp");
		try {
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			// the phone app refuses: runAction answers non-zero
		}
	}

	/** Speaks through that engine's package, or the default engine for null; texts wait until it is ready. */
	private void createTts(String engine) {
		ready = false;
		ttsEngine = engine;
		tts = new TextToSpeech(context, this, engine);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
			}

			@Override
			public void onDone(String id) {
				finished(id, 0);
			}

			@Override
			public void onError(String id) {
				finished(id, -1);
			}
		});
	}

	/**
	 * While the third-party voice type is chosen in the voice settings, speech goes through its
	 * engine at the stored speed, volume and pitch (the defaults 4 and 5 are the engine's normal
	 * rate and pitch, volume 10 its full volume); otherwise through the default engine.
	 */
	private void useChosenEngine() {
		TtsSettings chosen = new TtsSettings(context);
		String engine = chosen.readInt(chosen.ordinalKey, -1) == VoiceEngineType.ThirdVoice.ordinal()
				? chosen.getEnginePackage() : null;
		if (TextUtils.isEmpty(engine)) {
			engine = null;
		}
		if (!TextUtils.equals(engine, ttsEngine)) {
			tts.shutdown();
			createTts(engine);
		}
		if (engine != null) {
			tts.setSpeechRate(chosen.getEngineSpeed() / 4f);
			tts.setPitch(chosen.getEnginePitch() / 5f);
			volume = chosen.getEngineVolume() / 10f;
		}
	}

	@Override
	public void onInit(int status) {
		synchronized (pending) {
			ready = status == TextToSpeech.SUCCESS;
			for (String[] p : pending) {
				send(p[0], TextToSpeech.QUEUE_ADD, p[1]);
			}
			pending.clear();
		}
	}

	private void finished(final String id, final int state) {
		final SpeechCallback cb = callbacks.remove(id);
		if (cb != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					cb.onSpeechStateChanged(state, 0);
				}
			});
		}
	}

	private void send(String text, int mode, String id) {
		Bundle params = null;
		if (ttsEngine != null) {
			params = new Bundle();
			params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
		}
		if (tts.speak(text, mode, params, id) != TextToSpeech.SUCCESS) {
			finished(id, -1);
		}
	}

	public void speakWithCallback(int queueMode, String text, SpeechCallback callback) {
		synchronized (pending) {
			String id = String.valueOf(++lastId);
			if (callback != null) {
				callbacks.put(id, callback);
			}
			useChosenEngine();
			if (ready) {
				send(text, queueMode, id);
				return;
			}
			if (queueMode == TextToSpeech.QUEUE_FLUSH) {
				pending.clear();
			}
			pending.add(new String[] { text, id });
		}
	}

	public void speak(String text) {
		speakWithCallback(interrupt ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, text, null);
		interrupt = false;
	}

	/** Stops what is being spoken and speaks this at once. */
	public void speakNow(String text) {
		speakWithCallback(TextToSpeech.QUEUE_FLUSH, text, null);
	}

	/** Speaks the digits one by one. */
	public void speakNumber(String number) {
		speak(number.replaceAll("(?<=.)(?=.)", " "));
	}

	/** The next speak interrupts what is being spoken. */
	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	public void stopSpeaking(boolean dropWaiting) {
		if (dropWaiting) {
			synchronized (pending) {
				pending.clear();
			}
		}
		tts.stop();
	}

	public int runAction(int action, ActionFinishedCallback callback) {
		if (service == null) {
			return -1;
		}
		try {
			return service.registerActionCallback(action, callback);
		} catch (RemoteException e) {
			return -1;
		}
	}

	public boolean isTouchExplorationEnabled(Context c) {
		AccessibilityManager am = (AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return am != null && am.isTouchExplorationEnabled();
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getInt(String key, int defaultValue) {
		return settings.getInt(key, defaultValue);
	}

	/** The phone app's value while its speech service is bound, else the local store's. */
	public boolean getBoolean(String key, boolean defaultValue) {
		if (service != null) {
			try {
				return service.getBooleanOption(key, defaultValue);
			} catch (RemoteException e) {
				// answered from the local store
			}
		}
		return settings.getBoolean(key, defaultValue);
	}

	/** The phone app's value while its speech service is bound, else the local store's. */
	public String getString(String key, String defaultValue) {
		if (service != null) {
			try {
				return service.getStringOption(key, defaultValue);
			} catch (RemoteException e) {
				// answered from the local store
			}
		}
		return settings.getString(key, defaultValue);
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value).apply();
	}

	public void putString(String key, String value) {
		editor.putString(key, value).apply();
	}

	/** Writes the store to disk now. */
	public void commit() {
		editor.commit();
	}

	/** Speaks text after its speech tags; flag 2 interrupts what is being spoken. */
	public void speakWithTags(String tags, String text, int flags, SpeechCallback callback) {
		speakWithCallback((flags & 2) != 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, tags + text, callback);
	}

	/** Speaks through the installed engine of that package. */
	public void speakWithEngine(String engine, final String text, final int flags, SpeechCallback callback) {
		if (engineTts != null && engine != null && engine.equals(engineName)) {
			engineTts.speak(text, (flags & 2) != 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, null);
			return;
		}
		if (engineTts != null) {
			engineTts.shutdown();
		}
		engineName = engine;
		final TextToSpeech[] t = new TextToSpeech[1];
		t[0] = engineTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					t[0].speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
				}
			}
		}, engine);
	}

	public boolean isSerialNumReportEnabled() {
		return settings.getBoolean("serial_num_report", false);
	}

	public boolean isSerialNumFirst() {
		return settings.getBoolean("serial_num_first", false);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
