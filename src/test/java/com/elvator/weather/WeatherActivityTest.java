/*
 * Exercises WeatherActivity against a cached forecast. setUp starts the server and seeds
 * preferences with a home city, location updating off and the canned reply as the last fetch
 * cache, so the lists render without a fetch. Rows are matched by the start of their speakText,
 * and answer replies to the oldest unanswered start-for-result as a picker would. Most tests walk
 * the settings menus by row text and then check preferences, spoken phrases, started intents or
 * scheduled alarms.
 */
package com.elvator.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.ui.dialog.ConfirmDialog;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LaunchHelper;
import com.elvator.lockscreen.LockScreenHiddenActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private WeatherActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.serve();
		// With location updating off, opening the activity does not try to locate; tests that need
		// locating turn the flag on themselves.
		prefs.edit().putString("wr_citycode", "101010200").putString("wr_cityname", "海淀")
				.putBoolean("wr_update_location", false)
				.putString("wr_last_fetch_cache", StandIn.response()).commit();
	}

	private void open() {
		activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
	}

	/**
	 * Collects every row's speakText so that assertions, and the failure message in click, see the
	 * whole visible list.
	 */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < activity.listView.getCount(); i++) {
			rows.add(activity.listAdapter.getItem(i).speakText());
		}
		return rows;
	}

	/** Clicks the first row starting with this text. */
	private void click(String start) {
		// Only the first row with the prefix is clicked; a missing prefix fails with the full row
		// list in the message.
		List<String> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(start)) {
				activity.listView.selectItem(i);
				activity.listView.clickSelected();
				return;
			}
		}
		throw new AssertionError(start + " not in " + rows);
	}

	private void answer(int resultCode, Intent data) {
		// Each call consumes one pending start-for-result, so pickers must be answered in the
		// order they were started; with none pending, asked is null and reading its intent throws.
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(asked.intent, resultCode, data);
	}

	@Test
	public void cachedDaysAreListedAndADayOpensItsLivingIndex() {
		open();
		assertTrue(StandIn.spoken().contains("天气界面"));
		// Today's line is row 3, so three rows come before the days; clicking it replaces the list
		// with that day's living indices.
		assertEquals("今天:5月1日,晴,当前18℃,最高温度26℃,最低温度12℃,南风3级,点击查看生活指数", rows().get(3));
		click("今天");
		assertEquals("[n0]穿衣指数,舒适,建议穿长袖衬衫", rows().get(0));
	}

	@Test
	public void hourListsReadTodaysHours() {
		open();
		click("24小时天气");
		assertEquals("9时,晴,18℃,南风2级", rows().get(0));
		// Back returns to the main list between the two hour views; the 3-hour view lists exactly
		// 3 rows from the cached reply.
		activity.onBackPressed();
		click("逐3小时天气");
		assertEquals(3, rows().size());
		assertEquals("2日08时,多云,15℃,北风<3级", rows().get(2));
	}

	@Test
	public void shareSendsTheWeekAsText() {
		open();
		click("分享");
		// Share starts a chooser whose wrapped intent carries the week as EXTRA_TEXT, headed by
		// the city name.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("分享北京市海淀的一周天气：\n今天:5月1日,晴,"));
	}

	@Test
	public void manualUpdateHearsTheServiceRefuseTheKey() throws Exception {
		open();
		click("更新数据");
		// The local server refuses the request, and the activity reports the failure only in
		// speech.
		StandIn.await(() -> StandIn.spoken().contains("天气获取失败,请使用晴光正版软件"));
		assertTrue(StandIn.spoken().contains("天气获取失败,请使用晴光正版软件"));
	}

	@Test
	public void withoutCityThePickerOpensAndCancellingCloses() {
		// Without a city code, opening speaks a first-run prompt and starts the picker; a
		// cancelled answer finishes the activity.
		prefs.edit().remove("wr_citycode").commit();
		open();
		assertTrue(StandIn.spoken().contains("第一次进入晴光天气，请设置城市"));
		answer(Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeCityIsChosenAfterConfirming() {
		// With location updating on, 设置城市 asks for confirmation first; the preferences are then
		// written by hand before answering OK with no data, so the new name can only come from
		// rereading them.
		prefs.edit().putBoolean("wr_update_location", true).commit();
		open();
		click("设置");
		click("设置城市");
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();
		prefs.edit().putString("wr_citycode", "101210113").putString("wr_cityname", "西湖").commit();
		answer(Activity.RESULT_OK, null);
		assertEquals("西湖", rows().get(0));
	}

	@Test
	public void followedCityIsAddedAndSwitchedTo() {
		open();
		click("设置");
		click("关注城市");
		click("添加");
		// The followed-city picker returns code and name in its intent; after two backs,
		// DPAD_RIGHT switches the forecast to the followed city, and wr_attentions keeps its code.
		answer(Activity.RESULT_OK, new Intent().putExtra("wr_citycode", "101210113").putExtra("wr_cityname", "西湖"));
		assertEquals("西湖", rows().get(1));
		activity.onBackPressed();
		activity.onBackPressed();
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("西湖", rows().get(0));
		assertTrue(prefs.getString("wr_attentions", "").contains("101210113"));
	}

	@Test
	public void inTheOtherTouchModeALeftSwipeSwitchesCity() {
		// TouchMode is set on the shared helper and reset to 0 right after the swipe so later
		// tests start in the default mode; the swipe runs from x 300 to x 50 within 100 ms.
		SpeechHelper.getInstance().putInt("TouchMode", 1);
		prefs.edit().putString("wr_attentions", "[{\"cityCode\":\"101210113\",\"cityName\":\"西湖\"}]").commit();
		open();
		long t = SystemClock.uptimeMillis();
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
		SpeechHelper.getInstance().putInt("TouchMode", 0);
		assertFalse(activity.isFinishing());
		assertEquals("西湖", rows().get(0));
	}

	@Test
	public void followedCityIsDeletedAfterConfirming() {
		prefs.edit().putString("wr_attentions", "[{\"cityCode\":\"101210113\",\"cityName\":\"西湖\"}]").commit();
		open();
		click("设置");
		click("关注城市");
		click("西湖");
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();
		// Confirming the deletion leaves one row and rewrites wr_attentions as an empty JSON
		// array.
		assertEquals(1, rows().size());
		assertEquals("[]", prefs.getString("wr_attentions", null));
	}

	@Test
	public void autoUpdateSwitchIntervalAndLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION");
		open();
		click("设置");
		click("自动更新设置");
		// The switch row turns auto update from its default 1 to 0; an interval answer of 5 is
		// stored and reschedules the repeating alarm at 5 hours.
		click("[n2]自动更新，");
		assertEquals(0, prefs.getInt("wr_autoupdate", 1));
		click("[n2]自动更新间隔");
		answer(Activity.RESULT_OK, new Intent().putExtra("SelectResult1", 5));
		assertEquals(5, prefs.getInt("wr_updatetimespace", 2));
		assertEquals(5 * AlarmManager.INTERVAL_HOUR, shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getIntervalMs());
		click("更新数据时自动定位");
		assertTrue(prefs.getBoolean("wr_update_location", false));
	}

	@Test
	public void updateWindowStartingAfterItsEndIsRefused() {
		open();
		click("设置");
		click("自动更新设置");
		click("[n2]自动更新时段");
		// Start 22:00 with end 08:00 is refused aloud, and no window key is written.
		answer(Activity.RESULT_OK, new Intent().putExtra("SelectResult1", 22).putExtra("SelectResult2", 0)
				.putExtra("SelectResult3", 8).putExtra("SelectResult4", 0));
		assertTrue(StandIn.spoken().contains("设置失败，开始时间大于结束时间"));
		assertFalse(prefs.contains("wr_update_hour_start"));
	}

	@Test
	public void backFromTheTopRelocks() throws Exception {
		Field lockScreen = LockScreenHiddenActivity.class.getDeclaredField("instance");
		lockScreen.setAccessible(true);
		lockScreen.set(null, null); // no lock screen left open by other tests
		open();
		// Back at the top level finishes the activity and starts LaunchHelper.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(LaunchHelper.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
