/*
 * Turns raw key down and up events into click and long-press callbacks, using timers on a Handler.
 * onKeyDown arms two timers for a new press: a delayed empty message whose what is the key code,
 * marking the short-press window, and a Runnable that fires the long-press callback after
 * longPressDelay. onKeyUp cancels the Runnable and reports a click only if that message is still
 * queued. With the defaults, a release within 230 ms is a click, a hold past 1000 ms is a long
 * press, and a release in between fires neither.
 */
package app.device;

import android.os.Handler;
import android.view.KeyEvent;

public class KeyLongPressDetector {
    public static int shortPressDelay = 230;
    public static int longPressDelay = 1000;
    /**
     * Guards longPressRunnable, which the key handlers and the posted Runnable both touch.
     */
    protected Object lock = new byte[0];
    protected long lastDownTime;
    protected int pendingKey = -1;
    protected Runnable longPressRunnable;
    protected Handler handler = new Handler();
    protected KeyLongPressListener listener;

    private void cancelLongPress() {
        synchronized (lock) {
            if (longPressRunnable != null) {
                handler.removeCallbacks(longPressRunnable);
                longPressRunnable = null;
            }
        }
    }

    public void setListener(KeyLongPressListener listener) {
        this.listener = listener;
    }

    public boolean onKeyDown(final int key, final KeyEvent event) {
        // Auto-repeat down events for a held key carry the same key and down time, so they do not
        // restart the timers.
        if (pendingKey != key && lastDownTime != event.getDownTime()) {
            lastDownTime = event.getDownTime();
            cancelLongPress();
            pendingKey = key;
            if (listener != null) {
                longPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // The identity check drops a Runnable that has since been cancelled or
                            // replaced by a newer press.
                            if (longPressRunnable == this) {
                                if (listener != null) {
                                    listener.onKeyLongPress(key, event);
                                }
                                longPressRunnable = null;
                            }
                        }
                    }
                };
                handler.postDelayed(longPressRunnable, longPressDelay);
                // A pending message with the key code marks the short-press window
                handler.sendEmptyMessageDelayed(key, shortPressDelay);
            }
        }
        return false;
    }

    public boolean onKeyUp(int key, KeyEvent event) {
        cancelLongPress();
        pendingKey = -1;
        if (handler.hasMessages(key)) {
            handler.removeMessages(key);
            return listener.onKeyClick(key);
        } else {
            return false;
        }
    }

    public interface KeyLongPressListener {
        boolean onKeyLongPress(int key, KeyEvent event);

        boolean onKeyClick(int key);
    }
}
