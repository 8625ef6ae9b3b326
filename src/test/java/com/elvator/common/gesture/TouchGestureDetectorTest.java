package com.elvator.common.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.elvator.common.DeviceInfo;
import com.elvator.common.TouchPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchGestureDetectorTest {

    @Test
    public void swipesRightLeftUpDownGive4312() {
        View view = new View(RuntimeEnvironment.getApplication());
        TouchGestureDetector detector = new TouchGestureDetector(view.getContext(), view);
        final List<Integer> seen = new ArrayList<>();
        for (int g = 1; g <= 4; g++) {
            detector.setGestureHandler(g, (event, gesture) -> seen.add(gesture.gesture));
        }
        swipe(view, 300, 0);
        swipe(view, -300, 0);
        swipe(view, 0, -300);
        swipe(view, 0, 300);
        assertEquals(Arrays.asList(4, 3, 1, 2), seen);
    }

    @Test
    public void detectGestureGives257Forward258Back() {
        List<TouchPoint> right = Arrays.asList(new TouchPoint(100, 400, 0), new TouchPoint(500, 410, 120));
        List<TouchPoint> left = Arrays.asList(new TouchPoint(500, 400, 0), new TouchPoint(100, 390, 120));
        assertEquals(257, DeviceInfo.detectGesture(right, null));
        assertEquals(258, DeviceInfo.detectGesture(left, new ArrayList<TouchPoint>()));
    }

    private static void swipe(View view, int dx, int dy) {
        float x = 400, y = 400;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
