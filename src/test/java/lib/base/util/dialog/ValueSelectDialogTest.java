package lib.base.util.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValueSelectDialogTest {

    @Test
    public void returnsTheChosenValueWithinItsRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        ValueSelectDialog dialog = new ValueSelectDialog(activity, "请设置读屏音量", 1, 10, 9, results::add);
        dialog.show();

        dialog.onMoveUp(1);
        dialog.onMoveUp(1);
        dialog.onMoveDown(1);
        dialog.confirm();

        assertEquals(List.of(9), results);
    }
}
