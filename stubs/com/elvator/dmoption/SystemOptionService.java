// Stand-in for the system helper app com.elvator.dmoption, whose SystemOptionService the memory
// row binds on special devices (app.common.systemop.ISystemOptionService). Its one call, clean,
// asks the system to kill the background processes of every running package.
package com.elvator.dmoption;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import app.common.systemop.ISystemOptionService;

public class SystemOptionService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				data.enforceInterface(ISystemOptionService.DESCRIPTOR);
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				for (ActivityManager.RunningAppProcessInfo pi : am.getRunningAppProcesses()) {
					for (String pkg : pi.pkgList) {
						am.killBackgroundProcesses(pkg);
					}
				}
				reply.writeNoException();
				return true;
			}
		};
	}
}
