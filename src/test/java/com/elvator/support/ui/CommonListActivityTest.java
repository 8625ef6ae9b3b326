package com.elvator.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.elvator.common.CmdListItem;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.feature.ScheduleItem;
import com.elvator.support.tts.NumberReadMode;
import com.elvator.support.tts.OptionListPage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class CommonListActivityTest {
	private CommonListActivity activity;
	private List<String> spoken;
	private final List<Object> clicked = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		Field f = SpeechHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		SpeechHelper.getInstance().init(RuntimeEnvironment.getApplication());
		SpeechHelper.getInstance().onInit(TextToSpeech.SUCCESS);
		DeviceInfo.setScreenSize(800, 800);
		activity = Robolectric.buildActivity(CommonListActivity.class).setup().get();
	}

	private List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private void swipe(int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	@Test
	public void twoLevelListSpeaksMovesClicksAndGoesBack() {
		CommonListPage settings = new CommonListPage(activity) {
			@Override
			public String getPromptText() {
				return "语音设置";
			}

			@Override
			public void fillListView(List<ListItem> list) {
				list.add(new CmdListItem(1, "数字读法", "自动"));
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				mActivity.enter(new OptionListPage(mActivity, NumberReadMode.values(), "数字读法选择",
						option -> clicked.add(option)));
			}
		};
		activity.enter(settings);
		swipe(0, 300);
		swipe(300, 0);
		swipe(0, 300);
		swipe(300, 0);

		assertEquals(NumberReadMode.values()[0], clicked.get(0));
		assertSame(settings, activity.getCurrentPage());
		List<String> s = spoken();
		assertEquals("语音设置", s.get(0));
		assertEquals("数字读法,自动", s.get(1));
		assertEquals("数字读法选择", s.get(2));
		assertEquals(NumberReadMode.values()[0].toSpeechTag(), s.get(3));
		assertEquals("语音设置", s.get(4));
	}

	@Test
	public void commandAndPlainRowsReachTheirClickMethods() {
		final CmdListItem command = new CmdListItem(0, "添加");
		final ScheduleItem plain = new ScheduleItem(3, 2, 0, "2026-01-01", "开会", 0, 0);
		activity.enter(new CommonListPage(activity) {
			@Override
			public String getPromptText() {
				return "日程";
			}

			@Override
			public void fillListView(List<ListItem> list) {
				list.add(command);
				list.add(plain);
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				clicked.add("cmd");
				clicked.add(item);
			}

			@Override
			public void onItemClicked(ListItem item) {
				clicked.add("item");
				clicked.add(item);
			}
		});
		activity.listView.selectItem(0);
		activity.listView.clickSelected();
		activity.listView.selectItem(1);
		activity.listView.clickSelected();

		assertEquals("cmd", clicked.get(0));
		assertSame(command, clicked.get(1));
		assertEquals("item", clicked.get(2));
		assertSame(plain, clicked.get(3));
	}
}
