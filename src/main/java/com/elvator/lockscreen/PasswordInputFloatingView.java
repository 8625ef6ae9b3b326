/*
 * Draws a full-screen 3x4 keypad below a strip that shows the typed text, and turns touches into
 * key entries for a LockScreenHost. A finger that goes down on a cell or slides onto one hears
 * that cell spoken, and lifting it presses the cell under it, so keys can be explored before
 * typing. With touch exploration on, hover events take the same touch path. Entries collect in
 * inputBuffer until it holds 4 characters, or 18 in ID mode, and then the host receives the text.
 * The host's mode also picks between the two label sets, and the layout fields set in onDraw drive
 * keyIndexAt's hit testing.
 */
package com.elvator.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.AppSettings;
import com.elvator.common.DeviceInfo;
import com.elvator.common.MotionEventUtil;
import com.elvator.common.SpeechHelper;
import com.elvator.common.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class PasswordInputFloatingView extends View
{
    /**
     * The two label sets differ only at index 9, which holds X or the forgot-password key; delete
     * is index 11 in both.
     */
    private static final String[] DIGIT_KEYS = {"1","2","3","4","5","6","7","8","9","X","0","删除"};
    private static final String[] DIGIT_KEYS_FORGET = {"1","2","3","4","5","6","7","8","9","忘记密码","0","删除"};
    
    private StringBuffer inputBuffer;
    private boolean touchTracking;
    private float downY;
    private float downX;
    private long downTime;
    /**
     * Point tracks of the first and second pointer for one touch, passed to
     * DeviceInfo.detectGesture on lift.
     */
    private List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
    private float moveY;
    private float moveX;
    private long moveTime;
    private List<TouchPoint> secondTouchPoints = new ArrayList<TouchPoint>();
    private LockScreenHost host = null;
    /**
     * Set when a lift ends a very short touch; a down within 50 ms of that lift is then swallowed.
     */
    private boolean ignoreNextTap;
    /**
     * Cell under the finger as last announced; -1 stands for the text strip above the keypad.
     */
    private int lastKeyIndex;
    private Context context;
    private Rect backgroundRect;
    private int drawWidth;
	private float cellWidth;
	private float cellHeight;
	private int keypadHeight;
	private int viewHeight;
	private int viewWidth;
	private Rect keypadRect;
	private Paint paint;
	private int keypadWidth;
    private int keypadTop;
    
    public PasswordInputFloatingView(Context context)
    {
        super(context);
        backgroundRect = null;
        paint = new Paint();
        inputBuffer = new StringBuffer();
        ignoreNextTap = false;
        keypadRect = null;
        initState(context);
    }
    
    public PasswordInputFloatingView(Context context, AttributeSet attr)
    {
        super(context, attr);
        backgroundRect = null;
        paint = new Paint();
        inputBuffer = new StringBuffer();
        ignoreNextTap = false;
        keypadRect = null;
        initState(context);
    }
    
    private void initState(Context context)
    {
        this.context = context;
        touchTracking = false;
        lastKeyIndex = -1;
    }
    
    public void setHostActivity(LockScreenHost host)
    {
        this.host = host;
    }
    
    /**
     * Uses keypadTop, cellWidth and cellHeight computed in onDraw. Example, a 1080x1920 view:
     * keypadTop 384, cells 360x384; a touch at (500, 1000) gives col 1, row 1, index 4, the 5 key.
     * Columns are clamped to 2 but rows are not, so a point on the bottom edge can give 12 or
     * more, which onKeyPressed and announceKey ignore.
     */
    private int keyIndexAt(float x, float y)
    {
        int index = -1;
        if (y > keypadTop)
        {
            int col = Math.min((int)(x / cellWidth), 2);
            int row = (int)((y - keypadTop) / cellHeight);
            index = row * 3 + col;
        }
        return index;
    }
    
    public void clearInput()
    {
        inputBuffer.setLength(0);
        postInvalidate();
    }

    public void onKeyPressed(int keyIndex)
    {
        // Indices outside the 12 cells, including -1 for the text strip, do nothing.
        if (keyIndex < 0 || keyIndex > 11) return;
        
        // The label, not the index, picks the action, so cell 9 is the forgot-password key only
        // when the host is in neither blank-keypad nor ID mode; otherwise its X is appended like a
        // digit.
        String key = (!host.isBlankKeypad() && !host.isIdCardMode()) ? DIGIT_KEYS_FORGET[keyIndex] : DIGIT_KEYS[keyIndex];
        
        if (key.equalsIgnoreCase("忘记密码"))
        {
            DeviceInfo.vibrate(context);
            AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_TB_COMPLETE);
            // With purpose 0 the forgot-password key only gives feedback and changes nothing.
            if (host.getInputPurpose() != 0)
            {
                host.onForgetPassword();
            }
        }
        else if (key.equalsIgnoreCase("删除"))
        {
            if (inputBuffer.length() > 0)
            {
                char ch;
                ch = inputBuffer.charAt(inputBuffer.length() - 1);
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                RandomWalkSettings.speakIfHeadsetOn(context, "删除" + ch);
            }
            DeviceInfo.vibrate(context);
            AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK);
        }
        else
        {
            DeviceInfo.vibrate(context);
            AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_TB_COMPLETE);
            inputBuffer.append(key);
            // The length is checked after each append and the buffer is not cleared here, so
            // resetting it is up to the host.
            if (inputBuffer.length() == (host.isIdCardMode() ? 18 : 4))
            {
                host.onPasswordComplete(inputBuffer.toString());
            }
        }
        
        invalidate();
    }
    
    /**
     * 记录手指按下
     */
    protected void recordDown(MotionEvent event)
    {
        downX = event.getX(0);
        downY = event.getY(0);
        downTime = event.getEventTime();
        touchPoints.clear();
        // The down point starts a fresh track, and each later move or lift adds to it.
        touchPoints.add(new TouchPoint((int) downX, (int) downY, downTime));
        secondTouchPoints.clear();

        // The second pointer's track is kept in secondTouchPoints, the first pointer's in touchPoints.
        if (event.getPointerCount() > 1)
        {
            secondTouchPoints.add(new TouchPoint((int) (event.getX(1)), (int) (event.getY(1)), downTime));
        }
    }
    
    /**
     * 记录手指移动
     */
    protected void recordMove(MotionEvent event, boolean up)
    {
        moveX = event.getX(0);
        moveY = event.getY(0);
        moveTime = event.getEventTime();
        // One pointer extends only the first track; two or more also extend the second with
        // pointer 1.
        if (event.getPointerCount() == 1)
        {
            touchPoints.add(new TouchPoint((int) moveX, (int) moveY, moveTime));
        }
        else if (event.getPointerCount() >= 2)
        {
            touchPoints.add(new TouchPoint((int) moveX, (int) moveY, moveTime));
            secondTouchPoints.add(new TouchPoint((int) (event.getX(1)), (int) (event.getY(1)), event.getEventTime()));
        }
    }
    
    /**
     * 按键朗读
     */
    public void announceKey(int keyIndex)
    {
        // A negative index means the finger is over the text strip, so the typed input is read
        // back, under the same rule as the keys.
        if (keyIndex <= -1)
        {
            if (inputBuffer.length() > 0)
            {
                RandomWalkSettings.speakIfHeadsetOn(context, "您已输入:" + inputBuffer.toString());
            } else
            {
                SpeechHelper.getInstance().speak("您尚未输入任何内容!");
            }
        }
        else if (keyIndex <= 11)
        {
            // Same label choice as onKeyPressed and onDraw, so the spoken and drawn cell agree.
            String key = (!host.isBlankKeypad() && !host.isIdCardMode()) ? DIGIT_KEYS_FORGET[keyIndex] : DIGIT_KEYS[keyIndex];
            RandomWalkSettings.speakIfHeadsetOn(context, key);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        viewWidth = getWidth();
		viewHeight = getHeight();
		// The keypad takes the lower 80% of the view and the text strip the rest. Cell sizes come
		// from integer division, e.g. a width of 1000 gives 333 per cell, leaving 1 pixel at the
		// right.
		keypadHeight = (int) (viewHeight * 0.80);
		keypadWidth = viewWidth;
		keypadTop = viewHeight - keypadHeight;
		
		drawWidth = keypadWidth;
		cellWidth = keypadWidth / 3;
		cellHeight = keypadHeight / 4;
		
		paint.setColor(Color.WHITE);
		if (backgroundRect == null)
        {
            // Sized to the screen, not the view, and built only on the first draw.
            backgroundRect = new Rect(0, 0, SpeechHelper.getInstance().getScreenWidth(), SpeechHelper.getInstance().getScreenHeight());
        }
        canvas.drawRect(backgroundRect, paint);

        paint.setColor(Color.BLACK);
        if (keypadRect == null)
        {
			keypadRect = new Rect();
        }
        keypadRect.set(0, keypadTop, keypadWidth, keypadTop + keypadHeight);
        canvas.drawRect(keypadRect, paint);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		// 第一步画竖着的线
		float x, y1, y2;
		y1 = keypadTop;
		y2 = keypadTop + keypadHeight;
		x = 0;
		for (int i = 0; i < 2; i++)
		{
			x += cellWidth;
			canvas.drawLine(x, y1, x, y2, paint);
		}
		// 第二步画横着的线
		x = keypadWidth;
		y1 = keypadTop;
		for (int i = 0; i < 3; i++)
		{
			y1 += cellHeight;
			canvas.drawLine(0, y1, x, y1, paint);
		}
		// 第三步画文字
		y1 = keypadTop;
		paint.setColor(Color.WHITE);
		paint.setTextSize(40);
		String txt;
		for (int i = 0; i < 4; i++)
		{
			y1 += cellHeight;
			x = -cellWidth;
			for (int j = 0; j < 3; j++)
			{
                txt = (!host.isBlankKeypad() && !host.isIdCardMode()) ? DIGIT_KEYS_FORGET[i * 3 + j] : DIGIT_KEYS[i * 3 + j];
				x += cellWidth;
				float length = paint.measureText(txt);
				float left = (cellWidth - length) / 2.0f;
				if (left < 0)
				{
					left = 10;
				}
				// The baseline sits (cellHeight - 40) / 2 above the row's bottom, which roughly
				// centres the 40-pixel text in its cell.
				y2 = y1 - (cellHeight - 40.0f) / 2.0f;
				canvas.drawText(txt, x + left, y2, paint);
			}
		}
        
        paint.setColor(Color.BLACK);
        paint.setTextSize(50);
        paint.setTypeface(Typeface.MONOSPACE);

        txt = inputBuffer.toString();
        y2 = keypadTop;
        int offsetX = (int)paint.measureText(txt);
		// Typed text is right-aligned with a 10-pixel margin. Baseline example, keypadTop 384:
		// (384 * 0.6 - 50) / 2 = 90.2, cast to 90, so y = 294 inside the strip.
		canvas.drawText(txt, (drawWidth - offsetX - 10), (y2 - (int)((y2 * 0.6 - 50) / 2.0f)), paint);
    }
    
    @Override
    public boolean onHoverEvent(MotionEvent event)
    {
        // With touch exploration on, single-finger contact arrives as hover events, so they are
        // turned into touch events and the copy is recycled after use; otherwise hover is consumed
        // and ignored.
        if (SpeechHelper.getInstance().isTouchExplorationEnabled(context))
        {
            MotionEvent me = MotionEventUtil.toTouchEvent(event);
            boolean ret = onTouchEvent(me);
            me.recycle();
            return ret;
        }
        else
        {
            return true;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                recordDown(event);
                // A down within 50 ms of a swallowed quick lift is dropped without being
                // announced.
                if (ignoreNextTap && downTime >= moveTime && downTime - moveTime < 50)
                {
                    ignoreNextTap = false;
                    return true;
                }
                ignoreNextTap = false;
                touchTracking = true;
                lastKeyIndex = keyIndexAt(event.getX(), event.getY());
                announceKey(lastKeyIndex);
                break;

            case MotionEvent.ACTION_MOVE:
                recordMove(event, false);
                if (!touchTracking) return true;

                // Feedback fires only when the finger crosses into another cell or into the text
                // strip.
                int curr = keyIndexAt(event.getX(), event.getY());
                if (curr == lastKeyIndex) return true;
                
                lastKeyIndex = curr;
                DeviceInfo.vibrate(context);
                AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_LINE_SWITCH);
                announceKey(lastKeyIndex);
                break;

            case MotionEvent.ACTION_UP:
                recordMove(event, true);
                // A lift under 50 ms with fewer than 10 recorded points presses nothing and arms
                // ignoreNextTap.
                if (touchPoints.size() < 10 && moveTime - downTime < 50)
                {
                    ignoreNextTap = true;
                    return true;
                }
                // When detectGesture returns 258 for the two tracks, the host gets onGestureCancel
                // instead of a key press.
                if (DeviceInfo.detectGesture(touchPoints, secondTouchPoints) == 258)
                {
                    host.onGestureCancel();
                    return true;
                }
                touchTracking = false;
                // Only the cell under the lift point is pressed, whatever cells the finger passed
                // over.
                onKeyPressed(keyIndexAt(event.getX(), event.getY()));
                break;
            // Other actions, pointer down and up events among them, are consumed without a redraw.
            default:
                return true;
        }
        postInvalidate();
        return true;
    }
}
