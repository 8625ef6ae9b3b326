package app.permission.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import app.permission.core.request.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final StringBuilder calls = new StringBuilder();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
            calls.append("granted ");
        }

        @Override
        public void onDenied(PermissionResult result) {
            calls.append("denied ");
        }
    };

    @Test
    public void grantedAndDeniedReachTheirCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String p = Manifest.permission.ACCESS_FINE_LOCATION;

        PermissionRequest asked = Permissions.with(activity);
        asked.permissions(p);
        asked.request(110, callback);
        assertEquals("", calls.toString());
        asked.onRequestPermissionsResult(110, new String[] { p }, new int[] { PackageManager.PERMISSION_DENIED });

        shadowOf(activity.getApplication()).grantPermissions(p);
        PermissionRequest held = Permissions.with(activity);
        held.permissions(p);
        held.request(110, callback);
        assertEquals("denied granted ", calls.toString());
    }
}
