/*
 * A number picker that walks through up to four selectors, reading each selector's start, end,
 * current value and spoken prompt from the launching intent. Slot 0 of each array is the working
 * copy of the active selector, and slots 1 to 4 hold each selector's own values. Vertical swipes
 * or the previous and next keys change the working value, and it either wraps or stops at the
 * range ends. Gesture 257 or the enter or confirm key saves the value and moves to the next
 * selector; on the last selector it returns every value with RESULT_OK. Gesture 258 or back steps
 * back, or cancels on the first selector. Hover events under touch exploration are turned into
 * touch events and sent to the same listener.
 */
package com.elvator.weather;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.TouchFormActivity;
import com.elvator.common.TouchPoint;
import com.elvator.common.AppSettings;
import com.elvator.common.DeviceInfo;
import com.elvator.common.MotionEventUtil;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class ClockSelectWidget extends TouchFormActivity {
	/**
	 * Number of selectors in use, from the "Selectors" extra, 1 by default; only slots 1 to 4 are
	 * loaded.
	 */
	private int selectorCount;
	/**
	 * The active selector, counted from 1; slot 0 of every array mirrors this slot while it is
	 * active.
	 */
	private int currentIndex;
	private TextView displayView;
	/**
	 * The touch-down anchor; downY moves forward after each step, so a long drag is counted from
	 * the last change.
	 */
	private int downX, downY, moveX, moveY;
	private int delta;
	/**
	 * Working value at touch-down, compared on release.
	 */
	private int valueAtDown;
    protected List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
	/**
	 * Index 0 holds the working copy, and indices 1 to 4 hold the selectors.
	 */
	private int[] startValues = new int[5];
	private int[] endValues = new int[5];
	private int[] currentValues = new int[5];
	private String[] counterPrompts = new String[5];
	/**
	 * From "NextValueWithLimit": true stops at the range ends, false wraps around.
	 */
	private boolean useLimit = false;
    
    @Override
    public void onBackPressed() {
    	// Saves the working value into its slot before stepping back, so moving forward again
    	// restores it; on the first selector the activity closes with RESULT_CANCELED.
    	if (currentIndex > 1) {
    		currentValues[currentIndex] = currentValues[0];
    		currentIndex--;
    		currentValues[0] = currentValues[currentIndex];
    		startValues[0] = startValues[currentIndex];
    		endValues[0] = endValues[currentIndex];
    		displayView.setText("" + currentValues[0]);
    		// Speech is skipped when the selector has no prompt; otherwise "[n2]" and the value
    		// follow the prompt.
    		if (counterPrompts[currentIndex] != null) {
        		SpeechHelper.getInstance().speak(counterPrompts[currentIndex] + "[n2]" + currentValues[0]);
    		}
    	} else {
    		setResult(RESULT_CANCELED);
    		finish();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectwidget);
        
        Intent intent = getIntent();
        
        useLimit = intent.getBooleanExtra("NextValueWithLimit", false);
        selectorCount = intent.getIntExtra("Selectors", 1);
        // Starts on selector 1, and slot 0 is loaded with the same values so the working copy is
        // ready before any input.
        currentIndex = 1;
        
        // A missing extra gives the range 0 to 9, and a missing current value falls back to the
        // start.
        startValues[0] = startValues[1] = intent.getIntExtra("StartValue1", 0);
        endValues[0] = endValues[1] = intent.getIntExtra("EndValue1", 9);
        currentValues[0] = currentValues[1] = intent.getIntExtra("CurrentValue1", startValues[0]);
        counterPrompts[0] = counterPrompts[1] = intent.getStringExtra("CounterPrompt1");
    	if (counterPrompts[1] != null) {
    		SpeechHelper.getInstance().speak(counterPrompts[0] + "[n2]" + currentValues[0]);
    	}
        // Selectors beyond selectorCount keep the array defaults of 0 and null and are never
        // reached, because advancing stops at selectorCount.
        if (selectorCount > 1) {
            startValues[2] = intent.getIntExtra("StartValue2", 0);
            endValues[2] = intent.getIntExtra("EndValue2", 9);
            currentValues[2] = intent.getIntExtra("CurrentValue2", startValues[2]);
            counterPrompts[2] = intent.getStringExtra("CounterPrompt2");
        }
        if (selectorCount > 2) {
            startValues[3] = intent.getIntExtra("StartValue3", 0);
            endValues[3] = intent.getIntExtra("EndValue3", 9);
            currentValues[3] = intent.getIntExtra("CurrentValue3", startValues[3]);
            counterPrompts[3] = intent.getStringExtra("CounterPrompt3");
        }
        if (selectorCount > 3) {
            startValues[4] = intent.getIntExtra("StartValue4", 0);
            endValues[4] = intent.getIntExtra("EndValue4", 9);
            currentValues[4] = intent.getIntExtra("CurrentValue4", startValues[4]);
            counterPrompts[4] = intent.getStringExtra("CounterPrompt4");
        }
        displayView = (TextView)findViewById(R.id.displayedtext);
        displayView.setText("" + currentValues[0]);
 
        final View linearLayout = findViewById(R.id.linearlayout);
        
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each press starts a new trace; the points gathered through move and up are
					// what detectGesture classifies on release.
					touchPoints.clear();
					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
					
					downX = (int) event.getX();
					downY = (int) event.getY();
					valueAtDown = currentValues[0];
					break;
				case MotionEvent.ACTION_UP:
					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));

					// 257 moves to the next selector or returns the result, 258 moves back
					int op = DeviceInfo.detectGesture(touchPoints, null);
                    int value;
					if (op == 257) {
						// Saves the working value into the current slot before advancing, then
						// loads the next slot into slot 0 so its range applies.
						if (currentIndex < selectorCount) {
							currentValues[currentIndex] = currentValues[0];
							currentIndex++;
							currentValues[0] = currentValues[currentIndex];
							startValues[0] = startValues[currentIndex];
							endValues[0] = endValues[currentIndex];
							displayView.setText("" + currentValues[0]);
				        	if (counterPrompts[currentIndex] != null) {
				        		SpeechHelper.getInstance().speak(counterPrompts[currentIndex] + "[n2]" + currentValues[0]);
				        	}
						} else {
							// Flush the working value first, or the last selector's edit would be
							// lost.
							Intent intent = new Intent();
							currentValues[currentIndex] = currentValues[0];
							intent.putExtra("SelectResult1", currentValues[1]);
							if (selectorCount > 1) {
								intent.putExtra("SelectResult2", currentValues[2]);
							}
							if (selectorCount > 2) {
								intent.putExtra("SelectResult3", currentValues[3]);
							}
							if (selectorCount > 3) {
								intent.putExtra("SelectResult4", currentValues[4]);
							}
							setResult(RESULT_OK, intent);
							finish();
						}
					} else if (op == 258) {
						if (currentIndex > 1) {
							currentValues[currentIndex] = currentValues[0];
							currentIndex--;
							currentValues[0] = currentValues[currentIndex];
							startValues[0] = startValues[currentIndex];
							endValues[0] = endValues[currentIndex];
							displayView.setText("" + currentValues[0]);
				        	if (counterPrompts[currentIndex] != null) {
				        		SpeechHelper.getInstance().speak(counterPrompts[currentIndex] + "[n2]" + currentValues[0]);
				        	}
						} else {
					   		setResult(RESULT_CANCELED);
					   		// The back phrase is spoken at once with speakNow before the activity
					   		// closes.
					   		SpeechHelper.getInstance().speakNow("返回");
							finish();
						}
					}
					else if (valueAtDown != currentValues[0]) {
						value = currentValues[0];
					}
					break;
				case MotionEvent.ACTION_MOVE:
					touchPoints.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
					
					moveX = (int) event.getX();
					moveY = (int) event.getY();
					
					// Only moves that are more vertical than horizontal change the value.
					if (Math.abs(moveY - downY) > Math.abs(moveX - downX)) {
						if (useLimit) {
							value = clampValueBySwipe();
						} else {
							value = wrapValueBySwipe();
						}
						// A negative result, including the -1 that means less than 80 pixels of
						// movement, changes nothing, and neither does a result equal to the
						// current value.
						if (value >= 0 && value != currentValues[0]) {
							currentValues[0] = value;
							displayView.setText("" + value);
							SpeechHelper.getInstance().speak("[n2]" + value);
							DeviceInfo.vibrate(mContext);
							AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_LINE_SWITCH);
							
							// Moving the anchor makes each further 80 pixels add one more step;
							// when the value is held at a range end, the anchor stays put.
							downY = moveY;
						}
					}
					break;
				}
				return true;
			}
        };
        linearLayout.setOnTouchListener(touchListener);
        
        // Hover listeners need API 14 or later, so on older devices only touch input is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        linearLayout.setOnHoverListener(new View.OnHoverListener() {
        	@Override
        	public boolean onHover(View v, MotionEvent event) {
                if (SpeechHelper.getInstance().isTouchExplorationEnabled(v.getContext())) {
                	// The converted touch event is a new object, so it is recycled once the touch
                	// listener has returned.
                	MotionEvent newEvent = MotionEventUtil.toTouchEvent(event);
                	boolean response = touchListener.onTouch(v, newEvent);
                	newEvent.recycle();
                	return response;
                }
               	else
                	return true;
        	}
        });
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        int value;
        // Enter and confirm do the same thing as gesture 257: advance, or on the last selector
        // flush the value and return all results.
        if (keyCode == getEnterKeyCode() || keyCode == getConfirmKeyCode()) {
        	if (currentIndex < selectorCount) {
    			currentValues[currentIndex] = currentValues[0];
    			currentIndex++;
    			currentValues[0] = currentValues[currentIndex];
    			startValues[0] = startValues[currentIndex];
    			endValues[0] = endValues[currentIndex];
    			displayView.setText("" + currentValues[0]);
	        	if (counterPrompts[currentIndex] != null) {
	        		SpeechHelper.getInstance().speak(counterPrompts[currentIndex] + "[n2]" + currentValues[0]);
	        	}
    		} else {
    			Intent intent = new Intent();
    			currentValues[currentIndex] = currentValues[0];
    			intent.putExtra("SelectResult1", currentValues[1]);
    			if (selectorCount > 1) {
    				intent.putExtra("SelectResult2", currentValues[2]);
    			}
    			if (selectorCount > 2) {
    				intent.putExtra("SelectResult3", currentValues[3]);
    			}
    			if (selectorCount > 3) {
    				intent.putExtra("SelectResult4", currentValues[4]);
    			}
    			setResult(RESULT_OK, intent);
    			finish();
        	}
        } else if (keyCode == getPreviousKeyCode()) {
        	// Previous steps down by one and next steps up by one, with the same rules as a swipe.
        	if (useLimit) {
        		value = clampValue(-1);
        	}
        	else {
        		value = wrapValue(-1);
        	}
        	if (value >= 0 && value != currentValues[0]) {
		       	currentValues[0] = value;
		       	displayView.setText("" + currentValues[0]);
		       	SpeechHelper.getInstance().speak("[n2]" + value);
		       	DeviceInfo.vibrate(mContext);
		    	AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_LINE_SWITCH);
        	}
        } else if (keyCode == getNextKeyCode()) {
        	if (useLimit) {
        		value = clampValue(1);
        	}
        	else {
        		value = wrapValue(1);
        	}
        	if (value >= 0 && value != currentValues[0]) {
		       	currentValues[0] = value;
		       	displayView.setText("" + currentValues[0]);
		       	SpeechHelper.getInstance().speak("[n2]" + value);
		       	DeviceInfo.vibrate(mContext);
		    	AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_LINE_SWITCH);
        	}
        }
		// The key always goes on to the superclass as well, even when it was handled here.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Steps the working value by inc and holds it inside the active range; for example, with range
	 * 0 to 9, current value 9 and inc 1, the result is 9, which the caller treats as no change.
	 */
	int clampValue(int inc) {
       	delta = inc;
       	if (delta == 0) {
       		return -1;
       	}
		else if (delta > 0) {
			int nextValue = currentValues[0] + delta;
			if (nextValue > endValues[0]) {
				nextValue = endValues[0];
			}
			return nextValue;
		} else {
			int nextValue = currentValues[0] + delta;
			if (nextValue < startValues[0]) {
				nextValue = startValues[0];
			}
			return nextValue;
		}
	}

	int clampValueBySwipe() {
		// one step per 80 pixels of vertical movement
       	delta = (moveY - downY) / 80;
       	if (delta == 0) {
       		return -1;
       	}
		else if (delta > 0) {
			// A downward drag with positive dy raises the value, held at endValues[0]; for
			// example, current value 7 with delta 4 in range 0 to 9 gives 9.
			int nextValue = currentValues[0] + delta;
			if (nextValue > endValues[0]) {
				nextValue = endValues[0];
			}
			return nextValue;
		} else {
			int nextValue = currentValues[0] + delta;
			if (nextValue < startValues[0]) {
				nextValue = startValues[0];
			}
			return nextValue;
		}
	}

	/**
	 * Steps by inc and wraps past either end onto the other; with range 0 to 9, going up from 9
	 * gives 10, then 0+(10-9)-1=0, and going down from 0 gives -1, then 9+(-1-0)+1=9.
	 */
	int wrapValue(int inc) {
       	delta = inc;
		if (delta == 0) {
			return -1;
		} else if (delta > 0) {
			int nextValue = currentValues[0] + delta;
			if (nextValue > endValues[0]) {
				// The overshoot past the end is counted again from the start, one place per unit.
				nextValue = startValues[0] + (nextValue - endValues[0]) - 1;
			}
			return nextValue;
		} else {
			int nextValue = currentValues[0] + delta;
			if (nextValue < startValues[0]) {
				nextValue = endValues[0] + (nextValue - startValues[0]) + 1;
			}
			return nextValue;
		}
	}

	/**
	 * Same wrapping as wrapValue, with the step taken from the drag; with range 0 to 9, current
	 * value 8 and delta 3, the sum is 11, and 0+(11-9)-1=1, as in 8, 9, 0, 1.
	 */
	int wrapValueBySwipe() {
		// one step per 80 pixels of vertical movement
       	delta = (moveY - downY) / 80;
		if (delta == 0) {
			return -1;
		} else if (delta > 0) {
			int nextValue = currentValues[0] + delta;
			if (nextValue > endValues[0]) {
				nextValue = startValues[0] + (nextValue - endValues[0]) - 1;
			}
			return nextValue;
		} else {
			int nextValue = currentValues[0] + delta;
			if (nextValue < startValues[0]) {
				nextValue = endValues[0] + (nextValue - startValues[0]) + 1;
			}
			return nextValue;
		}
	}
}
