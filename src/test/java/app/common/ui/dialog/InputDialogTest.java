package app.common.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Test
    public void rejectsWhatTheValidatorRejectsAndReturnsWhatItAccepts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        InputDialog dialog = new InputDialog(activity, "请输入随意走时间间隔", null, null,
                InputType.TYPE_CLASS_PHONE, new InputValidator() {
                    @Override
                    public String validate(String input) {
                        return Integer.parseInt(input) > 0 ? null : "您输入的内容有误，请重新输入";
                    }
                }, results::add);
        dialog.show();

        dialog.confirm();
        dialog.input.setText("0");
        dialog.confirm();
        assertTrue(dialog.isShowing());
        dialog.input.setText("30");
        dialog.confirm();

        assertEquals(List.of("30"), results);
    }
}
