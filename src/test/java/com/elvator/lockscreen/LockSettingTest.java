/*
 * Robolectric tests that drive LockSetting's menu through spoken text. click finds the first
 * adapter row whose speakText contains a string and performs an item click on it. Dialogs are
 * reached as the latest shown BaseDialog, and text input fills the last child of the dialog's
 * RelativeLayout before confirm. setUp marks the SpeechHelper engine ready, clears the
 * MoveWarningEntity singleton, starts LockScreenService and then creates the activity, so each
 * test begins at the top menu with a running service. The tests cover leaving to the lock, screen
 * timeout and brightness, the walk interval, quick apps, list switches and the anti-theft alarm.
 */
package com.elvator.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import app.device.ScreenBrightness;
import app.ui.dialog.BaseDialog;

import com.elvator.common.CmdListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.entity.EntityKey;
import com.elvator.lockscreen.entity.MoveWarningEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class LockSettingTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private LockSetting ls;

	@Before
	public void setUp() {
		SpeechHelper.getInstance().onInit(TextToSpeech.SUCCESS);
		// The singleton is static and would otherwise carry one test's anti-theft state into the
		// next.
		MoveWarningEntity.sInstance = null;
		// The service is set up before the activity; backAtTopLeavesAndLocks reads it back through
		// LockScreenService.getInstance().
		Robolectric.setupService(LockScreenService.class);
		ls = Robolectric.setupActivity(LockSetting.class);
	}

	private void click(String text) {
		// Matching uses contains, so the first row that includes the text wins; if no row matches,
		// the test fails with that text as its message.
		for (int i = 0; i < ls.listAdapter.getCount(); i++) {
			if (ls.listAdapter.getItem(i).speakText().contains(text)) {
				// No row view is passed; both the position and the id are i.
				ls.listView.performItemClick(null, i, i);
				return;
			}
		}
		fail(text);
	}

	private void click(int strId) {
		click(app.getString(strId));
	}

	private static BaseDialog dialog() {
		return (BaseDialog) ShadowDialog.getLatestDialog();
	}

	private static void enter(String text) {
		ViewGroup root = (ViewGroup) dialog().findViewById(R.id.RelativeLayout);
		((EditText) root.getChildAt(root.getChildCount() - 1)).setText(text);
		dialog().confirm();
	}

	private void setWriteSettings(int mode) {
		AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// Sets, for this app's uid and package, whether it may write system settings as reported
		// through AppOpsManager.
		shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
	}

	@Test
	public void backAtTopLeavesAndLocks() {
		// Back on the top page finishes the settings screen, and the service must then show a
		// LockScreenView again.
		ls.onBackPressed();
		assertTrue(ls.isFinishing());
		WindowManager wm = (WindowManager) LockScreenService.getInstance().getSystemService(Context.WINDOW_SERVICE);
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
				.anyMatch(v -> v instanceof LockScreenView));
	}

	@Test
	public void timeoutAsksForWritePermissionThenChangesSystemSetting() {
		// With write access refused, choosing the timeout entry shows a dialog whose confirm
		// starts the system's manage-write-settings screen for a result.
		setWriteSettings(AppOpsManager.MODE_ERRORED);
		click(R.string.set_screen_timeout);
		dialog().confirm();
		ShadowActivity.IntentForResult asked = shadowOf(ls).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
		// Access is granted before the CANCELED result arrives, and the next click must still
		// write the setting.
		setWriteSettings(AppOpsManager.MODE_ALLOWED);
		shadowOf(ls).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		click(R.string.screen_timeout_2m);
		// 2 minutes is 2 × 60 × 1000 = 120000 ms.
		assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
	}

	@Test
	public void brightnessLevelChangesSystemSettingAndMenu() {
		click(R.string.set_screen_brigntness);
		ShadowActivity.IntentForResult asked = shadowOf(ls).getNextStartedActivityForResult();
		// The brightness page is built from the intent LockSetting started, so its result code can
		// be fed back to LockSetting.
		BrigntnessSetting bs = Robolectric.buildActivity(BrigntnessSetting.class, asked.intent).setup().get();
		// Row 9 is the tenth level; it must set the system brightness to
		// ScreenBrightness.getBrightnessOn(), and afterwards row 2 of the menu must show the
		// screen_brightness_10 label as its cmdDes.
		bs.listView.performItemClick(null, 9, 9);
		assertEquals(ScreenBrightness.getBrightnessOn(), Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		shadowOf(ls).receiveResult(asked.intent, shadowOf(bs).getResultCode(), null);
		click(R.string.set_screen_brigntness);
		assertEquals(app.getString(R.string.screen_brightness_10), ((CmdListItem) ls.listAdapter.getItem(2)).cmdDes);
	}

	@Test
	public void intervalZeroIsRefusedAndPositiveIsStored() {
		click(R.string.randomwalksetting);
		// 0 is refused with the spoken error, then entering 45 through the same path stores 45 as
		// the random walk time.
		enter("0");
		assertEquals("您输入的内容有误，请重新输入", PasswordInputActivityTest.lastSpoken());
		enter("45");
		assertEquals(45, RandomWalkSettings.getRandomWalkTime(app));
	}

	@Test
	public void addsAndRemovesQuickApp() {
		// A launcher activity labelled 读书 is registered for the MAIN/LAUNCHER query so it can be
		// picked from the add list.
		ResolveInfo ri = new ResolveInfo();
		ri.nonLocalizedLabel = "读书";
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.name = "com.example.book.Main";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		// One chained assignment sets the package name on both the activity info and its
		// application info.
		ri.activityInfo.packageName = ri.activityInfo.applicationInfo.packageName = "com.example.book";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		AppListDao dao = LockScreenApplication.appListDao;
		click(R.string.applistset);
		click(R.string.add_common_app);
		click("读书");
		assertTrue(dao.exists("com.example.book", "com.example.book.Main"));
		// Back returns to the app-list submenu, where the added entry is opened and removed.
		ls.onBackPressed();
		click(R.string.added_app);
		click("读书");
		// Removal goes through a confirmation answered yes by PasswordInputActivityTest.answer.
		PasswordInputActivityTest.answer(ls, true);
		assertFalse(dao.exists("com.example.book", "com.example.book.Main"));
	}

	@Test
	public void phoneAppWithTwoLauncherActivitiesIsListedOnceEach() {
		// Two launcher activities of one package are registered both for the launcher query and
		// for a MAIN query limited to that package.
		for (String name : new String[] { "拨号", "短信" }) {
			ResolveInfo ri = new ResolveInfo();
			ri.nonLocalizedLabel = name;
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.name = "com.elvator.phoneapp." + name;
			ri.activityInfo.applicationInfo = new ApplicationInfo();
			ri.activityInfo.packageName = ri.activityInfo.applicationInfo.packageName = "com.elvator.phoneapp";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).setPackage("com.elvator.phoneapp"), ri);
		}
		click(R.string.applistset);
		click(R.string.add_elvator_app);
		int dialers = 0;
		for (int i = 0; i < ls.listAdapter.getCount(); i++) {
			// Counts rows whose speakText contains 拨号; listing it twice would make the count 2 and
			// fail the assertion.
			dialers += ls.listAdapter.getItem(i).speakText().contains("拨号") ? 1 : 0;
		}
		assertEquals(1, dialers);
	}

	@Test
	public void lockListSwitchHidesRow() {
		click(R.string.locklistsetting);
		click(R.string.listweather);
		// The stored weather switch must become 0; the read uses 1 as its default, so a missing
		// key fails the test.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(EntityKey.SKEY_WEATHER.getSkey(), 1));
		assertEquals("切换为不显示", PasswordInputActivityTest.lastSpoken());
	}

	private void openAntiTheft(SensorManager sm, String password) {
		// An accelerometer is added before the anti-theft entry is chosen; the first confirm
		// accepts the prompt, then the entered text is checked, with 1234 accepted and 4321
		// refused in the tests below.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		click(R.string.movewarning);
		dialog().confirm();
		enter(password);
	}

	@Test
	public void wrongAnnouncedPasswordIsRefused() {
		openAntiTheft((SensorManager) app.getSystemService(Context.SENSOR_SERVICE), "4321");
		assertEquals("密码错误，请重新输入", PasswordInputActivityTest.lastSpoken());
		assertFalse(MoveWarningEntity.getInstance().isMoveWarningOpened());
	}

	@Test
	public void antiTheftAlarmOnMotionIsStoppedByPassword() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		openAntiTheft(sm, "1234");
		assertTrue(MoveWarningEntity.getInstance().isMoveWarningOpened());
		ActivityController<LockScreenHiddenActivity> lockScreen = Robolectric.buildActivity(
				LockScreenHiddenActivity.class, new Intent().putExtra("fromService", true)).setup();
		LockScreenHiddenActivity lock = lockScreen.get();
		// Every media source reports a 1000 ms duration with no preparation delay, so the alarm
		// sound can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends 41 readings: 40 steady at 9.8 on z, which is gravity, then one at 30, a jump the
		// alarm must react to.
		for (int i = 0; i <= 40; i++) {
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, i < 40 ? 9.8f : 30f }).build());
		}
		// A freshly built controller must report the alarm, so the alarm state is not held by a
		// single controller instance.
		MoveWarningController alarm = new MoveWarningController(app);
		assertTrue(alarm.isAlarming());
		// The lock screen started the password keypad for a result; typing 1234 there and
		// destroying the lock must stop the alarm and switch anti-theft off.
		PasswordInputActivity pia = Robolectric.buildActivity(PasswordInputActivity.class,
				shadowOf(lock).getNextStartedActivityForResult().intent).setup().get();
		PasswordInputActivityTest.type(pia, "1234");
		lockScreen.destroy();
		assertFalse(alarm.isAlarming());
		assertFalse(MoveWarningEntity.getInstance().isMoveWarningOpened());
	}
}
