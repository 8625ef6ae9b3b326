/*
 * Implements an on/off anti-theft item that arms MoveWarningController, which needs an
 * accelerometer, and saves the on state in preference. Construction resumes an alarm still in
 * progress after 8 s, starting it and prompting for the password, or re-arms detection after 2 s
 * when the saved state is on. Turning the item on from a click probes the sensor, confirms through
 * a dialog and, when no lock password exists, makes the user type 1234, which then becomes the
 * lock password. Turning it off goes through the password prompt. stopDetector, pauseDetector and
 * resumeDetector keep the controller, the saved flag, stateText and the list display in step.
 */
package com.elvator.lockscreen.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.ui.dialog.BaseDialog;
import app.ui.dialog.ConfirmDialog;
import app.common.ui.dialog.InputDialog;
import app.common.ui.dialog.InputValidator;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.LockScreenView;
import com.elvator.lockscreen.MoveWarningController;
import com.elvator.lockscreen.R;

public class MoveWarningEntity extends Entity {
	private static final String KEY_MOVE_WARNING_OPENED = "isMoveWarningOpen";
	/**
	 * The constructor also assigns this field. getInstance creates the instance lazily with no
	 * synchronization, so callers must stay on one thread to get a single instance.
	 */
	public static MoveWarningEntity sInstance;    
	/**
	 * Created at class load, so it binds to the looper of the thread that first touches the class.
	 */
	private static final Handler sHandler = new Handler();

	final MoveWarningController mChargeMoveDetector;

	public static MoveWarningEntity getInstance() {
		if(sInstance == null) {
			sInstance = new MoveWarningEntity();
		}
		return sInstance;
	}

	private MoveWarningEntity() {
		super();
		sInstance = this;
		setDisplayText();

		mChargeMoveDetector = new MoveWarningController(context);

		// Each delayed runnable checks its condition again when it fires, so a state change within
		// the 8 s or 2 s window cancels the action.
		if (mChargeMoveDetector.isAlarming()) {
			sHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mChargeMoveDetector.isAlarming()) {
						mChargeMoveDetector.startAlarm();
						showPwdInputUI();
					}
				}
			}, 8000);
		} else if(isMoveWarningOpened()) {
			sHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isMoveWarningOpened()) {
						mChargeMoveDetector.start();
					}
				}
			}, 2000);
		}
	}

	/**
	 * The state word, 开 (on) or 关 (off), shown by getDescription. Only setDisplayText recomputes
	 * it from the saved flag.
	 */
	private String stateText = "关";
	private void setDisplayText() {
		displayText = context.getString(R.string.movewarning);
		stateText = isMoveWarningOpened() ? "开" : "关";
	}

	private void setMoveWarningState(boolean isOpen) {
		// commit writes synchronously, so isMoveWarningOpened sees the new value as soon as this
		// returns.
		preference.edit().putBoolean(KEY_MOVE_WARNING_OPENED, isOpen).commit();
	}

	private void showPwdInputUI() {
		LockScreenHiddenActivity.getInstance().promptPassword(5);
	}

	@Override
	public boolean isSwitchOnOff() {
		return true;
	}

	@Override
	public boolean isSelected() {
		return isMoveWarningOpened();
	}

	private ListTouchFormActivity mListTouchFormActivity;

	@Override
	public void OnItemClicked(final Context context) {
		// The cast requires clicks to come from a ListTouchFormActivity. The activity is kept so
		// refreshLockScreen can notify its adapter.
		mListTouchFormActivity = (ListTouchFormActivity) context;
		if (!isMoveWarningOpened()) {
			// 先试着启动一次，以检查是否支持加速度传感器
			if (mChargeMoveDetector.start()) {
				// The probe is stopped at once. Real detection starts only in
				// beginMoveWarningDetector, after the dialog is confirmed.
				mChargeMoveDetector.stop();

				final boolean isPasswordRequired = LockScreenView.isPasswordRequired(context);
				String confirmMsg = isPasswordRequired ? "确认开启防盗模式吗？"
						+ "开启后，解除防盗模式需要输入锁屏密码。" : "开启防盗模式后，"
								+ "解锁需要输入锁屏密码，密码默认为1234，当密码输入错误或者没有输入密码时，手机就开始自动响铃，"
								+ "确定开启防盗模式吗？";
				final ConfirmDialog dialog = new ConfirmDialog((Activity)context, confirmMsg) {
					@Override
					public String getSpeakText() {
						String msg = super.getSpeakText();
						// These changes affect speech only: a pronunciation hint for 解 and the
						// default password read digit by digit. The displayed text is unchanged.
						msg = msg.replace("解锁", "解[=jie3]锁");
						msg = msg.replace("1234", "一二三四");
						return msg;
					}
				};
				dialog.setFinishListener(new BaseDialog.FinishListener() {
					@Override
					public void onResult(boolean changed) {
						if (changed) {
							if (isPasswordRequired) {
								beginMoveWarningDetector();
							} else {
								InputValidator validator = new InputValidator() {
									@Override
									public int getMaxLength() {
										return 4;
									}

									@Override
									public boolean isMasked() {
										return false;
									}

									@Override
									public String getDefaultValue() {
										return null;
									}

									@Override
									public String validate(String inputValue) {
										// Only the exact string 1234 returns null, which means
										// valid. Any other input, empty included, returns the
										// retry message.
										if (TextUtils.equals("1234", inputValue)) {
											return null;
										} else {
											return "密码错误，请重新输入";
										}
									}
								};

								InputDialog.InputResultListener listener = new InputDialog.InputResultListener() {
									@Override
									public void onResult(String result) {
										// The default password is saved as the real lock password
										// before detection starts.
										LockScreenView.setUserPassword(context, "1234");
										beginMoveWarningDetector();
									}
								};

								InputDialog.showInput((Activity) context, "请输入刚才提示的锁屏初始密码", null, null, 3, validator, listener);
							}
						}
					}
				});
				dialog.show();
			} else {
				SpeechHelper.getInstance().speakNow("您的手机不支持加速度传感器，防盗模式无法使用！");
			}
		} else {
			showPwdInputUI();
		}
	}

	public void beginMoveWarningDetector() {
		if (mChargeMoveDetector.start()) {
			setMoveWarningState(true);
			setDisplayText();
			SpeechHelper.getInstance().speakNow("已开启");
			refreshLockScreen("防盗模式打开");
		} else {
			SpeechHelper.getInstance().speakNow("防盗模式开启失败，您的手机不支持加速度传感器");
		}
	}

	public void cancelNotify(boolean enable) {
		// Stops detection when enable is true or an alarm is sounding; in any other case the call
		// does nothing.
		if (enable || mChargeMoveDetector.isAlarming()) {
			stopDetector();
		}
	}

	@Override
	protected String getDescription() {
		return stateText;
	}

	@Override
	public String getSpeakString() {
		return getItem() + "," + getDescription();
	}

	public boolean isMoveWarningOpened() {
		return preference.getBoolean(KEY_MOVE_WARNING_OPENED, false);
	}

	@Override
	public boolean isPasswordProteced() {
		return false;
	}

	/**
	 * Set by pauseDetector so that stopDetector stays silent and resumeDetector knows to re-arm.
	 * The saved flag is cleared while paused.
	 */
	private boolean isMoveWarningPaused = false;
	public void pauseDetector() {
		if (isMoveWarningOpened() && !isMoveWarningPaused) {
			isMoveWarningPaused = true;
			stopDetector();
		}
	}

	@Override
	public void refreshLockScreen(String cause) {
		if (mListTouchFormActivity != null)
			mListTouchFormActivity.listAdapter.notifyDataSetChanged();
	}

	public void resumeDetector() {
		if (isMoveWarningPaused) {
			isMoveWarningPaused = false;
			setMoveWarningState(true);
			setDisplayText();
			refreshLockScreen("防盗模式打开");
			mChargeMoveDetector.start();
		}
	}

	@Override
	public void start() {
		super.start();
		setDisplayText();
	}

	@Override
	public void stop() {
		super.stop();
	}

	private void stopDetector() {
		if (!isMoveWarningPaused) {
			// Paused stops say nothing. Otherwise the alarm state is read before the controller
			// stops, to pick which message to speak.
			String sTip = mChargeMoveDetector.isAlarming() ?
					"报警解除，防盗模式已关闭" : "防盗模式已关闭";
			SpeechHelper.getInstance().speakNow(sTip);
		}
		mChargeMoveDetector.stop();
		setMoveWarningState(false);
		setDisplayText();
		refreshLockScreen("防盗模式关闭");
	}
}
