/*
 * Shows the signal and SIM state as a non-clickable label. notifyKeyChanged rebuilds the text from
 * LockScreenHiddenActivity's status strings for one of two keys: a single status, or a dual-SIM
 * text chosen by the SIM count. The lock screen is refreshed only when the text differs from the
 * last one shown.
 */
package com.elvator.lockscreen.entity;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.R;
import com.elvator.lockscreen.SimCardUtil;

public class TelephonyEntity extends Entity {
	public TelephonyEntity() {
		// A placeholder until the first relevant key change replaces it.
		displayText = "信号检测中...";
	}
	
	/**
	 * Starts empty so the first call, even for an unrelated key, refreshes with the placeholder or
	 * the computed text.
	 */
	private String lastDisplayText = "";

	@Override
	public void notifyKeyChanged(String key) {
		if (key.equals("simcard_state_changed")) {
			displayText = LockScreenHiddenActivity.getSignalStatus();
		}
		else if (key.equals("dual_simcard_state_changed"))
		{
			int scount = SimCardUtil.getSimCount(context);
			if (scount >= 2)
			{
				displayText = LockScreenHiddenActivity.getSim1Status() + ","
						+ LockScreenHiddenActivity.getSim2Status();
			} else if (scount == 1)
			{
				// With one SIM, slot 0 is checked and then slot 1, so a ready slot 1 overrides.
				// The card-one or card-two prefix is stripped because only one card is shown.
				if (SimCardUtil.getSimState2(context, 0) == TelephonyManager.SIM_STATE_READY)
				{
					displayText = LockScreenHiddenActivity.getSim1Status().replace("卡一", "");
				}
				if (SimCardUtil.getSimState2(context, 1) == TelephonyManager.SIM_STATE_READY)
				{
					displayText = LockScreenHiddenActivity.getSim2Status().replace("卡二", "");
				}
			} else
			{
				displayText = "信号：无SIM卡";
			}
		}
		
		// Runs for every key, but only a changed text triggers a refresh, so repeated identical
		// notifications do not redraw.
		if (!displayText.equals(lastDisplayText)) {
			lastDisplayText = displayText;
			refreshLockScreen("信号变化");
		}
	}

	@Override
	public void OnItemClicked(Context lockScreenContext) {
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_signal;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

}
