package com.elvator.lockscreen;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import app.location.LocationReporter;

import com.elvator.common.ConfigStore;
import com.elvator.lockscreen.entity.EntityManager;
import com.elvator.lockscreen.entity.MoveWarningEntity;

/**
 * Keeps the lock: shows LockScreenView over the screen while locked, takes it down while an
 * activity opened from the lock is in front, in a call, or after unlocking, and locks again when
 * the screen goes off.
 */
public class LockScreenService extends Service {
	public static boolean inCall = false;
	public static boolean screenOff = false;
	private static LockScreenService instance;
	/** 0 unlocked, 1 locked, 2 locked with an activity (e.g. the password keypad) above the lock. */
	private static int state = 0;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private LockScreenView lockView;
	private boolean viewShown = false;
	private SignalStrengthReporter signalReporter;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				inCall = !TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
			} else {
				screenOff = Intent.ACTION_SCREEN_OFF.equals(action);
				// 锁屏功能开启时，灭屏后重新锁屏
				if (screenOff && ConfigStore.getInstance().getBoolean(getString(R.string.function_lockscreen), true)) {
					lock(context);
					return;
				}
			}
			refreshLockState(context);
		}
	};

	public static LockScreenService getInstance() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(receiver, filter);
		lockView = new LockScreenView(this);
		if (state != 0) {
			EntityManager.getDefault().start();
		}
		signalReporter = new SignalStrengthReporter(this);
		signalReporter.startListening();
		MoveWarningEntity.getInstance();
		LocationReporter.getInstance(getApplicationContext()).startIfEnabled();
		refreshLockState(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		signalReporter.stopListening();
		enterState(0);
		refreshLockState(this);
		instance = null;
		super.onDestroy();
	}

	private static void enterState(int newState) {
		if ((state == 0) != (newState == 0) && instance != null) {
			if (newState == 0) {
				EntityManager.getDefault().stop();
			} else {
				EntityManager.getDefault().start();
			}
		}
		state = newState;
	}

	/** Locks and brings the lock screen to the front. */
	public static void lock(Context context) {
		enterState(1);
		LockScreenHiddenActivity activity = LockScreenHiddenActivity.getInstance();
		if (activity == null || activity.finished) {
			Intent intent = new Intent(context, LockScreenHiddenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("fromService", true);
			LaunchHelper.launchLockScreen(context, intent);
		}
		refreshLockState(context);
	}

	/** The lock activity is in front again. */
	public static void resumeLock(Activity activity) {
		enterState(1);
		refreshLockState(activity);
	}

	/** After a launch from the lock: gives way to it, or with dismiss unlocks. */
	public static void restoreLock(Context context, boolean dismiss) {
		if (dismiss) {
			enterState(0);
			LockScreenHiddenActivity activity = LockScreenHiddenActivity.getInstance();
			if (activity != null && !activity.finished) {
				activity.exitLock();
			}
		} else if (state == 1) {
			enterState(2);
		}
	}

	/** A launch from the lock hid it; a finished lock activity leaves the lock in force. */
	public static void onActivityHidden(LockScreenHiddenActivity activity) {
		if (state == 1 && !activity.finished) {
			enterState(2);
		}
	}

	/** State 2 opens the password keypad; after the right password it does what status asks (1-5). */
	public static void setState(Context context, int newState, int status) {
		enterState(newState);
		if (newState == 2) {
			Intent intent = new Intent(context, PasswordInputActivity.class);
			intent.putExtra("Purpose", 2);
			intent.putExtra("TargetAfterVerify", status);
			LockScreenHiddenActivity.launchIntent(context, intent, true);
		}
		refreshLockState(context);
	}

	/** Shows or removes the lock view to match the state. */
	public static void refreshLockState(Context context) {
		LockScreenService service = instance;
		if (service == null) {
			return;
		}
		boolean show = state == 1 && !inCall;
		if (show == service.viewShown) {
			return;
		}
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		try {
			if (show) {
				service.lockView.applySettings();
				service.lockView.reloadEntities();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
								: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.OPAQUE);
				wm.addView(service.lockView, lp);
			} else {
				wm.removeView(service.lockView);
			}
			service.viewShown = show;
		} catch (RuntimeException e) {
			// Without the overlay permission the view cannot be shown; LockScreenHiddenActivity
			// then asks for it.
		}
	}

	/** Reloads the lock list on the main thread; entities call it from their own thread. */
	public static void refreshLockView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (instance != null) {
					instance.lockView.reloadEntities();
				}
			}
		});
	}
}
