/*
 * List view run by gestures and keys: swipe 1 or the up key selects the previous row, swipe 2 or
 * the down key the next, and swipe 4, center or enter clicks the selected row. It keeps its own
 * selected index, speaks the row on every move and passes clicks through performItemClick to the
 * item click listener.
 */
package com.elvator.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechHelper;
import com.elvator.common.gesture.TouchGestureDetector;
import com.elvator.common.gesture.event.GestureEvent;
import com.elvator.common.gesture.handler.GestureHandler;

import java.util.List;

/**
 * 手势列表：上滑/下滑（1/2）和上下键移动并朗读选中项，右滑（4）和确认键点击选中项；
 * 其他手势按编号交给 setGestureHandler 设置的处理者。
 */
public class CommonGestureListView extends ListView {
	private TouchGestureDetector detector;
	/**
	 * Index of the spoken row, -1 when none; separate from ListView's own selection.
	 */
	private int selected = -1;

	public CommonGestureListView(Context context) {
		super(context);
		init();
	}

	public CommonGestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonGestureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		detector = new TouchGestureDetector(getContext(), this);
		setGestureHandler(1, new GestureHandler() {
			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				selectPrevious();
			}
		});
		setGestureHandler(2, new GestureHandler() {
			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				selectNext();
			}
		});
		setGestureHandler(4, new GestureHandler() {
			@Override
			public void onGesture(MotionEvent motionEvent, GestureEvent gestureEvent) {
				clickSelected();
			}
		});
	}

	public void setGestureHandler(int gesture, GestureHandler handler) {
		detector.setGestureHandler(gesture, handler);
	}

	/** false：不在 TouchFormActivity 中，未处理的手势不交给界面（返回、帮助）。 */
	public void setExtendsTouchFormActivity(boolean extendsForm) {
		detector.setDefaultHandling(extendsForm);
	}

	public void setItemsData(List<ListItem> items) {
		selected = -1;
		// The adapter keeps the caller's list, not a copy, and the selection resets.
		setAdapter(new CommonListAdapter(items));
	}

	public int getSelectedPosition() {
		return selected;
	}

	@Override
	public View getSelectedView() {
		// Maps the adapter position to a child index; null when nothing is selected or the row is
		// off screen.
		return getChildAt(selected - getFirstVisiblePosition());
	}

	public void selectPrevious() {
		// At row 0 this stays on 0 and speaks it again.
		selectItem(Math.max(selected - 1, 0));
	}

	public void selectNext() {
		// From -1 this gives row 0, and at the last row it repeats it; on an empty list min gives
		// -1, which selectItem ignores.
		selectItem(Math.min(selected + 1, getCount() - 1));
	}

	public void selectItem(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		selected = position;
		setSelection(position);
		speakSelected();
	}

	public void clickSelected() {
		if (selected >= 0 && selected < getCount()) {
			performItemClick(getSelectedView(), selected, getItemIdAtPosition(selected));
		}
	}

	/** 数据改变后刷新，并重读选中项。 */
	public void refreshItems() {
		((CommonListAdapter) getAdapter()).notifyDataSetChanged();
		// If the list shrank the selection moves to the last row; on an empty list that is -1 and
		// nothing is spoken.
		if (selected >= getCount()) {
			selected = getCount() - 1;
		}
		speakSelected();
	}

	public void refreshBackground() {
		invalidateViews();
	}

	private void speakSelected() {
		if (selected < 0) {
			return;
		}
		ListItem item = (ListItem) getItemAtPosition(selected);
		String text = item.speakText();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (item instanceof CmdListItem && !TextUtils.isEmpty(((CmdListItem) item).getDetailedIntro())) {
			text += "," + ((CmdListItem) item).getDetailedIntro();
		}
		if (ListTouchFormActivity.speakRate != ListTouchFormActivity.defaultSpeakRate) {
			// With speakRate 7 and defaultSpeakRate 5, "Wi-Fi" becomes "[s7]Wi-Fi".
			text = "[s" + ListTouchFormActivity.speakRate + "]" + text;
		}
		SpeechHelper.getInstance().speakNow(text);
	}

	private boolean isListKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Claiming the down of the four list keys keeps ListView from handling them; the action
		// happens on key up.
		return isListKey(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			selectPrevious();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			selectNext();
		} else if (isListKey(keyCode)) {
			clickSelected();
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
}
