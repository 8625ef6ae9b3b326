/*
 * Robolectric end-to-end tests of the lock screen. Before each test, LockScreenHiddenActivity
 * starts with a MAIN intent, the LockScreenService it asked for is created, the shadow speech
 * engine is marked ready, and the looper runs. The lock view is found among the views the service
 * added to its WindowManager. Gestures are sent to its list as touch sequences of down, move and
 * up, while keys go straight to the view, the list or the keypad. Assertions read the spoken-text
 * log, the activities started, and whether a LockScreenView is shown.
 */
package com.elvator.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvator.common.ListItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Starts the app as the launcher does: the lock activity, then the service it asks for. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
	private ActivityController<LockScreenHiddenActivity> lock;
	private ServiceController<LockScreenService> service;
	private ShadowTextToSpeech tts;

	@Before
	public void launch() {
		lock = Robolectric.buildActivity(LockScreenHiddenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The service is built from the exact intent the activity started, so it gets the same
		// extras as on the real launch path.
		service = Robolectric.buildService(LockScreenService.class, shadowOf(lock.get()).getNextStartedService()).create();
		// The last TextToSpeech instance is the one created during launch; firing onInit with
		// SUCCESS lets queued speech reach the log.
		tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
	}

	@After
	public void stop() {
		service.destroy();
	}

	private static void idle() {
		// Advances the main looper by 100 ms, which runs anything posted or delayed within that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private List<View> shown() {
		// Copies the shadow's view list so that removeIf does not change it, then keeps only
		// LockScreenView instances; an empty result means the lock is not shown.
		List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE))).getViews());
		views.removeIf(v -> !(v instanceof LockScreenView));
		return views;
	}

	private CustomListView list() {
		// Expects exactly one lock view to be showing; get(0) throws if none is shown.
		return shown().get(0).findViewById(R.id.list);
	}

	private void swipe(int dx) {
		touch(dx, 200);
	}

	private void touch(int dx, float y) {
		// Under Robolectric this advances the simulated clock rather than blocking the thread.
		SystemClock.sleep(1100); // the lock view ignores repeats within a second
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// The gesture starts at x=100, moves halfway and ends at 100+dx over 100 ms: swipe(200)
		// ends at x=300, swipe(-200) at x=-100, and swipe(0) is a tap in place.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, y, 0));
		idle();
	}

	@Test
	public void startsAndShowsTheLockList() {
		ListView list = list();
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("row: " + ((ListItem) list.getItemAtPosition(i)).speakText());
		}
		swipe(0);
		list.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		System.out.println("spoken: " + tts.getSpokenTextList());
		assertTrue(list.getCount() > 0);
		// The first spoken text comes from launch, before the tap and the key; the log keeps
		// speaking order.
		assertEquals("锁屏界面", tts.getSpokenTextList().get(0));
	}

	@Test
	public void tapOnTheSelectedRowOpensItAboveTheLockUntilItReturns() {
		SystemClock.sleep(3000); // the last action time of an earlier test outlives its clock
		list().selectItem(0);
		View row = list().getSelectedView();
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		// Taps 2 px above the bottom of the selected row's on-screen box, so the touch lands
		// inside that row.
		touch(0, at[1] + row.getHeight() - 2);
		// Opening the row must start the calendar activity for a result and hide the lock, and
		// returning its result must bring back exactly one lock view.
		Intent opened = shadowOf(lock.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.elvator.calendar.view.MainActivity", opened.getComponent().getClassName());
		assertTrue(shown().isEmpty());
		shadowOf(lock.get()).receiveResult(opened, 0, null);
		assertEquals(1, shown().size());
	}

	@Test
	public void digitKeyDialsWithoutTheUnlockHint() {
		long t = SystemClock.uptimeMillis();
		// A digit key on the lock view dials: the digit goes out as the PhoneNumber extra and is
		// spoken as just "5", with no unlock hint.
		shown().get(0).onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0));
		shown().get(0).onKeyUp(KeyEvent.KEYCODE_5, new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5, 0));
		assertEquals("5", shadowOf(lock.get()).getNextStartedActivityForResult().intent.getStringExtra("PhoneNumber"));
		idle();
		assertEquals("5", tts.getLastSpokenText());
	}

	@Test
	public void lockHoldsThroughACallAndAfterItsActivityIsDestroyed() {
		// With a password set, ringing must hide the lock, and the later idle state must bring it
		// back even though the activity has been destroyed.
		LockScreenView.setUserPassword(lock.get(), "1234");
		Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// The same Intent is reused, and putExtra replaces EXTRA_STATE, so the second broadcast
		// carries IDLE instead of RINGING.
		service.get().sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		idle();
		assertTrue(shown().isEmpty());
		lock.pause().stop().destroy();
		service.get().sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idle();
		assertEquals(1, shown().size());
	}

	@Test
	public void rightSwipeUnlocks() {
		// With no password set in this test, a 200 px right swipe removes the lock view and
		// finishes the activity.
		swipe(200);
		assertTrue(shown().isEmpty());
		assertTrue(lock.get().isFinishing());
	}

	/**
	 * With a password set, the same right swipe opens the keypad instead, and its intent must
	 * carry TargetAfterVerify equal to 2.
	 */
	private PasswordInputActivity openKeypad() {
		LockScreenView.setUserPassword(lock.get(), "1234");
		swipe(200);
		Intent keypad = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals(2, keypad.getIntExtra("TargetAfterVerify", 0));
		return Robolectric.buildActivity(PasswordInputActivity.class, keypad).setup().get();
	}

	private static void type(PasswordInputActivity keypad, String digits) {
		for (char c : digits.toCharArray()) {
			// Digit key codes are consecutive, so '4' maps to KEYCODE_0 + 4 = 7 + 4 = 11; only
			// digit characters give valid codes.
			int code = KeyEvent.KEYCODE_0 + c - '0';
			keypad.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		idle();
	}

	@Test
	public void rightPasswordUnlocks() {
		PasswordInputActivity keypad = openKeypad();
		// The lock view is already gone while the keypad is up.
		assertTrue(shown().isEmpty());
		type(keypad, "1234");
		assertTrue(keypad.isFinishing());
		assertTrue(lock.get().isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused() {
		PasswordInputActivity keypad = openKeypad();
		type(keypad, "0000");
		assertEquals("密码不正确，请重新输入", tts.getLastSpokenText());
		// A wrong code is spoken as refused, and neither the keypad nor the lock activity
		// finishes.
		assertTrue(!keypad.isFinishing() && !lock.get().isFinishing());
	}

	@Test
	public void leftSwipeOpensSettings() {
		swipe(-200);
		assertEquals(LockSetting.class.getName(), shadowOf(lock.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenOffLocksAgain() {
		swipe(200);
		// After unlocking and destroying the activity, screen-off must make the service show the
		// lock again and start LaunchHelper from the application.
		lock.pause().stop().destroy();
		service.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(1, shown().size());
		Intent started = shadowOf(service.get().getApplication()).getNextStartedActivity();
		assertEquals(LaunchHelper.class.getName(), started.getComponent().getClassName());
		// screenOff is static, so it is reset here to keep later tests in this JVM from seeing the
		// value this test left.
		LockScreenService.screenOff = false;
	}

	@Test
	public void simRemovalChangesTheSignalText() {
		// getSim1Status is static; before the change it must differ from the no-SIM text.
		assertNotEquals("卡一信号：无SIM卡", LockScreenHiddenActivity.getSim1Status());
		TelephonyManager tm = service.get().getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
		// A new ServiceState is set after marking slot 0 absent, and idling then lets the card-one
		// status update.
		shadowOf(tm).setServiceState(new ServiceState());
		idle();
		assertEquals("卡一信号：无SIM卡", LockScreenHiddenActivity.getSim1Status());
	}
}
