package com.elvator.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.accessibility.AccessibilityManager;

import app.speech.ActionFinishedCallback;
import app.speech.SpeakService;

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
		ready = false;
		settings = context.getSharedPreferences("speech_settings", Context.MODE_PRIVATE);
		editor = settings.edit();
		tts = new TextToSpeech(context, this);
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
		Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
		intent.setPackage("com.elvator.phoneapp");
		try {
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			// the phone app refuses: runAction answers non-zero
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
		if (tts.speak(text, mode, null, id) != TextToSpeech.SUCCESS) {
			finished(id, -1);
		}
	}

	public void speakWithCallback(int queueMode, String text, SpeechCallback callback) {
		synchronized (pending) {
			String id = String.valueOf(++lastId);
			if (callback != null) {
				callbacks.put(id, callback);
			}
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

	public boolean getBoolean(String key, boolean defaultValue) {
		return settings.getBoolean(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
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
}
