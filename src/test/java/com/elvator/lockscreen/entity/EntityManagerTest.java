/*
 * Exercises the lock-list rows one entity at a time, each fetched from the shared default
 * EntityManager after setUp has built the lock activity and the lock service. Rows feeds fixed
 * cursors through registered content providers. WithPhoneApp answers speech-service calls from a
 * static map, and Streets turns a latitude into an address line. Background work is waited on with
 * eventually(), which advances loopers while polling a condition, and started() reads whichever
 * activity start a row's click produced.
 */
package com.elvator.lockscreen.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.icu.text.DateFormat;
import android.icu.util.ChineseCalendar;
import android.icu.util.ULocale;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import app.ui.dialog.ConfirmDialog;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LockScreenApplication;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.LockScreenService;
import com.elvator.weather.WeatherActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWifiInfo;

/** The lock-list rows as the lock service builds them. */
@RunWith(RobolectricTestRunner.class)
public class EntityManagerTest {
	private LockScreenHiddenActivity activity;
	private LockScreenService service;

	/**
	 * A content provider registered under a chosen authority. It answers every query, whatever the
	 * projection or selection, with a new MatrixCursor of its rows, and it keeps each cursor in
	 * given so a test can check that it was closed.
	 */
	public static class Rows extends ContentProvider {
		/**
		 * Kept when at() gets null columns, as the one-column sms, mms and call_log rows do.
		 */
		String[] cols = { "_id" };
		Object[][] rows = {};
		final List<Cursor> given = new ArrayList<Cursor>();

		static Rows at(String authority, String[] cols, Object[]... rows) {
			// create(authority) registers the provider for that authority; cols and rows are set
			// afterwards and read only at query time.
			Rows p = Robolectric.buildContentProvider(Rows.class).create(authority).get();
			p.cols = cols != null ? cols : p.cols;
			p.rows = rows;
			return p;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A fresh cursor per query, so closing one leaves later queries unaffected.
			MatrixCursor c = new MatrixCursor(cols);
			for (Object[] r : rows) {
				c.addRow(r);
			}
			given.add(c);
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The phone app, installed before the app starts: its speech service holds the values in held. */
	public static class WithPhoneApp extends LockScreenApplication {
		static final Map<String, Object> held = new HashMap<String, Object>();

		@Override
		public void onCreate() {
			// held is static and would outlive a test, so it is emptied whenever the application
			// is created; tests fill it afterwards, and the binder reads it on every call.
			held.clear();
			// Registered before super.onCreate() runs, so any bind to this intent during start-up
			// already finds the binder.
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.elvator.phoneapp.SpeakServiceForApp").setPackage("com.elvator.phoneapp"), null, new Binder() {
						@Override
						protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
							// Every call must carry this interface token followed by a key name;
							// codes 13 and 12 then also read the caller's default.
							data.enforceInterface("com.elvator.phoneapp.ISpeakService");
							String name = data.readString();
							reply.writeNoException();
							// Code 13 returns the held string for the name, or the default read
							// from the parcel. Code 12 does the same for a boolean sent as an int,
							// so a held true replies 1 whatever default came. Other codes get only
							// the no-exception header.
							if (code == 13) {
								reply.writeString((String) held.getOrDefault(name, data.readString()));
							} else if (code == 12) {
								reply.writeInt((Boolean) held.getOrDefault(name, data.readInt() != 0) ? 1 : 0);
							}
							return true;
						}
					});
			super.onCreate();
		}
	}

	/** Geocoder naming a place by its latitude. */
	@Implements(Geocoder.class)
	public static class Streets {
		/**
		 * Ignores longitude and max and returns one address whose first line holds the latitude
		 * cut to an int, so 29.9 and 29.0 both give 29.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "北纬" + (int) latitude + "度");
			return Collections.singletonList(a);
		}
	}

	@Before
	public void setUp() {
		// The activity is built before the service; rows are clicked from that activity.
		activity = Robolectric.buildActivity(LockScreenHiddenActivity.class).setup().get();
		service = Robolectric.setupService(LockScreenService.class);
	}

	private <T extends Entity> T row(Class<T> cls) {
		// Every lookup goes through the process-wide default manager.
		return EntityManager.getDefault().getEntity(cls);
	}

	private Intent started() {
		// A row may launch with or without a result request, so the for-result queue is tried
		// first. Each call consumes what it returns, and it gives null when nothing was started.
		ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		return r != null ? r.intent : shadowOf(activity).getNextStartedActivity();
	}

	static boolean eventually(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds, stopping as soon as done holds. Each round idles every other looper
		// whose thread is alive, moves the main clock on one second and sleeps 20 ms, so one call
		// spans up to 100 simulated seconds and about 2 s of sleeping.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			for (Looper l : ShadowLooper.getAllLoopers()) {
				if (l != Looper.getMainLooper() && l.getThread().isAlive()) {
					shadowOf(l).idle();
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
		// Checked once more so that a change made in the last round still counts.
		return done.getAsBoolean();
	}

	private void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		// Only the package name and version code are set; the clock and media tests install the
		// phone app this way at 7046 and 5682.
		shadowOf(service.getPackageManager()).installPackage(info);
	}

	@Test
	public void rowsSortByTheirPlaceInTheList() {
		List<Entity> rows = new ArrayList<Entity>(EntityManager.getDefault().getEntities());
		Collections.reverse(rows);
		// Sorting the reversed list must give back the manager's order, so getEntities() is
		// already in the entities' natural order.
		Collections.sort(rows);
		assertEquals(EntityManager.getDefault().getEntities(), rows);
	}

	@Test
	public void dateRowSpeaksTheLunarDayOfItsDateAndOpensTheCalendar() {
		ChineseCalendar lunar = new ChineseCalendar(new Date());
		String day = DateFormat.getDateInstance(lunar, DateFormat.LONG, ULocale.CHINA).format(lunar);
		// The expected tail comes from today's Chinese calendar: the 0-based MONTH field indexes
		// the 12-character string, followed by "月" and the last two characters of the long
		// China-locale date.
		assertTrue(row(DateTimeEntity.class).getSpeakString().endsWith("正二三四五六七八九十冬腊".charAt(lunar.get(ChineseCalendar.MONTH))
				+ "月" + day.substring(day.length() - 2)));
		row(DateTimeEntity.class).OnItemClicked(activity);
		assertEquals("com.elvator.calendar.view.MainActivity", started().getComponent().getClassName());
	}

	@Test
	public void scheduleRowShowsTheDueReminderAndOpensItById() throws Exception {
		// One row, with id 7, is served under the clock authority.
		Rows clock = Rows.at("com.elvator.phoneapp.clock", new String[] { "id", "type", "start_time", "remark", "lunar", "done",
				"schedule_time", "advence_hours" }, new Object[] { 7, 2, "1月1日", "开会", 0, 0, 0L, 0 });
		final TimeScheduleEntity schedule = row(TimeScheduleEntity.class);
		// Waits for the row to show and then for the cursor it read to be closed.
		assertTrue(eventually(schedule::isVisiable));
		assertTrue(eventually(() -> clock.given.get(0).isClosed()));
		assertTrue(schedule.getItem().startsWith("日程提醒：开会，已过"));
		assertFalse(row(TimeSchedule1Entity.class).isVisiable());
		schedule.OnItemClicked(activity);
		// The opened screen receives the row's id column, 7, as its id extra.
		assertEquals(7, started().getIntExtra("id", 0));
	}

	@Test
	public void batteryRowSpeaksThePercentOfTheScale() throws Exception {
		// Level 20 on a scale of 200 is 10 percent, the figure the shown item carries.
		service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
				.putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		final BatteryEntity battery = row(BatteryEntity.class);
		// The receiver may run later, so the spoken text is waited for before the item is read.
		assertTrue(eventually(() -> "电量：十，请充电。".equals(battery.getSpeakString())));
		assertEquals("电量：10，请充电", battery.getItem());
	}

	@Test
	public void weatherRowSpeaksTheCachedDayAndOpensTheWeatherScreen() throws Exception {
		String cache = new String(Files.readAllBytes(Paths.get(getClass().getResource("/com/elvator/weather/weather_response.json").toURI())), StandardCharsets.UTF_8);
		// The cached response and a fetch time of now are written, and then the manager is told
		// that the cache key changed.
		PreferenceManager.getDefaultSharedPreferences(service).edit().putLong("wr_last_fetch_timestamp", System.currentTimeMillis())
				.putString("wr_last_fetch_cache", cache).commit();
		EntityManager.getDefault().onChanged("wr_last_fetch_cache");
		final WeatherEntity weather = row(WeatherEntity.class);
		// String.valueOf turns a null speak string into "null" while the row is still loading, so
		// the polling never throws.
		assertTrue(eventually(() -> String.valueOf(weather.getSpeakString()).startsWith("5月1日,晴,当前18度")));
		weather.OnItemClicked(activity);
		assertEquals(WeatherActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void signalRowSaysNoSimWhenBothSlotsAreEmpty() {
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
		// Both slots are set absent before the manager is notified under the dual-SIM key.
		EntityManager.getDefault().onChanged("dual_simcard_state_changed");
		assertEquals("信号：无SIM卡", row(TelephonyEntity.class).getItem());
	}

	@Test
	public void wifiRowNamesTheConnectedNetwork() {
		WifiManager wm = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("家");
		shadowOf(info).setNetworkId(1);
		shadowOf(wm).setConnectionInfo(info);
		wm.setWifiEnabled(true);
		service.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// Idling the main looper runs the receiver for the broadcast before the item is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无线网络：已连接 家", row(WiFiEntity.class).getItem());
	}

	@Test
	public void messageRowCountsUnreadAndOpensTheMessageList() throws Exception {
		Rows.at("sms", null, new Object[] { 1 }, new Object[] { 2 });
		Rows.at("mms", null, new Object[] { 3 });
		// start() comes after both providers are registered; 2 sms rows plus 1 mms row give the 3
		// the test waits for.
		EntityManager.getDefault().start();
		final MissedMessageEntity messages = row(MissedMessageEntity.class);
		assertTrue(eventually(() -> LockScreenHiddenActivity.unreadSmsCount == 3));
		assertTrue(messages.isVisiable());
		assertEquals("未读短信：3", messages.getItem());
		messages.OnItemClicked(activity);
		Intent sent = started();
		assertEquals("com.elvator.phonepackage.MMSSMSList", sent.getComponent().getClassName());
		assertEquals(2, sent.getIntExtra("InvokeType", 0));
	}

	@Test
	public void callRowCountsMissedCallsAndOpensTheCallHistory() throws Exception {
		Rows.at("call_log", null, new Object[] { 1 }, new Object[] { 2 });
		// The two call_log rows give the missed-call count of 2.
		EntityManager.getDefault().start();
		final MissedCallEntity calls = row(MissedCallEntity.class);
		assertTrue(eventually(() -> LockScreenHiddenActivity.missedCallCount == 2));
		assertTrue(calls.isVisiable());
		assertEquals("未接来电：2", calls.getItem());
		calls.OnItemClicked(activity);
		assertEquals("com.elvator.phonepackage.CallHistory", started().getComponent().getClassName());
	}

	@Test
	public void pushRowWithAnOldPhoneAppShowsOnlyWithNewPushes() {
		PushMessageEntity push = row(PushMessageEntity.class);
		push.start();
		assertFalse(push.isVisiable());
		// The row shows only after the count is written as 2 and the key change is announced.
		PreferenceManager.getDefaultSharedPreferences(service).edit().putInt("new_push_message", 2).commit();
		EntityManager.getDefault().onChanged("new_push_message");
		assertTrue(push.isVisiable());
	}

	@Test
	@Config(application = WithPhoneApp.class)
	public void clockRowSpeaksThePhoneAppsPausedCountdownAndSendsTheRevert() {
		install("com.elvator.phoneapp", 7046);
		// Put after the application's onCreate cleared held, and read by the binder when the row
		// asks; 90000 ms is the 1 min 30 s in the expected speech.
		WithPhoneApp.held.put("com.elvator.revertcount", "90000," + System.currentTimeMillis() + ",0");
		ClockControllerEntity clock = row(ClockControllerEntity.class);
		assertEquals("计时控制,倒计时[n2]1分30秒,已暂停", clock.getSpeakString());
		clock.OnItemClicked(activity);
		// The click's first broadcast must carry the revert action and name the phone app's
		// package.
		Intent sent = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals("com.elvator.action.revertcounterfromlocscreen", sent.getAction());
		assertEquals("com.elvator.phoneapp", sent.getPackage());
	}

	@Test
	@Config(application = WithPhoneApp.class)
	public void mediaRowOpensTheVideoThePhoneAppPlays() {
		install("com.elvator.phoneapp", 5682);
		// The binder now answers 1 for this key, and the click must open the video player
		// activity.
		WithPhoneApp.held.put("DMKankanVideoPlaying", true);
		row(MediaControlEntity.class).OnItemClicked(activity);
		assertEquals("com.elvator.rmbread.video.IjkPlayerActivity", started().getComponent().getClassName());
	}

	@Test
	public void powerRowShowsTheDimStateAndAsksThePhoneAppToToggleIt() {
		// The dim state is stored through the speech helper before start(), which shows it as on.
		SpeechHelper.getInstance().putInt("com.elvator.screen_dim_state", 1);
		PowerSavingEntity power = row(PowerSavingEntity.class);
		power.start();
		assertEquals("黑屏省电模式：开", power.getItem());
		// Earlier started services are cleared so that the next one read is the click's; the item
		// flips to off as soon as the click returns.
		shadowOf(activity).clearStartedServices();
		power.OnItemClicked(activity);
		assertEquals("toggle_screen_dim_state", shadowOf(activity).getNextStartedService().getStringExtra("ExtraCommand"));
		assertEquals("黑屏省电模式：关", power.getItem());
	}

	@Test
	// With app.location instrumented the test has a sandbox of its own, where the location reporter,
	// kept for the life of the process, starts with this test's app.
	@Config(shadows = Streets.class, instrumentedPackages = "app.location")
	public void randomwalkRowTurnsReportingOnOnceLocationIsGrantedAndSpeaksEachNewPlace() throws Exception {
		String[] location = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
		RandomwalkEntity walk = row(RandomwalkEntity.class);
		walk.OnItemClicked(activity);
		// The first click asks for location permissions with a result request, and the reply
		// denies both (-1 each).
		shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, location)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { -1, -1 }));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();
		// Confirming the dialog that follows opens this app's details settings, and the row stays
		// off.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
		assertEquals("随意走：关", walk.getItem());
		shadowOf(activity.getApplication()).grantPermissions(location);
		service.getSharedPreferences("randomwalk", 0).edit().putInt("randomwalk_time", 600).commit();
		// With both permissions granted and an interval of 600 stored, the second click turns the
		// row on once the main looper is idled.
		walk.OnItemClicked(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("随意走：开", walk.getItem());
		assertTrue(walk.isSelected());

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The latest speech engine is told it started, so its spoken text is recorded.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		for (int latitude = 29; latitude <= 30; latitude++) {
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			here.setLatitude(latitude);
			// Fixes at 29 and 30 degrees get elapsed times of 17400 s and 18000 s, 600 s apart;
			// Streets turns each into the line spoken after the position prefix.
			here.setElapsedRealtimeNanos(latitude * 600_000_000_000L);
			shadowOf(service.getSystemService(LocationManager.class)).simulateLocation(here);
			String place = "您的位置：北纬" + latitude + "度。";
			assertTrue(eventually(() -> place.equals(shadowOf(tts).getLastSpokenText())));
		}
	}

	@Test
	public void phoneDesktopRowOpensThePhonesOwnLauncher() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher3";
		home.activityInfo.name = "com.android.launcher3.Launcher";
		// HOME resolves to a single launcher activity, which the row's click must start.
		shadowOf(service.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		row(OriginDesktopEntity.class).OnItemClicked(activity);
		assertEquals("com.android.launcher3.Launcher", started().getComponent().getClassName());
	}

	@Test
	public void desktopRowHiddenByItsSwitch() {
		assertTrue(row(ElvatorDesktopEntity.class).isVisiable());
		// Writing 0 under the desktop key hides the row on the next check.
		PreferenceManager.getDefaultSharedPreferences(service).edit()
				.putInt(EntityKey.SKEY_DM_DESKTOP.getSkey(), 0).commit();
		assertFalse(row(ElvatorDesktopEntity.class).isVisiable());
	}

	@Test
	public void quickAppsRowOpensTheAppList() {
		// The click must open MAppListActivity, the quick-app list.
		row(ApplicationEntity.class).OnItemClicked(activity);
		assertEquals("com.elvator.lockscreen.MAppListActivity", started().getComponent().getClassName());
	}
}
