/*
 * Receives a PermissionRequest's outcome: every permission granted, or a refusal.
 */
package app.permission.core;

public interface PermissionCallback {
	void onGranted();

	void onDenied(PermissionResult result);
}
