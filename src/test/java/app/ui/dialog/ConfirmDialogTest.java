package app.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.util.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void confirmAndCancelReachTheFinishListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();

        ConfirmDialog.showConfirm(activity, "确定要删除吗？", results::add);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_right).performClick();
        ConfirmDialog.showConfirm(activity, "确定要删除吗？", results::add);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_left).performClick();

        assertEquals(List.of(true, false), results);
    }
}
