/*
 * request checks each permission and calls onGranted at once when all are already held. Otherwise
 * the fragment attaches itself and asks for the whole set. When the answer arrives it detaches and
 * reports to the same callback.
 */
package app.permission.core.request;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Process;

import app.permission.core.PermissionCallback;
import app.permission.core.PermissionResult;

/**
 * Runtime permission request. The system answer comes to this headless fragment, so the activity
 * need not pass on onRequestPermissionsResult.
 */
public class PermissionRequest extends Fragment {
	public Activity activity;
	private String[] permissions;
	private PermissionCallback callback;

	public void permissions(String... permissions) {
		this.permissions = permissions;
	}

	public void request(int requestCode, PermissionCallback callback) {
		this.callback = callback;
		for (String p : permissions) {
			if (activity.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				activity.getFragmentManager().beginTransaction().add(this, null).commitAllowingStateLoss();
				// Runs the add immediately, since requestPermissions needs the fragment attached
				// to its activity.
				activity.getFragmentManager().executePendingTransactions();
				requestPermissions(permissions, requestCode);
				return;
			}
		}
		callback.onGranted();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		// Starting from length > 0 makes an empty result, as from a cancelled dialog, count as
		// denied; one refusal among several denies the whole request.
		boolean granted = grantResults.length > 0;
		for (int r : grantResults)
			granted &= r == PackageManager.PERMISSION_GRANTED;
		if (granted)
			callback.onGranted();
		else
			callback.onDenied(new PermissionResult());
	}
}
