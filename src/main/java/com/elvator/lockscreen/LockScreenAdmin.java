package com.elvator.lockscreen;

import android.app.admin.DeviceAdminReceiver;

/** Device admin with the force-lock policy (res/xml/lock_screen_admin.xml) for the lock-now gesture. */
public class LockScreenAdmin extends DeviceAdminReceiver {
}
