package app.ui.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseProgressDialogTest {

    public static class HostActivity extends Activity implements CancelCallback {
        boolean cancelled;

        @Override
        public void onUserCancel() {
            cancelled = true;
        }
    }

    @Test
    public void userCancelReachesTheHostActivity() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BaseProgressDialog dialog = new BaseProgressDialog(activity, null, "搜索");
        dialog.show();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.cancelled);
    }
}
