/*
 * Checks that ConfirmDialog.showConfirm reports the user's choice to its finish callback: true for
 * confirm and false for cancel. The choice can be made by clicking the right or left button, or by
 * pressing D-pad centre or back. Each test shows two dialogs in turn, confirms the first, cancels
 * the second, and expects the results in that order.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import app.util.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void confirmAndCancelReachTheFinishListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();

        ConfirmDialog.showConfirm(activity, "确定要删除吗？", results::add);
        // The right button confirms and the left button cancels, which gives true and then false.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_right).performClick();
        ConfirmDialog.showConfirm(activity, "确定要删除吗？", results::add);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_left).performClick();

        assertEquals(List.of(true, false), results);
    }

    /**
     * Idles the main looper first so that work queued while the dialog was being shown runs before
     * the keys arrive; the down and up events share one timestamp.
     */
    private static void press(Dialog dialog, int key) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        dialog.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, key, 0));
        dialog.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, key, 0));
    }

    @Test
    public void confirmKeyConfirmsAndBackCancels() {
        // Key handling is tested outside touch mode, as on a device driven by a D-pad.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();

        ConfirmDialog.showConfirm(activity, "确定要删除吗？", results::add);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_DPAD_CENTER);
        ConfirmDialog.showConfirm(activity, "确定要删除吗？", results::add);
        press(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);

        assertEquals(List.of(true, false), results);
    }
}
