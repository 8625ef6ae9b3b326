/*
 * Drives InVoiceSettingActivity through its list view the way a user would: click focuses a row by
 * position and activates it, and spoken reads the captured speech counting back from the newest
 * utterance. Before each test, setUp swaps in a fresh SpeechHelper whose TextToSpeech is the
 * shadowed engine, so every phrase the activity says can be read back. Assertions then check the
 * preference keys written, the phrases spoken and the activities started for a result. Every test
 * walks menus by row position, so reordering rows at any menu level changes which setting a test
 * reaches.
 */
package com.elvator.support.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.elvator.common.CmdListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.weather.ClockSelectWidget;

import java.lang.reflect.Field;
import java.util.List;

import lib.base.util.dialog.ValueSelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsTest {
	private InVoiceSettingActivity activity;
	private TextToSpeech tts;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Clearing the static instance field makes getInstance build a new helper for this test's
		// application; init followed by onInit(SUCCESS) marks its engine ready so speech reaches
		// the shadow.
		Field f = SpeechHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		SpeechHelper.getInstance().init(RuntimeEnvironment.getApplication());
		SpeechHelper.getInstance().onInit(TextToSpeech.SUCCESS);
		// Read right after the helper is initialised, so spoken() reads from the engine the helper
		// just made.
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(InVoiceSettingActivity.class).setup().get();
	}

	/**
	 * Positions index the rows of whichever menu level is currently shown; selectItem alone only
	 * focuses, and some tests call it alone to hear the focus announcement before clicking.
	 */
	private void click(int position) {
		activity.listView.selectItem(position);
		activity.listView.clickSelected();
	}

	/**
	 * back counts from the end: spoken(0) is the newest text and spoken(1) the one before it;
	 * List.get throws IndexOutOfBoundsException when fewer than back + 1 texts were spoken.
	 */
	private String spoken(int back) {
		List<String> s = shadowOf(tts).getSpokenTextList();
		return s.get(s.size() - 1 - back);
	}

	@Test
	public void followScreenReaderIsSavedAndSpoken() {
		click(4);
		// The engine choice is stored as the VoiceEngineType ordinal, so the assertion depends on
		// the order of that enum's constants.
		assertEquals(VoiceEngineType.FollowDMVoice.ordinal(), prefs.getInt("InVoice_Ordinal_New", -1));
		assertEquals("设置成功", spoken(0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chineseVoiceRoleSpeedAndNumberReading() {
		// Rows 1, 0 and 0 lead down to the role list, where merely focusing row 2 speaks its
		// label; clicking it stores 4, so the stored role value is not the row position.
		click(1);
		click(0);
		click(0);
		activity.listView.selectItem(2);
		assertEquals("[m4]宇峰（男声）", spoken(0));
		activity.listView.clickSelected();
		assertEquals(4, prefs.getInt("cn_role", 0));

		click(1);
		// The speed row starts ClockSelectWidget for a result; feeding back SelectResult1 = 7 must
		// end up in cn_speed and be confirmed aloud.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ClockSelectWidget.class.getName(), started.getComponent().getClassName());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SelectResult1", 7));
		assertEquals(7, prefs.getInt("cn_speed", 0));
		assertEquals("语速设置成功", spoken(0));

		// Rows 4 and 1 set number reading, stored as NumberReadMode's code rather than an ordinal;
		// row 0's description afterwards shows the role picked earlier in this test.
		click(4);
		click(1);
		assertEquals(NumberReadMode.ALPHA.getCode(), prefs.getInt("cn_number", 0));
		assertEquals("宇峰（男声）", ((CmdListItem) activity.listView.getItemAtPosition(0)).cmdDes);
	}

	@Test
	public void hdRoleRefusedWhenPhoneAppIsOld() {
		// Focusing the high-definition role speaks its name with a warning appended; after the
		// click the bare warning is the second-newest utterance, so something else is spoken after
		// it, and no role key is written.
		click(0);
		click(0);
		activity.listView.selectItem(1);
		assertEquals("晓燕（高清女声）,请安装最新版青禾安卓后再试!", spoken(0));
		activity.listView.clickSelected();
		assertEquals("请安装最新版青禾安卓后再试!", spoken(1));
		assertFalse(prefs.contains("role"));
	}

	@Test
	public void thirdPartyEngineChosenAndItsSpeedSetThenSpeaksTheLockList() {
		// Registers one TTS service for the engine intent so the engine list has a single
		// third-party entry, labelled by nonLocalizedLabel.
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = "com.example.tts";
		ri.serviceInfo.name = "TtsService";
		ri.serviceInfo.applicationInfo = new ApplicationInfo();
		ri.nonLocalizedLabel = "示例语音";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), ri);
		click(3);
		click(0);
		activity.listView.selectItem(0);
		// Taken between focus and click: focusing the engine row creates a sample engine, later
		// used for the speed preview, while the click creates the engine actually chosen, read at
		// the next lookup.
		TextToSpeech sample = ShadowTextToSpeech.getLastTextToSpeechInstance();
		activity.listView.clickSelected();
		assertEquals("com.example.tts", prefs.getString("tts_engine_package", null));
		assertEquals(VoiceEngineType.ThirdVoice.ordinal(), prefs.getInt("InVoice_Ordinal_New", -1));
		TextToSpeech chosen = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// onInit(SUCCESS) is fired by hand so the chosen engine counts as ready before it is asked
		// to speak.
		shadowOf(chosen).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		click(1);
		// One onMoveUp step on the speed dialog makes the sample engine speak the preview once the
		// main looper is idled; confirm then stores 5 under a key joining both preference key
		// names with the package.
		ValueSelectDialog dialog = (ValueSelectDialog) ShadowDialog.getLatestDialog();
		dialog.onMoveUp(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[s5][v8][t5]5，这是一段语音测试！", shadowOf(sample).getLastSpokenText());
		dialog.confirm();
		assertEquals(5, prefs.getInt("tts_engine_packagetts_engine_speedcom.example.tts", 0));
		click(2);
		// Three steps up on the volume dialog followed by confirm store 10 under the same kind of
		// joined key.
		ValueSelectDialog volume = (ValueSelectDialog) ShadowDialog.getLatestDialog();
		volume.onMoveUp(1);
		volume.onMoveUp(1);
		volume.onMoveUp(1);
		volume.confirm();
		assertEquals(10, prefs.getInt("tts_engine_packagetts_engine_volumecom.example.tts", 0));

		// Opening the lock screen makes the chosen engine speak its title; the engine then holds
		// the stored package, rate 125 for stored speed 5, and volume 1f for stored volume 10.
		Robolectric.buildActivity(LockScreenHiddenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertEquals("锁屏界面", shadowOf(chosen).getLastSpokenText());
		assertEquals("com.example.tts", ReflectionHelpers.getField(chosen, "mRequestedEngine"));
		assertEquals(125, ((Bundle) ReflectionHelpers.getField(chosen, "mParams")).getInt("rate"));
		assertEquals(1f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f);
	}

	@Test
	public void naturalVoiceRolesComeFromThePhoneApp() {
		// Row 2 starts an outside activity for its role list; the roles and roleNames arrays are
		// paired by index, and receiving them switches the engine type. Focusing role 0 speaks its
		// name behind a tag prefix carrying the role id, and clicking stores that id.
		click(2);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.bytedance.tts.ByteDanceTtsActivity", started.getComponent().getClassName());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent()
				.putExtra("roles", new String[] { "BV700_streaming" })
				.putExtra("roleNames", new String[] { "灿灿" })
				.putExtra("emotionSupport", true));
		assertEquals(VoiceEngineType.ByteDanceVoice.ordinal(), prefs.getInt("InVoice_Ordinal_New", -1));
		click(0);
		activity.listView.selectItem(0);
		assertEquals("[rBV700_streaming][s4][v5][t5][f]灿灿", spoken(0));
		activity.listView.clickSelected();
		assertEquals("BV700_streaming", prefs.getString("bd_engine_role", null));
	}
}
