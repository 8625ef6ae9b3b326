/*
 * Full-screen, cancelable dialog base that turns touch gestures, hover and key presses into back,
 * confirm and move actions, and announces its texts by speech. Subclasses supply the title,
 * confirm and cancel texts. onCreate builds the gesture detector and touch helper, speaks the
 * speak text and registers the key listener, so touch and key handling rely on onCreate having
 * run. Horizontal flings lead to goBack or confirm, while vertical flings and accumulated scrolls
 * call overridable hooks. Both exits speak a phrase, tell the finish listener the outcome and
 * dismiss.
 */
package app.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.device.KeyLongPressDetector;
import app.util.DebugLog;
import app.util.SpeechUtil;
import app.util.ViewIds;

import com.elvator.common.MotionEventUtil;
import com.elvator.common.SpeechCallback;
import com.elvator.common.SpeechHelper;

public abstract class BaseDialog extends Dialog implements
		GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory, KeyLongPressDetector.KeyLongPressListener {

	/**
	 * Appended to the spoken back phrase when it is not empty.
	 */
	private String returnLabel;

	/**
	 * Receives true after confirm and false after onBackPressed, which goBack also reaches.
	 */
	public interface FinishListener {
		// 完成
		public void onResult(boolean confirmed);
	}

	/**
	 * Defaults only: every constructor call overwrites both, and since they are static, all
	 * instances share the most recent values.
	 */
	protected static float verticalSwipeThreshold = 100;
	protected static float horizontalSwipeThreshold = 240;
	protected GestureDetector gestureDetector;
	/**
	 * Created in onCreate; onTouchEvent offers each event to it before the gesture detector sees
	 * it.
	 */
	private com.elvator.common.TouchHelper touchHelper;
	protected FinishListener finishListener = null;
	
  /**
   * Fed raw key down and up events; it calls back onKeyClick once onCreate has registered this
   * dialog as its listener.
   */
  private final KeyLongPressDetector keyHandler=new KeyLongPressDetector();

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public BaseDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		// The context must be an Activity, or this cast throws ClassCastException.
		setOwnerActivity((Activity) context);
		displayMetrics = this.createDisplayMetrics(context);
		// Integer division before widening to float, e.g. 1280 px high gives 160 and 1080 px wide
		// gives 270.
		verticalSwipeThreshold = displayMetrics.heightPixels / 8;
		horizontalSwipeThreshold = displayMetrics.widthPixels / 4;
		setCancelable(true);
	}
	
	/**
	 * Fills the metrics from the default display of the WindowManager system service; it is called
	 * from the constructor, so an override runs before subclass fields are initialised.
	 */
	protected DisplayMetrics createDisplayMetrics(Context context){
	       DisplayMetrics displayMetrics = new DisplayMetrics();
	       final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	       windowManager.getDefaultDisplay().getMetrics(displayMetrics);
	       return displayMetrics;
	}

	private final DisplayMetrics displayMetrics;


	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void setHoverListener(int viewId) {
		// Hover listeners exist from API 14, so older versions get no hover handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			findViewById(viewId).setOnHoverListener(
					new View.OnHoverListener() {

						@Override
						public boolean onHover(View v, MotionEvent event) {
							// Hover is treated as touch only under touch exploration; otherwise it
							// is consumed. The converted event is recycled here after use.
							if (SpeechHelper.getInstance().isTouchExplorationEnabled(getContext())) {
								MotionEvent me = MotionEventUtil
										.toTouchEvent(event);
								boolean result = onTouchEvent(me);
								me.recycle();
								return result;
							} else {
								return true;
							}
						}
					});
		}
	}

	/**
	 * A returnLabel of "设置" gives "返回设置", while null or empty gives "返回".
	 */
	protected String getBackText() {
		return "返回" + (SpeechUtil.isEmpty(returnLabel) ? "" : returnLabel);
	}
	public void setReturnText(String returnLabel) {
		this.returnLabel=returnLabel;
	}

	
     // 滚动初始值
	private float scrollDeltaY = 0;
	private float scrollDeltaX = 0;

	
	protected int textSize = 32;
	 
	
	public void goBack() {
	DebugLog.debug("onFlingLeft");
		onBackPressed();
	}

	 abstract public String getCancelText();
	 /**
	  * Defaults to the title; onCreate speaks whatever this returns.
	  */
	 public String getSpeakText() {
		return this.getTitleText();
	}

	abstract public String getConfirmText();



	abstract public String getTitleText();

	protected void setupTitle() {
		// The content view must contain a TextSwitcher with this id; setFactory must come before
		// setText, because the factory builds the views the text goes into.
		final TextSwitcher title = (TextSwitcher) findViewById(ViewIds.title);
		title.setFactory(this);
		title.setText(getTitleText());
	}

	@Override
	public View makeView() {
		// Reads textSize when the switcher builds the view, so subclasses change it before
		// setupTitle.
		TextView textView = new TextView(this.getContext());
		textView.setTextSize(textSize);
		return textView;
	}

	@Override
	public void onBackPressed() {
		// Speaks, reports false, then dismisses; confirm follows the same order with true.
		SpeechHelper.getInstance().speak(getBackText());
		if (finishListener != null) {
			finishListener.onResult(false);
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.gestureDetector = new GestureDetector(getContext(), this);

		// By default it speaks at once; otherwise onSpeechDone runs on every speech state change
		// the callback reports.
		if (isSpeakImmediate()) {
			SpeechHelper.getInstance().speak(getSpeakText());
		} else {
			SpeechHelper.getInstance().speakWithCallback(1, getSpeakText(), new SpeechCallback() {
				@Override
				public void onSpeechStateChanged(int state, int subState) {
					onSpeechDone();
				}
			});

		}
		keyHandler.setListener(this);
		touchHelper = new com.elvator.common.TouchHelper(this.getContext());
	}

	public void onSpeechDone(){
		
	}
	public boolean isSpeakImmediate() {
		return true;
	}
	protected String getConfirmResult(){
	   return "确认";
	}
	public void confirm() {
		SpeechHelper.getInstance().speak(getConfirmResult());
		if (finishListener != null) {
			finishListener.onResult(true);
		}
		dismiss();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only when one axis moves more than twice the other and past its
		// threshold, e.g. with a 270 threshold, 300 px leftward and 100 px vertical leads to
		// goBack.
		float xDelta = Math.abs(e2.getX() - e1.getX());
		float yDelta = Math.abs(e2.getY() - e1.getY());
		if (xDelta>2*yDelta&&xDelta > horizontalSwipeThreshold) {
			if (e2.getX() < e1.getX()) { // RTL
				goBack();
			} else { // LTR
				confirm();
			}
		} else if (yDelta>2*xDelta&&yDelta > verticalSwipeThreshold) {
			if (e2.getY() < e1.getY()) {
				onSwipeUp();
			} else {
				onSwipeDown();
			}
		}

		// Always reports the fling as not consumed, even after acting on it.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The detector sees the key first, and the default handling still runs, so Back keeps
		// working.
		keyHandler.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyHandler.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);	
	}
	
	@Override
	public boolean onKeyClick(int keyCode) {
			DebugLog.debug(" on key tap :  " + keyCode);
			switch (keyCode) {
		      case KeyEvent.KEYCODE_MENU: {
	              // Title and cancel text are joined with no separator, and only the confirm text
	              // follows a comma.
	              String text = this.getTitleText()
	                      + this.getCancelText()+","+this.getConfirmText();
		        // 朗读屏幕
		        SpeechUtil.speak(text);
		        break;
		      }
		        case KeyEvent.KEYCODE_DPAD_UP:
				onMoveUp(1);
		        break;
		      case KeyEvent.KEYCODE_DPAD_DOWN:
		        onMoveDown(1);
		        break;
	
			case KeyEvent.KEYCODE_SOFT_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				confirm();
				break;
			default:
				break;
			}
		
		// Returns false in every case.
		return false;
    }
	
	public void onMoveUp( int n) {

    }
    public void onMoveDown( int n) {

    }
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Accumulates across calls; GestureDetector reports the previous position minus the
		// current one, so a positive Y total means the finger moved up.
		scrollDeltaY += distanceY;
		scrollDeltaX += distanceX;
		final float xval=Math.abs(scrollDeltaX) * 2f;
		final float yval=Math.abs(scrollDeltaY) ;
		// Horizontal wins when twice the X total exceeds the Y total, e.g. X 50 and Y 170 gives
		// 100 < 170, so it goes on to the vertical check.
		if ( xval> yval) { // 横滑的
			scrollDeltaY =scrollDeltaX= 0;
			return false;
		}
		// With a threshold of 160, a Y total of 170 calls onMoveUp(1), then both totals reset.
		if (scrollDeltaY  > verticalSwipeThreshold ) {
            onMoveUp(1);
		} else if (scrollDeltaY < 0 - verticalSwipeThreshold) {
            onMoveDown(1);
		} else {
			// Below the threshold the totals are kept, so slow scrolls still add up.
			return false; // 不处理
		}
		scrollDeltaY = 0;
		scrollDeltaX=0;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	public void onSwipeUp() {
	}

	public void onSwipeDown() {
	}


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // When the touch helper consumes an event, the gesture detector never receives it.
    if (touchHelper != null && touchHelper.onTouchEvent(event)) {
      return true;
    }
    return gestureDetector.onTouchEvent(event);
  }
	
	
}
