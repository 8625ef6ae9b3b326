/*
 * Creates a PermissionRequest bound to the activity; permissions must be set before request is
 * called.
 */
package app.permission.core;

import android.app.Activity;

import app.permission.core.request.PermissionRequest;

public class Permissions {
	public static PermissionRequest with(Activity activity) {
		PermissionRequest request = new PermissionRequest();
		request.activity = activity;
		return request;
	}
}
