/*
 * Runs the hidden lock-screen activity. It builds a touch gesture layer that speaks a prompt and
 * can either close the activity or open overlay permission settings. On each resume it decides
 * between showing first-use shortcut guidance and re-arming the lock through LockScreenService.
 * Static state (the single instance, the launching and pendingDismiss flags, the SIM status text
 * and one shared Handler) lets the service and other classes drive the activity without holding a
 * reference to it. Starting another activity goes through launchIntent or sendIntent, which set
 * launching and schedule restoreLockTask 50 ms later. onStop and onDestroy tell the service that
 * the activity is hidden.
 */
package com.elvator.lockscreen;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.ui.dialog.ConfirmDialog;

import app.stat.tracker.ActivityTracker;

import com.elvator.common.AppSettings;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeechCallback;
import com.elvator.common.SpeechHelper;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.event.GestureEvent;
import com.elvator.common.gesture.handler.GestureHandler;
import com.elvator.common.gesture.TouchGestureDetector;
import com.elvator.lockscreen.entity.EntityManager;
import com.elvator.lockscreen.entity.RandomwalkEntity;

public class LockScreenHiddenActivity extends TouchFormActivity {

	/**
	 * Set in onCreate. The static tasks and static launch helpers dereference it, so they depend
	 * on onCreate having run at least once.
	 */
	private static LockScreenHiddenActivity instance;
	
	/**
	 * These hold placeholder texts until the setters below replace them; the getters return
	 * whatever was stored last.
	 */
	private static String signalStatus = "信号检测中...";
	private static String sim1Status = "卡一：信号检测中...";
	private static String sim2Status = "卡二：信号检测中...";
	/**
	 * Posted 200 ms after onResume on keypad devices. It picks the dialog message by whether the
	 * secure setting elvator_lukang_device equals 1 (default 0), then shows the ConfirmDialog as a
	 * system alert window.
	 */
	private static Runnable showGuidanceTask = new Runnable() {
		@Override
		public void run() {
			String message = "";
			if (Settings.Secure.getInt(instance.getContentResolver(), "elvator_lukang_device", 0) == 1) {
				message = "欢迎使用瑞丰多功能智能听网机，我们在该机上提供了丰富的快捷键设计以方便您的操作，是否现在就去了解，您也可以稍后在星语设置中找到快捷键操作引导继续了解。";
			} else {
				message = "欢迎使用星语2018按键智能手机，我们在该机上提供了丰富的快捷键设计以方便您的操作，是否现在就去了解，您也可以稍后在星语设置中找到快捷键操作引导继续了解。";
			}
			guidanceDialog = new ConfirmDialog(instance, message) {
				@Override
				public boolean onKeyClick(int key) {
					super.onKeyClick(key);
					// 按键1后一秒内再按键9，直接关闭引导
					if (key == KeyEvent.KEYCODE_1) {
						// Posts an empty message coded KEYCODE_1 that acts only as a one-second timer; a
						// KEYCODE_9 while it is still queued dismisses the guidance and the activity.
						handler.sendEmptyMessageDelayed(key, 1000);
					} else if (key == KeyEvent.KEYCODE_9) {
						// hasMessages stays true only until the delayed KEYCODE_1 message is
						// delivered, so 9 must follow 1 within 1000 ms. Setting unlockDone keeps
						// onResume from offering the dialog again.
						if (handler.hasMessages(KeyEvent.KEYCODE_1)) {
							unlockDone = true;
							dismiss();
							instance.finish();
						}
					}
					
					return false;
				}

				@Override
				public String getSpeakText() {
					return getTitleText() + "右滑或按确定键开始了解，左滑或按返回键进入星语桌面。";
				}

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					findViewById(R.id.imageView).setVisibility(View.GONE);
					findViewById(R.id.icon).setVisibility(View.INVISIBLE);
				}
			};
			// Whatever the outcome, this clears the first-boot guidance setting so later resumes
			// skip guidance. Only a completed dialog opens the guidance screen, and the activity
			// finishes in both cases.
			guidanceDialog.setFinishListener(completed -> {
				Settings.System.putInt(instance.getContentResolver(),
						"com.elvator.fistboot.useguidance", 0);
				if (completed) {
					instance.startGuidance();
				}
				instance.finish();
			});
			guidanceDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			guidanceDialog.show();
		}
	};
	private static ConfirmDialog guidanceDialog;
	public static int lockStateA = 0;
	public static int lockStateB = 0;
	public static boolean unlockDone = false;
	public static int missedCallCount = 0;
	public static int unreadSmsCount = 0;
	/**
	 * This one Handler carries restoreLockTask, both guidance tasks and the KEYCODE_1 timer
	 * message.
	 */
	private static Handler handler = new Handler();
	/**
	 * Order matters here: pendingDismiss is passed to restoreLock before it is reset to false. If
	 * the guidance dialog is still up, its text is spoken again afterwards.
	 */
	private static Runnable restoreLockTask = new Runnable() {
		@Override
		public void run() {
			launching = false;
			LockScreenService.restoreLock(LockScreenService.getInstance(), pendingDismiss);
			LockScreenService.refreshLockState(LockScreenService.getInstance());
			pendingDismiss = false;
			if (isDialogShowing())
				SpeechHelper.getInstance().speak(guidanceDialog.getSpeakText());
		}
	};
	/**
	 * Becomes true only through scheduleRestore(true), as in unlockSuccess. It is cleared by
	 * restoreLockTask or cancelPending.
	 */
	private static boolean pendingDismiss = false;
	/**
	 * Set by launchIntent and sendIntent. It is cleared by restoreLockTask or onStop, and onStop
	 * notifies the service only while it is set.
	 */
	private static boolean launching = false;
	/**
	 * Set when onCreate started the service itself. The next onResume uses it to skip speaking the
	 * screen title a second time, then clears it.
	 */
	public static boolean serviceStarted = false;
	public long startTime;
	private String formTitle;
	public static void refreshLock() {
		scheduleRestore(false);
	}
	

	/**
	 * True after onDestroy and false again on a resume that is not cut short by a call. The launch
	 * helpers check it to route through LaunchHelper instead of starting from a destroyed
	 * activity.
	 */
	public boolean finished = false;
	/**
	 * The action depends on the model, with Zx30 checked before the 2019 model. The target package
	 * follows the phone app's version code: 4300 or more goes to com.elvator.phoneapp, while 4299
	 * goes to com.elvator.settings.
	 */
	private void startGuidance() {
		String action = "com.elvator.action.use.guidance";
		if (DeviceInfo.isZx30()) {
			action = "com.elvator.action.use.zx30guidance";
		} else if (DeviceInfo.isModel2019()) {
			action = "com.elvator.action.use.2019guidance";
		}
        Intent intent = new Intent(action);
        
        boolean appInstalled = AppSettings.getVersionCode(this, "com.elvator.phoneapp") >= 4300;
        intent.setPackage(appInstalled ? "com.elvator.phoneapp" : "com.elvator.settings");
        
        startActivity(intent);
	}

	/**
	 * On the 2019 model this runs 1500 ms after resume. Without asking, it clears the guidance
	 * setting, opens guidance and finishes.
	 */
	private Runnable guidanceTask = new Runnable() {
		@Override
		public void run() {
			Settings.System.putInt(getContentResolver(), "com.elvator.fistboot.useguidance", 0);
			startGuidance();
			finish();
		}
	};
	public static LockScreenHiddenActivity getInstance() {
		return instance;
	}

	public static String getSignalStatus() {
		return signalStatus;
	}

	public static String getSim1Status() {
		return sim1Status;
	}

	public static String getSim2Status() {
		return sim2Status;
	}

	private static boolean isDialogShowing() {
		return guidanceDialog != null && guidanceDialog.isShowing();
	}

	/**
	 * Removes only restoreLockTask; any queued guidance task still runs.
	 */
	public static void cancelPending() {
		pendingDismiss = false;
		handler.removeCallbacks(restoreLockTask);
	}

	/**
	 * Opens the system overlay-permission screen for this package with request code 1001.
	 * onActivityResult then resumes the lock whatever the result, and a failed launch is only
	 * printed.
	 */
	private void openOverlaySettings()
	{
		try
		{
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 1001);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * The context must be a LockScreenHiddenActivity because of the cast. When that activity is
	 * finished, this one is relaunched single-top with the target in startIntentForResult, and
	 * onResume starts it for result. Otherwise the target starts directly with request code 1.
	 */
	public static void launchIntent(Context context, Intent intent, boolean prompt) {
		launching = true;
		LockScreenHiddenActivity activity = (LockScreenHiddenActivity)context;
		if (activity.finished) {
			Intent newIntent = new Intent(context, LockScreenHiddenActivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			newIntent.putExtra("fromService", true);
			newIntent.putExtra("startIntentForResult", intent);
			LaunchHelper.launchLockScreen(context, newIntent);
		} else {
			activity.startActivityForResult(intent, 1);
		}
		refreshLock();
	}

	/**
	 * Passes the static instance, so it needs a prior onCreate.
	 */
	public static void launchInLockScreen(Intent intent) {
		launchIntent(getInstance(), intent, true);
	}

	/**
	 * Unlike launchIntent, no result is requested. When the activity is finished, the target
	 * intent itself goes to LaunchHelper rather than being wrapped.
	 */
	public static void sendIntent(Context context, Intent intent, boolean prompt) {
		launching = true;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LockScreenHiddenActivity activity = (LockScreenHiddenActivity)context;
		if (activity.finished) {
			LaunchHelper.launchLockScreen(context, intent);
		} else {
			activity.startActivity(intent);
		}
		refreshLock();
	}

	public static void sendIntentInLockScreen(Intent intent) {
		sendIntent(getInstance(), intent, true);
	}

	/**
	 * Each call posts another run of restoreLockTask. The flag keeps the value of the last call,
	 * and that is the value the next run reads; after unlockSuccess followed by refreshLock within
	 * 50 ms, both runs see false.
	 */
	public static void scheduleRestore(boolean needDismiss) {
		pendingDismiss = needDismiss;
		handler.postDelayed(restoreLockTask, 50);
	}

	/**
	 * Strips every occurrence of the given substring, then notifies EntityManager with
	 * simcard_state_changed. A null status would throw here.
	 */
	public static void setSignalStatus(String status) {
		signalStatus = status.replace("中国", "");
		EntityManager.getDefault().onChanged("simcard_state_changed");
	}

	public static void setSim1Status(String status) {
		// 以数字结尾的卡一状态不更新
		if (status.startsWith("卡一")) {
			// Takes only the final character. For example, a card-one status ending in "3" returns
			// early and the stored text stays unchanged.
			String num = status.substring(status.length() - 1);
			if (TextUtils.isDigitsOnly(num)) {
				return;
			}
		}
		sim1Status = status.replace("中国", "");
		EntityManager.getDefault().onChanged("dual_simcard_state_changed");
	}

	public static void setSim2Status(String status) {
		// 以数字结尾的卡二状态不更新
		if (status.startsWith("卡二")) {
			String num = status.substring(status.length() - 1);
			if (TextUtils.isDigitsOnly(num)) {
				return;
			}
		}
		// The same event name is raised as for card one, so listeners cannot tell which card
		// changed.
		sim2Status = status.replace("中国", "");
		EntityManager.getDefault().onChanged("dual_simcard_state_changed");
	}

	public void promptPassword(int status) {
		SpeechHelper.getInstance().speak("请输入解锁密码");
		// Moves the service into state 2, passing the caller's status through.
		LockScreenService.setState(this, 2, status);
	}

	/**
	 * Targets a direct-dial activity in the phone package and speaks the number after the launch.
	 * Any exception from the launch path triggers the spoken not-installed message instead.
	 */
	public void dialPhoneNumber(String phoneNumber) {
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.elvator.phonepackage", "com.elvator.phonepackage.DirectDialActivity"));
			intent.putExtra("PhoneNumber", phoneNumber);
			launchIntent(this, intent, false);
			SpeechHelper.getInstance().speakNumber(phoneNumber);
		} catch (Exception ex) {
			SpeechHelper.getInstance().speak("您尚未安装星语通讯，请您安装后再试");
		}
	}
	
	public void setFormTitle(String title) {
		formTitle = title;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Runs for every request code, including 1 from the launch helpers and 1001 from the
		// overlay screen.
		LockScreenService.resumeLock(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		DeviceInfo.init(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size reaches SpeechHelper and DeviceInfo before SpeechHelper.init is called.
		SpeechHelper.getInstance().setScreenSize(dm.widthPixels, dm.heightPixels);
		DeviceInfo.setScreenSize(dm.widthPixels, dm.heightPixels);
		SpeechHelper.getInstance().init(this);
		entryPrompt = "";
		helpText = getString(R.string.locker_w)
				+ "，该界面是个列表界面，通过单指向下拖动，依次可以获取到手机时间、日期（包括农历)、剩余电量、手机信号、未读短信个数、未接电话个数、星语消息、倒计时控制、黑屏省电模式开关、音乐快捷控制按钮等多个列表项。部分未显示的列表项，您可以左滑进入设置界面后，进入锁屏列表设置，然后选择开启或关闭部分列表项。";
		instance = this;
		final LinearLayout layout = (LinearLayout)findViewById(R.id.linearlayout);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		TouchGestureDetector gestureDetector = new TouchGestureDetector(this, layout){
			private boolean prompting = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On each touch-down the prompt is spoken, unless the previous prompt has not yet
				// reported any speech state change.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!prompting) {
						prompting = true;
						String str = LockScreenHiddenActivity.this.getString(R.string.prompt);
						SpeechHelper.getInstance().speakWithCallback(0, str, new SpeechCallback(){
							@Override
							public void onSpeechStateChanged(int state, int subState) {
								prompting = false;
							}			
						});
					}
				}
				return super.onTouch(v, event);
			}
		};
		gestureDetector.setGestureHandler(3, new GestureHandler() {
			@Override
			public void onGesture(MotionEvent event, GestureEvent gesture) {
				finish();
			}
		});
		
		gestureDetector.setGestureHandler(4, new GestureHandler() {
			@Override
			public void onGesture(MotionEvent event, GestureEvent gesture) {
				openOverlaySettings();
			}
		});	
		// 不是由服务启动时，播报并启动锁屏服务
		if (!getIntent().getBooleanExtra("fromService", false)) {
			SpeechHelper.getInstance().speak("锁屏界面");
			// Lets the following onResume skip repeating the title just spoken.
			serviceStarted = true;
			startService(new Intent(this, LockScreenService.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finished is set before the service is told, so a launch made during that call is routed
		// through LaunchHelper.
		finished = true;
		LockScreenService.onActivityHidden(this);
		LockScreenService.refreshLockState(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// During a call the activity closes at once, leaving finished and the tracker untouched.
		if (LockScreenService.inCall) {
			finish();
			return;
		}
		
		finished = false;
		ActivityTracker.onResume(this);
		if (DeviceInfo.isModel2019()) {
			// An unset value defaults to 1, so guidance runs until a task stores 0. Removing the
			// callback before posting keeps only one copy queued, and returning early skips
			// resuming the lock.
			boolean useGuidance = Settings.System.getInt(getContentResolver(), "com.elvator.fistboot.useguidance", 1) == 1;
			if (useGuidance) {
				handler.removeCallbacks(guidanceTask);
				handler.postDelayed(guidanceTask, 1500);
				return;
			}
		} else if (DeviceInfo.isKeypadDevice() && !unlockDone) {
			// If the dialog is already showing, resuming does nothing more.
			if (isDialogShowing()) {
				return;
			}
			boolean useGuidance = Settings.System.getInt(getContentResolver(), "com.elvator.fistboot.useguidance", 1) == 1;
			if (useGuidance) {
				handler.removeCallbacks(showGuidanceTask);
				handler.postDelayed(showGuidanceTask, 200);
				return;
			}
		}
		
		// Launches with the recents-lock action leave the lock state alone.
		if (!"com.elvator.action.recents.lock".equals(getIntent().getAction()))
			LockScreenService.resumeLock(this);
		
		Window window = getWindow();
		if (window != null) {
			KeyguardManager keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
			// The keyguard is dismissed only when the device has no secure lock; fullscreen is
			// always added.
			if (!keyguardManager.isDeviceSecure()) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// The title is spoken unless onCreate just spoke it or the service reports the screen is
		// off.
		if (!serviceStarted && !LockScreenService.screenOff) {
			SpeechHelper.getInstance().speak("锁屏界面");
		}
		serviceStarted = false;
		
		Intent intent = getIntent();
		Intent startIntent = intent.getParcelableExtra("startIntentForResult");
		if (startIntent != null) {
			// Removing the extra first makes it one-shot, so a later resume does not launch it
			// again.
			intent.removeExtra("startIntentForResult");
			startActivityForResult(startIntent, 1);
			refreshLock();
		}
		
		if (intent.getBooleanExtra("startRandomwalk", false)) {
			// Also one-shot. Nothing happens when EntityManager holds no RandomwalkEntity.
			intent.removeExtra("startRandomwalk");
			RandomwalkEntity randomwalkEntity = EntityManager.getDefault().<RandomwalkEntity>getEntity(RandomwalkEntity.class);
			if (randomwalkEntity != null)
				randomwalkEntity.OnItemClicked(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a stop caused by a launch helper reports the activity as hidden, and doing so
		// clears the flag.
		if (launching) {
			launching = false;
			LockScreenService.onActivityHidden(this);
			LockScreenService.refreshLockState(this);
		}
	}

	public String getFormTitle() {
		return formTitle;
	}

    public void enableXiaomiFullscreen() {
        // Only Xiaomi devices change: the force-not-fullscreen flag is swapped for fullscreen.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                    );
        }
    }

    public void disableXiaomiFullscreen() {
        // Reverses enableXiaomiFullscreen on Xiaomi devices.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    );
        }
    }

	public void openLockSetting() {
		launchInLockScreen(new Intent(this, LockSetting.class));
	}

	public void unlockSuccess() {
		AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_UNLOCK, true);
		// Passing true makes restoreLockTask hand true to restoreLock 50 ms later.
		scheduleRestore(true);
	}

	public void exitLock() {
		finish();
		// The activity closes with no transition animation before the lock refresh is scheduled.
		overridePendingTransition(0, 0);
		refreshLock();
	}

}
