/*
 * Draws and runs a spoken 3-by-4 keypad for a lock screen. The bottom 80% of the view is the key
 * grid, and the strip above it shows the typed input, right-aligned. A finger is tracked from down
 * to up, and each cell it enters is spoken. Moving into a new cell also vibrates and plays a
 * sound. The key under the finger when it lifts is entered. The LockScreenHost picks one of three
 * layouts and receives the input once it reaches 4 or 18 characters. It also handles cancel
 * gestures and the forgot-password key, so it must be set before the view is drawn or touched.
 */
package com.elvator.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.DeviceInfo;
import com.elvator.common.AppSettings;
import com.elvator.common.MotionEventUtil;
import com.elvator.common.SpeechHelper;
import com.elvator.common.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class PasswordInputView extends View {
	private boolean tracking;
	private float cellWidth;
	private float cellHeight;
	private int selectedIndex;
	/**
	 * The three layouts share positions 0 to 11 in row order. Only index 9 differs (X, blank or
	 * forgot-password), and index 11 deletes.
	 */
	private final static String[] KEYS_WITH_X = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "X", "0", "删除"};
	private final static String[] KEYS_BLANK = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
	private final static String[] KEYS_FORGET_PASSWORD = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "忘记密码", "0", "删除"};

	private Paint paint = new Paint();
	/**
	 * The typed characters; only clear() empties them.
	 */
	private StringBuffer input = new StringBuffer();
	private Context context;

	private int viewWidth;
	private int viewHeight;
	private int gridHeight;
	private int gridWidth;
	private int gridTop;
	private int gridRight;

	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	private long moveTime;
	private long downTime;
	/**
	 * Paths of the first pointer, and of a second pointer when present, from down to up; they are
	 * passed to gesture detection on up.
	 */
	private List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
	private List<TouchPoint> secondTouchPoints = new ArrayList<TouchPoint>();

	private LockScreenHost host = null;

	private boolean ignoreNextTap = false;
	
	public PasswordInputView(Context context) {
		super(context);
		init(context);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Maps a point to a key index. Example: a 300x500 view has gridTop 100 and 100x100 cells, so
	 * (250, 350) gives column 2, row 2, index 8, the key 9. The column is capped at 2 but the row
	 * is not, so a point at the very bottom can give 12 or more, which the key handlers ignore. A
	 * point at or above gridTop gives -1.
	 */
	private int indexAt(float x, float y) {
		if (y > gridTop) {
			int col = Math.min((int) (x / cellWidth), 2);
			int row = (int) ((y - gridTop) / cellHeight);
			return row * 3 + col;
		} else {
			return -1;
		}
	}

	private void init(Context context) {
		this.context = context;
		tracking = false;
		selectedIndex = -1;
	}

	public void clear() {
		input.setLength(0);
		this.postInvalidate();
	}

	public void onKeyPressed(int keyIndex) {
		// Ignores -1 (above the grid) and any index past the last key.
		if (keyIndex < 0 || keyIndex > 11) {
			return;
		}
		String key;
		if (host.isIdCardMode()) {
			key = KEYS_WITH_X[keyIndex];
		}
		else {
			if(host.isBlankKeypad()){
				key = KEYS_BLANK[keyIndex];
			}else{
				key = KEYS_FORGET_PASSWORD[keyIndex];
			}
		}
		// The forgot-password key always vibrates and plays a sound, but reaches the host only
		// when the input purpose is not 0.
		if (key.equalsIgnoreCase("忘记密码")) {
			DeviceInfo.vibrate(this.context);
			AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_TB_COMPLETE);
			if(host.getInputPurpose()!=0)
				host.onForgetPassword();
		} else if (key.equalsIgnoreCase("删除")) {
			if (input.length() > 0) {
				char cha = input.charAt(input.length() - 1);
				input.deleteCharAt(input.length() - 1);
				// The blank-keypad layout always speaks through SpeechHelper; the other layouts go
				// through RandomWalkSettings.speakIfHeadsetOn.
				if (host.isBlankKeypad()) {
					SpeechHelper.getInstance().speak("删除" + cha);
				} else {
					RandomWalkSettings.speakIfHeadsetOn(context, "删除" + cha);
				}
			}
			DeviceInfo.vibrate(this.context);
			AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK);
		} else {
			DeviceInfo.vibrate(this.context);
			AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_TB_COMPLETE);

			// The blank key appends an empty string, so the length does not change and it cannot
			// complete the input.
			input.append(key);
			int minLength = host.isIdCardMode() ? 18 : 4;
			// The check is for equality, so the host gets the input once, as it reaches 4
			// characters (18 in ID-card mode). Later keys keep appending without another callback
			// until clear() is called.
			if (input.length() == minLength) {
				host.onPasswordComplete(input.toString());
			}			
		}
		this.invalidate();
	}

	/**
	 * Starts new gesture paths at the down point and drops the previous ones.
	 */
	protected void recordTouchDown(MotionEvent event) {
		downX = event.getX(0);
		downY = event.getY(0);
		downTime = event.getEventTime();
		touchPoints.clear();
		touchPoints.add(new TouchPoint((int) downX, (int) downY, downTime));
		secondTouchPoints.clear();
		if (event.getPointerCount() > 1) {
			secondTouchPoints.add(new TouchPoint((int)event.getX(1), (int)event.getY(1), downTime));
		}
	}

	/**
	 * Adds the current pointer positions to the gesture paths; the second path grows only while at
	 * least two pointers are down.
	 */
	protected void recordTouch(MotionEvent event, boolean recordUsingHistory) {
		moveX = event.getX(0);
		moveY = event.getY(0);
		moveTime = event.getEventTime();
		if (event.getPointerCount() == 1) {
			touchPoints.add(new TouchPoint((int) moveX, (int) moveY, moveTime));
		} else if (event.getPointerCount() >= 2) {
			touchPoints.add(new TouchPoint((int) moveX, (int) moveY, moveTime));
			secondTouchPoints.add(new TouchPoint((int)event.getX(1), (int)event.getY(1), event.getEventTime()));
		}
	}

	/**
	 * A negative index means the finger is above the keypad, so the input entered so far is
	 * announced, under the same rule as the keys. The blank key stays silent.
	 */
	public void speakKey(int index) {
		String spUnit = "";
		if (index <= -1) {
			if (input.length() > 0 && host.isBlankKeypad()) {
				SpeechHelper.getInstance().speak("您已输入:" + input.toString());
			} else if (input.length() > 0) {
				RandomWalkSettings.speakIfHeadsetOn(context, "您已输入:" + input.toString());
			} else {
				// Empty input is announced through SpeechHelper in every layout.
				SpeechHelper.getInstance().speak("您尚未输入任何内容!");
			}

		} else if (index <= 11) {
			if (host.isIdCardMode()) {
				spUnit = KEYS_WITH_X[index];
			} else {
				if(host.isBlankKeypad()){
					spUnit = KEYS_BLANK[index];
				}else{
					spUnit = KEYS_FORGET_PASSWORD[index];
				}				
			}
			
			// The blank key at index 9 has no label and is not spoken.
			if (TextUtils.isEmpty(spUnit)) {
				return;
			}
			if(host.isBlankKeypad()){
				SpeechHelper.getInstance().speak(spUnit);
			}else{
				RandomWalkSettings.speakIfHeadsetOn(context,spUnit);
			}		
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The geometry is recomputed on every draw, and indexAt uses it to map touches. The cell
		// sizes use integer division, so a width of 301 gives cellWidth 100.
		this.viewWidth = getWidth();
		this.viewHeight = getHeight();
		this.gridHeight = (int) (viewHeight * 0.8);
		this.gridWidth = viewWidth;
		this.gridTop = viewHeight - gridHeight;
		this.gridRight = gridWidth;
		this.cellWidth = (gridWidth / 3);
		this.cellHeight = (gridHeight / 4);
		
		paint.setColor(Color.WHITE);
		// The screen rect is built on the first draw and kept after that; the keypad rect follows
		// the geometry of each draw.
		if(screenRect == null) screenRect = new Rect(0,0,SpeechHelper.getInstance().getScreenWidth(),SpeechHelper.getInstance().getScreenHeight());
		canvas.drawRect(screenRect, paint);
		
		paint.setColor(Color.BLACK);
		if(keypadRect == null) keypadRect = new Rect();
		keypadRect.set(0,gridTop,gridWidth,gridTop+gridHeight);
		canvas.drawRect(keypadRect, paint);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5.0f);

		float startY = gridTop;
		float continueY = gridTop + gridHeight;
		float continueX = 0;
		int i;

		// Two vertical dividers, at one and at two cell widths.
		for (i = 0; i < 2; i++) {
			continueX += cellWidth;
			canvas.drawLine(continueX, startY, continueX, continueY, paint);
		}

		startY = gridTop;
		float startX = 0;
		continueX = gridWidth;
		// Three horizontal dividers separate the four rows.
		for (i = 0; i < 3; i++) {
			startY += cellHeight;
			canvas.drawLine(startX, startY, continueX, startY, paint);
		}

		startY = gridTop;
		paint.setColor(Color.WHITE);
		paint.setTextSize(40);
		for (i = 0; i < 4; i++) {
			startY += cellHeight;
			startX = -cellWidth;
			for (int j = 0; j < 3; j++) {
				startX += cellWidth;
				String keyStr;
				if (host.isIdCardMode()) {
					keyStr = KEYS_WITH_X[i * 3 + j];
				} else {
					if(host.isBlankKeypad()){
						keyStr = KEYS_BLANK[i*3+j];
					}else{
						keyStr = KEYS_FORGET_PASSWORD[i * 3 + j];
					}
					
				}

				float textLength = paint.measureText(keyStr);
				// Centres the label in its cell; a label wider than the cell starts 10 px from the
				// cell's left edge instead.
				float textX = (cellWidth - textLength) / 2;
				if (textX < 0) {
					textX = 10;
				}
				textX = textX + startX;

				// startY is the bottom of the row, so the baseline sits (cellHeight - 40) / 2
				// above it; with 100 px cells, that is 30 px up.
				float textY = cellHeight - 40;
				textY = startY - textY / 2;

				canvas.drawText(keyStr, textX, textY, paint);
			}
		}

		paint.setColor(Color.BLACK);
		paint.setTextSize(50);
		paint.setTypeface(Typeface.MONOSPACE);
		int textTopHeight = 50;
		String inputStr = input.toString();
		// The input baseline sits topHeight above the grid. With gridTop 100, topHeight is (60 -
		// 50) / 2 = 5, giving y 95. The text ends 10 px from the right edge.
		int topHeight = (int) ((gridTop * 0.6 - textTopHeight) / 2.0);
		int textWidth = (int) paint.measureText(inputStr);
		int cor_x= gridRight - 10;
		cor_x= cor_x - textWidth;
		int cor_y= gridTop - topHeight;
		canvas.drawText(inputStr, cor_x, cor_y, paint);
				
	}
	
	private Rect keypadRect = null;
	private Rect screenRect = null;

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// With touch exploration on, hover events are turned into touch events, so the keypad
		// works the same way under a screen reader; the copy is recycled after use.
		if (SpeechHelper.getInstance().isTouchExplorationEnabled(context)) {
				MotionEvent newEvent = MotionEventUtil.toTouchEvent(event);
				boolean result = onTouchEvent(newEvent);
				newEvent.recycle();
				return result;
			}
		// Hover events are consumed either way.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			recordTouchDown(event);
			if (ignoreNextTap && downTime >= moveTime && downTime - moveTime < 50) {
				ignoreNextTap = false;
				return true;
			}
			ignoreNextTap = false;
			tracking = true;

			// The cell under the finger is spoken as soon as it goes down.
			selectedIndex = indexAt(event.getX(), event.getY());
			speakKey(selectedIndex);
			break;

		case MotionEvent.ACTION_MOVE:
			recordTouch(event, false);

			if (!tracking) {
				return true;
			}

			int index = indexAt(event.getX(), event.getY());
			// Vibration, sound and speech happen only when the finger crosses into a different
			// cell, not on every move event.
			if (index == selectedIndex) {
				return true;
			}
			selectedIndex = index;
			DeviceInfo.vibrate(this.context);
			AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_LINE_SWITCH);
			speakKey(selectedIndex);
			break;

		case MotionEvent.ACTION_UP:
			recordTouch(event, true);
			// A cancel gesture skips key entry and returns before tracking is reset.
			if (DeviceInfo.detectGesture(touchPoints, secondTouchPoints) == 258) {
				// gesture code 258 cancels the input
				host.onGestureCancel();
				return true;
			}
			tracking = false;
			// The key under the lift point, not the down point, is entered.
			onKeyPressed(indexAt(event.getX(), event.getY()));
			break;

		default:
			return true;
		}
		// Only down, move and up get here to request a redraw; all other actions return early.
		this.postInvalidate();
		
		return true;
	}

	/**
	 * Must be called before any drawing or touch handling, since both ask the host which layout to
	 * use.
	 */
	public void setHostActivity(LockScreenHost activity) {
		this.host = activity;
	}
}
