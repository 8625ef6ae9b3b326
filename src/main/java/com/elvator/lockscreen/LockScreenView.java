/*
 * Builds the lock screen as a list of entity rows and turns touches, gestures and key presses into
 * unlock, settings, dialing and row-click actions. Most of these actions first call
 * isPasswordRequired; when it is true they hand off to LockScreenHiddenActivity.promptPassword
 * with a different request code instead of acting directly. Two time stamps gate repeated actions
 * to one per second. The static helpers at the end read and write the passwords and flags in the
 * "lockscreen" SharedPreferences file that isPasswordRequired depends on.
 */
package com.elvator.lockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.location.LocationReporter;
import app.device.KeyLongPressDetector;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.AppSettings;
import com.elvator.common.ConfigStore;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.common.gesture.event.GestureEvent;
import com.elvator.common.gesture.handler.GestureHandler;
import com.elvator.common.view.ListItemView;
import com.elvator.lockscreen.entity.Entity;
import com.elvator.lockscreen.entity.EntityManager;
import com.elvator.lockscreen.entity.IEntity;
import com.elvator.lockscreen.entity.MoveWarningEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockScreenView extends LinearLayout implements KeyLongPressDetector.KeyLongPressListener {

	/**
	 * Holds the protected entity whose click was deferred; it is set only in itemClickListener,
	 * just before promptPassword(3) is called.
	 */
	public static IEntity pendingEntity = null;

	/**
	 * Static, so it is shared by every instance; both the left action and entity clicks stamp it,
	 * so one blocks the other for a second.
	 */
	public static long lastActionTime = 0; 
	
	List<ListItem> items = new ArrayList<ListItem>();

	private CustomListView listView;

	private boolean canSelect = true;

	private Context context;

	private View rootView;
	
	private KeyLongPressDetector keyHandler = new KeyLongPressDetector();
	/**
	 * Per-instance stamp for the right action only, kept apart from lastActionTime.
	 */
	private long lastFlingTime = 0;
	
	/**
	 * Field initializers such as keyHandler and entityManager have already run here, so initViews
	 * and entityManager.init can use them.
	 */
	public LockScreenView(Context context) {
		super(context);
		this.context = context;

		// Passing this as the root attaches the inflated layout to this view, so initViews must
		// come after this call to find the list and tips views.
		rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.lockscreen, this);
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		initViews();
		entityManager.init();
	}
	
	private void handleLeftAction() {
		// Without a password the settings screen opens at most once per second; with one, the
		// request goes through the password prompt with code 1 and no rate limit.
		if (!isPasswordRequired(context)) {
			if (!isIntervalElapsed(LockScreenView.lastActionTime))
        		return;

        	LockScreenView.lastActionTime = SystemClock.elapsedRealtime();
			LockScreenHiddenActivity.getInstance().openLockSetting();
		} else {
			LockScreenHiddenActivity.getInstance().promptPassword(1);
		}
	}

	private void handleRightAction() {
		// The one-second gate runs before the password check, so it limits both the direct unlock
		// and the prompt with code 2.
		if (!isIntervalElapsed(lastFlingTime)) {
	    	return;
	    }

	    lastFlingTime = SystemClock.elapsedRealtime();

		if (!LockScreenView.isPasswordRequired(context)) {
			LockScreenHiddenActivity.getInstance().unlockSuccess();
		} else {
			LockScreenHiddenActivity.getInstance().promptPassword(2);
		}
	}

	private void registerGestures() {
		listView.setGestureHandler(3, new GestureHandler() {

			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				handleLeftAction();
			}

		});
		listView.setGestureHandler(4, new GestureHandler() {

			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				handleRightAction();
			}

		});

		listView.setGestureHandler(8, new GestureHandler() {

					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
					}

				});

		listView.setGestureHandler(7, new GestureHandler() {

					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						
					}

				});

		listView.setGestureHandler(5, new GestureHandler() {
					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						
					}

				});
		listView.setGestureHandler(6, new GestureHandler() {
					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						
					}

				});

		listView.setGestureHandler(13, new GestureHandler() {
					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						
					}

				});

		listView.setGestureHandler(14, new GestureHandler() {
					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						
					}

				});

		listView.setGestureHandler(15, new GestureHandler() {

					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						
					}

				});

		listView.setGestureHandler(16, new GestureHandler() {

					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
					}

				});
		listView.setGestureHandler(9, new GestureHandler() {

					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {

					}

				});

		listView.setGestureHandler(10, new GestureHandler() {

					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {

						
					}
				});
		listView.setGestureHandler(12, new GestureHandler() {

					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						
					}

				});

		listView.setGestureHandler(11, new GestureHandler() {

					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						
					}

				});
		
		// 锁屏：优先交给读屏服务处理，否则使用设备管理器
		listView.setGestureHandler(-9, new GestureHandler() {

			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				if (AppSettings.getVersionCode(context, "com.elvator.phoneapp") > 5388) {
					Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
					intent.setPackage("com.elvator.phoneapp");
					intent.putExtra("ExtraCommand", "handleSTFuntions");
					intent.putExtra("funtionName", "SCREEN_LOCK");
					if (context.startService(intent) != null) {
						return;
					}
				}

				// lockNow needs this component to be an active device admin; if it is not, a
				// spoken hint is given and the system screen for adding the admin is opened
				// instead.
				DevicePolicyManager policyManager = (DevicePolicyManager) context
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				ComponentName componentName = new ComponentName("com.elvator.lockscreen", "com.elvator.lockscreen.LockScreenAdmin");
				// 判断该组建是否有系统管理员的权限
				if (policyManager.isAdminActive(componentName)) {
					policyManager.lockNow(); // 直接锁屏
				} else {
					SpeechHelper.getInstance().speakNow("要使用手势锁屏功能，请先激活设备管理器");
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
					intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "示例手势锁屏");
					// NEW_TASK is needed because the view's context need not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
		        }
			}
		});


		listView.setGestureHandler(1, new GestureHandler() {

			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				listView.selectPrevious();
			}
		});

		listView.setGestureHandler(2, new GestureHandler() {
					@Override
					public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
						listView.selectNext();
					}

				});

		listView.setGestureHandler(27, new GestureHandler() {

			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				// Re-arms tap-to-click after handler 25 has cleared canSelect.
				canSelect = true;
			}
		});

		listView.setGestureHandler(25, new GestureHandler() {

			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				if (isYInSelectedView(motionEvent.getRawY()) && canSelect) {
					DeviceInfo.vibrate(listView.getContext());
					AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_LINE_SWITCH);
					listView.clickSelected();
				} else {
					int lastCursor = listView.getSelectedPosition();
					selectAtY(motionEvent.getRawY(), false);
					if (!canSelect || (lastCursor == listView.getSelectedPosition()))
						return;
				}
				canSelect = false;
			}
		});
	}
	/**
	 * Compares screen Y to the selected row's on-screen span, edges included; with no selected
	 * view it returns false.
	 */
	private boolean isYInSelectedView(float y) {
		View view = listView.getSelectedView();
		if (view == null) {
			return false;
		}

		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		if (location[1] + view.getHeight() >= y && location[1] <= y) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Uses raw screen coordinates, so touches above or below the list are ignored. Children are
	 * scanned top to bottom and the first whose bottom edge reaches y wins. Example: list top at
	 * 100, rows 50 high, y = 170 gives row 0 bottom 150, then row 1 bottom 200, so cursor = first
	 * visible + 1. If y falls below the last row, nothing is found and canSelect is set true.
	 */
	private void selectAtY(float y, boolean inform) {
		final int[] location = new int[2];
		listView.getLocationOnScreen(location);

		if (y < location[1] || y > location[1] + listView.getHeight()) {
			return;
		}

		boolean findFocused = false;

		for (int i = 0; i < listView.getChildCount(); i++) {
			View targetView = listView.getChildAt(i);
			targetView.getLocationOnScreen(location);

			if (location[1] + targetView.getHeight() >= y) {
				final int cursor = listView.getFirstVisiblePosition() + i;
				// With inform false, re-selecting the current row is skipped and canSelect stays
				// unchanged.
				if (inform || (cursor != listView.getSelectedPosition())) {
					listView.selectItem(cursor);
					canSelect = false;
				}
				findFocused = true;
				break;
			}
		}
		if (!findFocused) {
			canSelect = true;
		}
	}
	
	/**
	 * True when the move warning entity exists and reports it is open, or when a non-empty user
	 * password is stored and unlockUsePwd is on (it defaults to true).
	 */
	public static boolean isPasswordRequired(Context context) {
		return (MoveWarningEntity.sInstance != null && MoveWarningEntity.sInstance.isMoveWarningOpened()) 
				|| (LockScreenView.hasUserPassword(context) && LockScreenView.getUnlockUsePwd(context));
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListItem item = items.get(position);
			if (item instanceof IEntity) {
				IEntity entity = (IEntity) item;
				// A protected entity is deferred to the password prompt only while a password is
				// required; otherwise it runs directly, at most once per second under the shared
				// lastActionTime.
				if (entity.isPasswordProteced() && isPasswordRequired(LockScreenView.this.context)) {
					pendingEntity = entity;
					LockScreenHiddenActivity.getInstance().promptPassword(3);
				}
				else {
					if (LockScreenView.isIntervalElapsed(lastActionTime))
					{
						lastActionTime = SystemClock.elapsedRealtime();
						entity.OnItemClicked(context);
					}
				}
			}
		}
	};

	/**
	 * The touch form is read from system settings and compared with the static currentForm, so row
	 * backgrounds are reset and redrawn only when the value changes.
	 */
	public void applySettings() {
		tipsLayout.setVisibility(ConfigStore.getInstance().getBoolean(
				"show_operate_tips", true) ? View.VISIBLE : View.GONE);

		int listTouchForm = Settings.System.getInt(context.getContentResolver(),
				"ListTouchFormSet", ListTouchFormActivity.defaultForm);
		if (listTouchForm != ListTouchFormActivity.currentForm) {
			ListTouchFormActivity.currentForm = listTouchForm;
			ListItemView.resetDefBackground();
			listView.refreshBackground();
		}
	}

	private String pressedDigit = null;
	@Override
	public boolean onKeyClick(int keyCode) {
		if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
				|| keyCode == KeyEvent.KEYCODE_POUND
				|| keyCode == KeyEvent.KEYCODE_STAR) {
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				// Maps a key code to its ASCII digit: KEYCODE_5 is 12, and 12 + 48 - 7 = 53, which
				// is '5'.
				pressedDigit = String.valueOf((char)(keyCode + 48 - KeyEvent.KEYCODE_0));
			} else if (keyCode == KeyEvent.KEYCODE_STAR) {
				pressedDigit = "*";
			} else if (keyCode == KeyEvent.KEYCODE_POUND) {
				pressedDigit = "#";
			}
			
			if (pressedDigit != null) {
				if (!isPasswordRequired(context))
					LockScreenHiddenActivity.getInstance().dialPhoneNumber(pressedDigit);
				else {
					LockScreenHiddenActivity.getInstance().setFormTitle(pressedDigit);
					LockScreenHiddenActivity.getInstance().promptPassword(4);
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (LockScreenApplication.isSpecialDevice()) {
				if (ConfigStore.getInstance().getBoolean(context.getString(R.string.report_loc_onback_keytap), true)) {
					LocationReporter.getInstance(context).requestLocationOnce();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Also called from the constructor; registerGestures and applySettings need listView and
	 * tipsLayout, so the lookups come first.
	 */
	public void initViews() {
		listView = (CustomListView) rootView.findViewById(R.id.list);
		tipsLayout = rootView.findViewById(R.id.op_tips_layout);

		listView.setKeyHandler(this);
		listView.setOnItemClickListener(itemClickListener);
		listView.setExtendsTouchFormActivity(false);

		registerGestures();
		applySettings();
		keyHandler.setListener(this);
	}
	
	private View tipsLayout;

	public EntityManager entityManager = EntityManager.getDefault();

	/**
	 * items is cleared and refilled in place, keeping only visible entities, then sorted by
	 * ListItem ordering. The first call gives the list to setItemsData; later calls only notify
	 * the existing adapter.
	 */
	public void reloadEntities() {
		items.clear();

		for (Entity entity : entityManager.getEntities()) {
			if (entity.isVisiable()) {
				items.add(entity);
			}
		}

		Collections.sort(items);

		@SuppressWarnings("rawtypes")
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			listView.setItemsData(items);
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The detector always sees key-down so it can time presses, and the event still goes on to
		// the default handling.
		keyHandler.onKeyDown(keyCode, event);
    	return super.onKeyDown(keyCode, event);
    }
	
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Keys the long-press detector consumes stop here, before any of the mappings below.
    	if (keyHandler.onKeyUp(keyCode, event)) {
    		return true;
    	}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			listView.selectPrevious();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			listView.selectNext();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			listView.onKeyUp(keyCode, event);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			handleRightAction();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			handleLeftAction();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_POWER) {
			return true;
		} else if (!LockScreenApplication.isSpecialDevice()) {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
			int count = preference.getInt("fling_right_unlock_warming", 0);
			if (count < 10) {
				preference.edit().putInt("fling_right_unlock_warming", count + 1).commit();
				SpeechHelper.getInstance().speak("请右滑解[=jie3]锁");
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ENDCALL) {
			return true;
		}
		
		SpeechHelper.getInstance().speak("请按右方向键或右滑解[=jie3]锁");
		return true;
	}
    
    private static boolean isIntervalElapsed(long startTime) {
    	// Strictly more than 1000 ms must pass; a zero stamp, as at start-up, always passes.
    	return ((SystemClock.elapsedRealtime() - startTime) > 1000);
    }
    
    public static boolean checkUserPassword(Context context, String password) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);

    	String userPwd = settings.getString("user_password", null);
    	
    	// A missing stored password or a null input both give false, since equals(null) is false.
    	return password != null && password.equals(userPwd);
    }
    
    public static boolean checkSuperPassword(Context context, String password) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);

    	String superPwd = settings.getString("super_password", null);
    	
    	return password != null && password.equals(superPwd);
    }
    
    public static boolean hasUserPassword(Context context) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);

    	// The default is the empty string, so a missing key counts as no password.
    	String pwd = settings.getString("user_password", "");
    	
    	return pwd.length() > 0;
    }

    public static boolean hasSuperPassword(Context context) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);

    	String pwd = settings.getString("super_password", "");
    	
    	return pwd.length() > 0;
    }
    
    public static void setUserPassword(Context context, String pwd) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
		editor.putString("user_password", pwd);
		editor.commit();
    }
    
    public static void setSuperPassword(Context context, String pwd) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = settings.edit();
		editor.putString("super_password", pwd);
		editor.commit();
    }
    
    public static boolean getUnlockUsePwd(Context context) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);
    	
    	// Defaults to true, so a stored user password is enforced until this is turned off.
    	return settings.getBoolean("unlockUsePwd", true);
    }
    
    public static void setUnlockUsePwd(Context context, boolean use) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);

    	settings.edit().putBoolean("unlockUsePwd", use).commit();
    }

    public static boolean getSpeakPwdWhileVerify(Context context) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);
    	
    	return settings.getBoolean("SpeakPwdWhileVerify", true);
    }
    
    public static void setSpeakPwdWhileVerify(Context context, boolean speakPwd) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);

    	settings.edit().putBoolean("SpeakPwdWhileVerify", speakPwd).commit();
    }
    
    public static void resetPasswords(Context context) {
    	SharedPreferences settings = context.getSharedPreferences("lockscreen",
                Context.MODE_PRIVATE);

    	SharedPreferences.Editor editor = settings.edit();
		// Putting null removes the key, so afterwards hasUserPassword and hasSuperPassword return
		// false and both checks fail.
		editor.putString("user_password", null);
		editor.putString("super_password", null);
		editor.putBoolean("unlockUsePwd", false);
		editor.putBoolean("SpeakPwdWhileVerify", false);
		editor.commit();
		
		// Also cancels an active move warning, the other condition that isPasswordRequired looks
		// at.
		if (MoveWarningEntity.sInstance != null) {
			MoveWarningEntity.sInstance.cancelNotify(true);
		}
    }
}
