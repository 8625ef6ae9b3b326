/*
 * Walks CitySelectActivity by row text instead of by position, because its lists fill in
 * asynchronously: click waits through StandIn.await until a row whose speakText matches exists,
 * then focuses and activates it. setUp starts the local weather server and a fresh SpeechHelper
 * before every test. Depending on the SET_CURRENT_CITY extra, the chosen place lands either in the
 * default preferences or in the result intent, and each test checks one of the two. The geocoder
 * shadow lets the auto-locate path resolve any fix to one fixed district.
 */
package com.elvator.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.ui.dialog.ConfirmDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CitySelectActivityTest {
	private CitySelectActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.serve();
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
	}

	/** Clicks the row with this text once it is listed. */
	private void click(String text) throws Exception {
		// await returns quietly once its retries run out, so a row that never appears shows up as
		// selectItem(-1) rather than as a timeout message.
		StandIn.await(() -> row(text) >= 0);
		activity.listView.selectItem(row(text));
		activity.listView.clickSelected();
	}

	/**
	 * Linear scan comparing each adapter item's speakText exactly; the first match wins, and -1
	 * means no row has that text.
	 */
	private int row(String text) {
		for (int i = 0; i < activity.listView.getCount(); i++) {
			if (text.equals(activity.listAdapter.getItem(i).speakText())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Depth-first search of the dialog's view tree for the first EditText; the ViewGroup check
	 * sits in the loop condition, so a plain View that is not an EditText returns null at once.
	 */
	private static EditText editText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editText(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The dialog opened by the search row is taken as the latest dialog; its text field is filled
	 * and confirm is called directly, without going through key handling.
	 */
	private void search(String name) throws Exception {
		click("搜索城市");
		Dialog d = ShadowDialog.getLatestDialog();
		editText(d.getWindow().getDecorView()).setText(name);
		((ConfirmDialog) d).confirm();
	}

	@Test
	public void provinceCityAndDistrictStoreTheHomeCity() throws Exception {
		open(new Intent());
		click("手动选择城市");
		click("浙江");
		click("杭州");
		click("西湖");
		StandIn.await(activity::isFinishing);
		// With no SET_CURRENT_CITY extra, the chosen district becomes the home city in preferences
		// and the activity finishes with RESULT_OK.
		assertEquals("101210113", PreferenceManager.getDefaultSharedPreferences(activity).getString("wr_citycode", null));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void municipalityDistrictIsReturnedWhenNotSettingTheHomeCity() throws Exception {
		// With SET_CURRENT_CITY false, the code and name come back in the result intent instead;
		// for a municipality the district list follows straight after the province-level row.
		open(new Intent().putExtra("SET_CURRENT_CITY", false));
		click("手动选择城市");
		click("北京");
		click("海淀");
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("101010200", result.getStringExtra("wr_citycode"));
		assertEquals("海淀", result.getStringExtra("wr_cityname"));
	}

	@Test
	public void searchListsMatchingPlaces() throws Exception {
		open(new Intent());
		search("余杭");
		// Search results read district, city and province joined by hyphens.
		click("余杭-杭州-浙江");
		assertEquals("余杭", PreferenceManager.getDefaultSharedPreferences(activity).getString("wr_cityname", null));
	}

	@Test
	public void searchWithoutResultSaysSo() throws Exception {
		open(new Intent());
		search("火星");
		// A search that finds nothing is reported only in speech, so the test waits for the phrase
		// in the captured speech.
		StandIn.await(() -> StandIn.spoken().contains("找不到相关地区"));
		assertTrue(StandIn.spoken().contains("找不到相关地区"));
	}

	/** Geocoder answering 浙江省宁波市鄞州区 for any place. */
	@Implements(Geocoder.class)
	public static class NingboGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("浙江省");
			a.setLocality("宁波市");
			a.setSubLocality("鄞州区");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = NingboGeocoder.class)
	public void autoLocateStoresTheLocatedDistrict() throws Exception {
		// Granting the location permissions and simulating a network fix before opening means a
		// last known location exists when 自动定位 is clicked; the shadowed geocoder then names the
		// district whose code is stored.
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setTime(1);
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
		open(new Intent());
		click("自动定位");
		StandIn.await(activity::isFinishing);
		assertEquals("101210411", PreferenceManager.getDefaultSharedPreferences(app).getString("wr_citycode", null));
	}
}
