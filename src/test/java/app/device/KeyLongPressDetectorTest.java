/*
 * Robolectric tests of KeyLongPressDetector timing. A listener records each click or long-press
 * callback as text. Key-down events are stamped with the current uptime, and the main looper is
 * advanced by set amounts so that each release lands before the click limit, after the long-press
 * delay, or between the two.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyLongPressDetectorTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Both callbacks return true, reporting the key as handled, and each appends its kind and the
     * raw key code.
     */
    private KeyLongPressDetector detector() {
        KeyLongPressDetector detector = new KeyLongPressDetector();
        detector.setListener(new KeyLongPressDetector.KeyLongPressListener() {
            @Override
            public boolean onKeyLongPress(int key, KeyEvent event) {
                events.add("long " + key);
                return true;
            }

            @Override
            public boolean onKeyClick(int key) {
                events.add("click " + key);
                return true;
            }
        });
        return detector;
    }

    private static KeyEvent down(int key) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key, 0);
    }

    @Test
    public void shortPressClicksAndLongHoldReportsLongPress() {
        KeyLongPressDetector detector = detector();
        ShadowLooper looper = ShadowLooper.shadowMainLooper();

        // Raw Android codes are recorded: KEYCODE_5 is 12 and KEYCODE_6 is 13, which gives the
        // expected "click 12" and "long 13".
        detector.onKeyDown(KeyEvent.KEYCODE_5, down(KeyEvent.KEYCODE_5));
        looper.idleFor(Duration.ofMillis(100));
        assertTrue(detector.onKeyUp(KeyEvent.KEYCODE_5, null));

        looper.idleFor(Duration.ofMillis(10));
        detector.onKeyDown(KeyEvent.KEYCODE_6, down(KeyEvent.KEYCODE_6));
        // The key is held 1100 ms, so the long press fires while it is still down, and the later
        // key-up returns false.
        looper.idleFor(Duration.ofMillis(1100));
        assertFalse(detector.onKeyUp(KeyEvent.KEYCODE_6, null));

        assertEquals(List.of("click 12", "long 13"), events);
    }

    @Test
    public void releaseBetweenClickAndLongPressGivesNothing() {
        KeyLongPressDetector detector = detector();
        detector.onKeyDown(KeyEvent.KEYCODE_5, down(KeyEvent.KEYCODE_5));
        // A 500 ms hold yields neither a click nor a long press, and the further 1000 ms of idling
        // shows that no delayed callback fires after the release.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertFalse(detector.onKeyUp(KeyEvent.KEYCODE_5, null));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1000));
        assertTrue(events.isEmpty());
        // Confirms that the test thread is the main looper's thread, so idling the main looper
        // runs work posted from this thread.
        assertEquals(Looper.getMainLooper(), Looper.myLooper());
    }
}
