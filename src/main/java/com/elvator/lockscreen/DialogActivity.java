/*
 * A small confirm screen that shows a hint from the launching intent and speaks it, then ends with
 * OK or cancel. The text is read again on every resume and on gesture 20. Gesture 4, the confirm
 * key and the enter key finish with RESULT_OK. Gesture 3 finishes with RESULT_CANCELED, and both
 * paths send the launching intent back to the caller. Back also cancels, but returns no intent.
 */
package com.elvator.lockscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.stat.tracker.ActivityTracker;

import com.elvator.common.SpeechHelper;
import com.elvator.common.TouchFormActivity;

/**
 * 迷你提示
 *  
 */
@TargetApi(15)
public class DialogActivity extends TouchFormActivity {
	
	com.elvator.common.gesture.TouchGestureDetector gestureHelper = null;
	private TextView textView = null;
	private Intent intent;

	@Override
	public void onBackPressed() {
		// Unlike the cancel gesture, this sets the cancel result without passing the intent back.
		SpeechHelper.getInstance().speakNow("取消,返回");
		super.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	// MARK: Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		final Intent intent = getIntent();
		// Kept so finishWithResult can return the same intent, with its extras, to the caller.
		this.intent = intent;
		// When HintType is true, the text comes from the "hint" extra; otherwise it comes from
		// "ForPassword".
		boolean forpassword = intent.getBooleanExtra("HintType", false);
		String hintView = (forpassword) ? 
				intent.getStringExtra("hint") : intent.getStringExtra("ForPassword");
		// With empty text, no swipe instructions are added and the inherited entryPrompt stays as
		// it was.
		if(!TextUtils.isEmpty(hintView)) {
			hintView += "右划确定,左划取消！";
			entryPrompt = getString(R.string.confirmdialog_w) + "," + hintView;
		}

		View linearLayout1 = findViewById(R.id.linearlayout);
		textView = (TextView) findViewById(R.id.text);
		textView.setText(hintView);
		gestureHelper = new com.elvator.common.gesture.TouchGestureDetector(this, linearLayout1);
		gestureHelper.setDefaultHandling(false);
		gestureHelper.setGestureHandler(4, new com.elvator.common.gesture.handler.GestureHandler() {
			@Override
			public void onGesture(MotionEvent event, com.elvator.common.gesture.event.GestureEvent gesture) {
				SpeechHelper.getInstance().speak("确定");
				finishWithResult(Activity.RESULT_OK);
			}
		});

		gestureHelper.setGestureHandler(3, new com.elvator.common.gesture.handler.GestureHandler() {
			@Override
			public void onGesture(MotionEvent event, com.elvator.common.gesture.event.GestureEvent gesture) {
				SpeechHelper.getInstance().speakNow("取消,返回");
				finishWithResult(Activity.RESULT_CANCELED);
			}
		});

		gestureHelper.setGestureHandler(20, new com.elvator.common.gesture.handler.GestureHandler() {
			@Override
			public void onGesture(MotionEvent event, com.elvator.common.gesture.event.GestureEvent gesture) {
				CharSequence text = textView.getText();
				if (text != null) {
					SpeechHelper speechHelper = SpeechHelper.getInstance();
					speechHelper.speak("[n1]" + textView.getText().toString());
				}
			}
		});
	}

	private void finishWithResult(int resultCode) {
		// intent is set in onCreate, so the plain setResult branch runs only if getIntent returned
		// null.
		if (intent != null){
			setResult(resultCode, intent);
		}else{
			setResult(resultCode);
		}
		finish();
	}
	
	// MARK: KeyHandling
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == getConfirmKeyCode() || keyCode == getEnterKeyCode()) {
			SpeechHelper.getInstance().speak("确定");
			finishWithResult(Activity.RESULT_OK);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The text is read on every resume, so it is spoken again whenever the dialog comes back
		// to the front.
		final CharSequence text = textView.getText();
		if (text != null) {
			SpeechHelper speechHelper = SpeechHelper.getInstance();
			speechHelper.speak("[n1]" + textView.getText().toString());
		}
		ActivityTracker.onResume(this);
	}

}
