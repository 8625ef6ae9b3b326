/*
 * Runs the lock screen on a device the app reports as special and checks that the memory-clean row
 * stops background packages through the system option service. VendorPhone installs a
 * system-flagged settings package before the app's own start-up, and isSpecialDevice() is asserted
 * true. The row's click must end with the activity manager having been asked to kill the one
 * running package.
 */
package com.elvator.lockscreen.entity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elvator.dmoption.SystemOptionService;
import com.elvator.lockscreen.LockScreenApplication;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.LockScreenService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A vendor phone, known by its settings app in the system image, from the app's first start. The
 * settings package as instrumented gives this class a sandbox of its own, so the app's classes load
 * afresh as on that first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SpecialDeviceTest.VendorPhone.class, instrumentedPackages = "com.elvator.settings")
public class SpecialDeviceTest {
	public static class VendorPhone extends LockScreenApplication {
		@Override
		public void onCreate() {
			PackageInfo settings = new PackageInfo();
			settings.packageName = "com.elvator.settings";
			settings.applicationInfo = new ApplicationInfo();
			settings.applicationInfo.packageName = settings.packageName;
			settings.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
			// Installed before super.onCreate() so that the package is present when the
			// application's start-up code runs.
			shadowOf(getPackageManager()).installPackage(settings);
			super.onCreate();
		}
	}

	@Test
	public void memoryRowAsksTheSystemAppToClean() throws Exception {
		assertTrue(LockScreenApplication.isSpecialDevice());
		ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
		// One running process, pid 1, whose only package is "pkg".
		shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("proc", 1, new String[] { "pkg" })));
		// Binding the system option intent yields the binder of a real SystemOptionService set up
		// here, so the row's clean request runs that service's code inside this test.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.elvator.SystemOptionService").setPackage("com.elvator.dmoption"), null,
				Robolectric.setupService(SystemOptionService.class).onBind(null));
		LockScreenHiddenActivity activity = Robolectric.buildActivity(LockScreenHiddenActivity.class).setup().get();
		Robolectric.setupService(LockScreenService.class);
		EntityManager.getDefault().getEntity(SuMemCleanEntity.class).OnItemClicked(activity);
		// getBackgroundPackage holds the last package passed to killBackgroundProcesses, so "pkg"
		// shows the service acted on the listed process.
		assertTrue(EntityManagerTest.eventually(() -> "pkg".equals(shadowOf(am).getBackgroundPackage())));
	}
}
