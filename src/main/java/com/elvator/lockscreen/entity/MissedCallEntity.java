/*
 * Keeps a lock-screen item showing the missed-call count, visible only while that count is above
 * zero. A dedicated HandlerThread runs task, which reads the count through CallLogUtil, rewrites
 * displayText, asks for a lock-screen refresh and copies the count into
 * LockScreenHiddenActivity.missedCallCount. The task is queued by start() and each time the call
 * state becomes idle. dispose() detaches the telephony listener and quits the thread.
 */
package com.elvator.lockscreen.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.CallLogUtil;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.R;

public class MissedCallEntity extends Entity {
	/**
	 * This entity owns the thread: the constructor starts it and dispose quits it, and telHandler
	 * posts onto its looper.
	 */
	private HandlerThread telHT = new HandlerThread(MissedCallEntity.class.getSimpleName());
	private Handler telHandler ;
	/**
	 * Written on telHT by task and read by isVisiable.
	 */
	private int unRead = 0;

	TelephonyManager telMgr;

	public MissedCallEntity() {
		super();
		telHT.start();
		telHandler = new Handler(telHT.getLooper());
		telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void OnItemClicked(Context context) {
		SpeechHelper.getInstance().stopSpeaking(true);
		// First tries the call-history screen with InvokeType 2. If that launch throws, it falls
		// back to the system dialer, and a second failure is only printed.
		try {
			ComponentName callHistoryCLN = new ComponentName("com.elvator.phonepackage", "com.elvator.phonepackage.CallHistory");
			Intent intent = new Intent();
			intent.putExtra("InvokeType", UNREAD_MSG_MODE);
			intent.setComponent(callHistoryCLN);
			startActivityFromEntry(intent);
		} catch (Exception e1) {
			e1.printStackTrace();
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);  
				startActivityFromEntry(intent);
			} catch (Exception e2) {
				e2.printStackTrace();
			}	
		}
	}

	@Override
	protected int getIconResourceId() {
		return R.drawable.ic_missingcalls;
	}

	@Override
	public void dispose() {
		// The listener is detached before the looper quits, so call-state callbacks stop posting
		// to a handler whose thread is ending.
		telMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
		telHandler.getLooper().quit();
		telHT.quit();
		super.dispose();
	}

	@Override
	public boolean isVisiable() {
		return super.isVisiable() && unRead > 0 ;
	}

	Runnable task = new Runnable() {

		@Override
		public void run() {
			unRead = CallLogUtil.getMissedCallCount(context);
			displayText = "未接来电：" + unRead;
			refreshLockScreen("未接来电");
			LockScreenHiddenActivity.missedCallCount = unRead;
		}
	};

	PhoneStateListener listener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Removing the pending task before posting keeps at most one reload queued, so
				// rapid state changes collapse into one call-log query.
				telHandler.removeCallbacks(task);
				telHandler.post(task);
				break;
			}
		}
	};


	static final int UNREAD_MSG_MODE = 2;

	@Override
	public void start() {
		telHandler.removeCallbacks(task);
		telHandler.post(task);
	}
}
