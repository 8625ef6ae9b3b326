/*
 * Drives the password keypad activity with simulated key presses and checks what ends up stored
 * through LockScreenView's password helpers. open() starts the keypad with a purpose code, and
 * type() sends keys. answer() plays out the confirmation dialog that the keypad starts for result
 * and hands its result back. lastSpoken() reads the latest speech output, which some tests compare
 * with the keypad's prompts.
 */
package com.elvator.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.SpeechHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class PasswordInputActivityTest {
	private static final String ID = "11010519491231002X";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Each test starts with the shared speech helper told that its engine initialised
		// successfully.
		SpeechHelper.getInstance().onInit(TextToSpeech.SUCCESS);
	}

	private PasswordInputActivity open(int purpose) {
		return Robolectric.buildActivity(PasswordInputActivity.class,
				new Intent(app, PasswordInputActivity.class).putExtra("Purpose", purpose)).setup().get();
	}

	/** Digits by their keys; X (and the forget cell) is the centre key. */
	static void type(Activity a, String keys) {
		// Each character becomes one key-down and key-up pair. 'X' maps to the centre key and a
		// digit d to KEYCODE_0 + d, so '7' gives KEYCODE_7.
		for (char c : keys.toCharArray()) {
			int code = c == 'X' ? KeyEvent.KEYCODE_DPAD_CENTER : KeyEvent.KEYCODE_0 + c - '0';
			a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	/** Answers the confirmation the keypad opened: centre key confirms, Back declines. */
	static void answer(Activity a, boolean yes) {
		// Takes the next pending for-result start, so the keypad must already have asked. Each
		// call answers the oldest unanswered request, and the dialog's result code and data are
		// then fed back with receiveResult.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, asked.intent).setup().get();
		if (yes) {
			d.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		} else {
			d.onBackPressed();
		}
		shadowOf(a).receiveResult(asked.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	static String lastSpoken() {
		// Needs at least one spoken text on the latest speech engine instance and returns the last
		// one.
		List<String> s = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
		return s.get(s.size() - 1);
	}

	private void setPasswords(String user) {
		LockScreenView.setSuperPassword(app, ID);
		LockScreenView.setUserPassword(app, user);
	}

	@Test
	public void setsIdNumberThenPassword() {
		// With nothing stored, purpose 0 takes the 18-character ID first and then the user
		// password, each behind its own confirmation.
		PasswordInputActivity a = open(0);
		type(a, ID);
		answer(a, true);
		assertTrue(LockScreenView.checkSuperPassword(app, ID));
		type(a, "1234");
		answer(a, true);
		assertTrue(LockScreenView.checkUserPassword(app, "1234"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void idNumberShorterThan18IsNotTaken() {
		PasswordInputActivity a = open(0);
		// Seventeen characters start no confirmation and store nothing.
		type(a, ID.substring(1));
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertFalse(LockScreenView.hasSuperPassword(app));
	}

	@Test
	public void declinedConfirmationKeepsNoPassword() {
		LockScreenView.setSuperPassword(app, ID);
		// With the super password already set, purpose 0 asks only for the user password.
		PasswordInputActivity a = open(0);
		type(a, "1234");
		answer(a, false);
		assertFalse(LockScreenView.hasUserPassword(app));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("取消,返回", lastSpoken());
	}

	@Test
	public void changesPasswordAfterOldOne() {
		setPasswords("1234");
		PasswordInputActivity a = open(1);
		type(a, "1234");
		// The first four digits check the old password, and the next four are the new one.
		type(a, "5678");
		answer(a, true);
		assertTrue(LockScreenView.checkUserPassword(app, "5678"));
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		setPasswords("1234");
		PasswordInputActivity a = open(1);
		type(a, "4321");
		assertEquals("密码不正确，请重新输入", lastSpoken());
		type(a, "5678");
		// After a wrong old password, four more digits still start no confirmation.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(LockScreenView.checkUserPassword(app, "1234"));
	}

	@Test
	public void deletesPassword() {
		setPasswords("1234");
		PasswordInputActivity a = open(3);
		type(a, "1234");
		assertFalse(LockScreenView.hasUserPassword(app));
	}

	@Test
	public void forgottenPasswordIsResetWithIdNumber() {
		setPasswords("1234");
		PasswordInputActivity a = open(1);
		// Starts with the centre key, then the full ID, then the new password, which alone is
		// confirmed.
		type(a, "X" + ID);
		type(a, "4321");
		answer(a, true);
		assertTrue(LockScreenView.checkUserPassword(app, "4321"));
	}

	@Test
	public void typedDigitsAreNotReadAloudWithoutHeadsetWhenVerifySpeechIsOff() {
		setPasswords("1234");
		LockScreenView.setSpeakPwdWhileVerify(app, false);
		PasswordInputActivity a = open(2);
		type(a, "12");
		// Neither a touch at x 10, y 0 on the keypad view nor the delete key may leave the typed
		// digits or the deleted digit as the last speech.
		a.findViewById(R.id.myview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		assertNotEquals("您已输入:12", lastSpoken());
		a.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertNotEquals("删除2", lastSpoken());
	}
}
