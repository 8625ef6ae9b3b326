/*
 * Supplies the keypad view's layout flags and input purpose, and receives its completion, cancel
 * and forgot-password events.
 */
package com.elvator.lockscreen;

public interface LockScreenHost {
	public int getInputPurpose();
	public boolean isIdCardMode();
	public boolean isBlankKeypad();
	public void onGestureCancel();
	public void onPasswordComplete(String input);
	public void onForgetPassword();
}
