package com.elvator.support.tts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;

import app.util.SpeechUtil;
import lib.base.util.dialog.ValueSelectDialog;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.common.view.CommonListAdapter;
import com.elvator.lockscreen.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.util.List;

public class OnlineVoiceSettingPage extends CommonListPage {

	private final TtsSettings settings;

	/**
	 * voiceIds and voiceNames are parallel arrays. Index i of one matches index i of the other,
	 * and that index is also the menu item id. Keep both arrays the same length and order.
	 */
	private String[] voiceIds = new String[] { "wanqing", "x2_M02", "x2_F25",
			"x2_yunyeNews", "x2_F163", "x2_M10", "x2_F22", "x2_M05",
			"yige_child", "x2_yunye", "yiyi", "yunye", "xiaofu", "vivoHelper" };

	private String[] voiceNames = new String[] { "婉清-温婉女声", "怀斌-浑厚男声",
			"倩倩-清甜女声", "云野-稳重男声", "晓云-新闻女声", "亚恒-磁性男声", "海蔚-大气女声",
			"兆坤-成熟男声", "小萌-可爱童声", "云野-温柔男声", "依依-亲切女声", "云野-舒心男声",
			"晓芙-开朗女声", "奕雯-清脆女声" };

	/**
	 * emotionIds and emotionNames are parallel in the same way, with the index used as the item
	 * id.
	 */
	private String[] emotionIds = new String[] { "neutral", "like", "happy",
			"angry", "fearful", "sad", "disgusting" };

	private String[] emotionNames = new String[] { "中性的", "喜欢的", "快乐的", "生气的",
			"可怕的", "悲伤的", "恶心的" };

	public OnlineVoiceSettingPage(CommonListActivity activity,
			final TtsSettings settings) {
		super(activity);
		this.settings = settings;
	}

	@Override
	public String getPromptText() {
		return "自然语音设置界面";
	}

	@Override
	public void fillListView(List<ListItem> list) {
		announceHint();
		String id = settings.getVvRole();
		String label = "通用女声";
		// A role that is unset or not listed shows "通用女声" instead of a name.
		for (int i = 0; i < voiceIds.length; i++) {
			if (TextUtils.equals(id, voiceIds[i])) {
				label = voiceNames[i];
				break;
			}
		}
		// Ids 0 to 4 are the cmdStrId values handled in onCmdItemClicked.
		list.add(new CmdListItem(0, "发音角色", label));
		list.add(new CmdListItem(1, "语速", String.valueOf(settings.getVvSpeed())));
		list.add(new CmdListItem(2, "音量", String.valueOf(settings.getVvVolume())));
		list.add(new CmdListItem(3, "语调", String.valueOf(settings.getVvPitch())));
		id = settings.getVvEmotion();
		// An emotion that is unset or not listed shows the neutral label.
		label = "中性的";
		for (int i = 0; i < emotionIds.length; i++) {
			if (TextUtils.equals(id, emotionIds[i])) {
				label = emotionNames[i];
				break;
			}
		}
		list.add(new CmdListItem(4, "情感风格", label));
	}

	@Override
	public void onCmdItemClicked(CmdListItem item) {
		Dialog d = null;
		DialogInterface.OnDismissListener l = null;
		switch (item.cmdStrId) {
		case 0:
			showVoiceMenu();
			break;
		case 1:
			// cmdDes is always the current speed as written by fillListView, so it parses as an
			// integer. The picker range is 1 to 25.
			d = new ValueSelectDialog(mActivity, "请设置发音速度，当前发音速度为" + item.cmdDes, 1, 25,
					Integer.valueOf(item.cmdDes), value -> {
						settings.setVvSpeed(value);
						SpeechUtil.speak("设置成功");
						refreshListView();
					}) {

				@Override
				protected void onPreview(String value) {
					// The preview replaces only the speed. Role, volume, pitch and emotion come
					// from the saved settings.
					speakWithSettings(null, value, null, null, null, null);
				}
			};
			l = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					announceHint();
				}
			};
			break;
		case 2:
			// The volume picker range is 1 to 10.
			d = new ValueSelectDialog(mActivity, "请设置读屏音量，当前读屏音量为" + item.cmdDes, 1, 10,
					Integer.valueOf(item.cmdDes), value -> {
						settings.setVvVolume(value);
						SpeechUtil.speak("设置成功");
						refreshListView();
					}) {

				@Override
				protected void onPreview(String value) {
					speakWithSettings(null, null, value, null, null, null);
				}
			};
			l = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					announceHint();
				}
			};
			break;
		case 3:
			// The pitch picker range is 1 to 10.
			d = new ValueSelectDialog(mActivity, "请设置读屏音调，当前读屏音调为" + item.cmdDes, 1, 10,
					Integer.valueOf(item.cmdDes), value -> {
						settings.setVvPitch(value);
						SpeechUtil.speak("设置成功");
						refreshListView();
					}) {

				@Override
				protected void onPreview(String value) {
					speakWithSettings(null, null, null, value, null, null);
				}
			};
			l = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					announceHint();
				}
			};
			break;
		case 4:
			showEmotionMenu();
		default:
			break;
		}
		if (d != null) {
			d.setOnDismissListener(l);
			d.show();
		}
	}

	/**
	 * Builds a parameter tag for speakWithTags. An empty role, speed, volume or pitch, or a null
	 * emotion, falls back to the saved setting. Example: role "yiyi", speed 5, volume 8, pitch 5
	 * and emotion "happy" give "[ryiyi][s5][v8][t5][fhappy]".
	 */
	private void speakWithSettings(String role, String speed, String volume, String pitch,
			String emotion, String text) {
		SpeechHelper.getInstance().speak(" ");
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(role)) {
			role = settings.getVvRole();
		}
		// 最后一个被指定的参数值，用于默认的试听文本
		String changed;
		// changed keeps the last non-empty value among speed, volume and pitch, in that order. It is
		// "" when none of them is given. With no text, speed 7 gives "7，这是一段语音测试！".
		if (TextUtils.isEmpty(speed)) {
			speed = String.valueOf(settings.getVvSpeed());
			changed = "";
		} else {
			changed = speed;
		}
		if (TextUtils.isEmpty(volume)) {
			volume = String.valueOf(settings.getVvVolume());
		} else {
			changed = volume;
		}
		if (TextUtils.isEmpty(pitch)) {
			pitch = String.valueOf(settings.getVvPitch());
		} else {
			changed = pitch;
		}
		// emotion is checked only for null, so an empty string is passed through as "[f]".
		emotion = emotion == null ? settings.getVvEmotion() : emotion;
		SpeechHelper.getInstance().speakWithTags(
				sb.append("[r").append(role).append("]").append("[s").append(speed)
						.append("]").append("[v").append(volume).append("]")
						.append("[t").append(pitch).append("]").append("[f")
						.append(emotion).append("]").toString(),
				TextUtils.isEmpty(text) ? changed + "，这是一段语音测试！" : text, 2,
				null);
	}

	private void showEmotionMenu() {
		mActivity.enter(new CommonListPage(mActivity) {

			@Override
			public String getPromptText() {
				return "情感风格选择界面";
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				// cmdStrId is the loop index j from fillListView, so it indexes emotionIds
				// directly.
				String emotion = emotionIds[item.cmdStrId];
				settings.setVvEmotion(emotion);
				SpeechUtil.speak("设置成功");
				mActivity.goBack(mActivity);
			}

			@Override
			public void fillListView(List<ListItem> list) {
				for (int j = 0; j < emotionIds.length; j++) {
					final String vid = emotionIds[j], vn = emotionNames[j];
					list.add(new CmdListItem(j, vn) {

						@Override
						@JSONField(serialize = false)
						protected String getSpeakString() {
							SpeechUtil.speakIfEnabled(" ");
							boolean listNumReport = SpeechHelper.getInstance().isSerialNumReportEnabled();
							boolean stringFirst = SpeechHelper.getInstance().isSerialNumFirst();
							int count = ((CommonListAdapter) mActivity.listView.getAdapter())
									.getCount();
							Resources r = mActivity.getResources();
							// The selected position is zero-based, so one is added. Selection 0 is
							// reported as number 1 of count.
							String listNum = String.format(r
									.getString(R.string.clv_serial_num_report),
									mActivity.listView.getSelectedPosition() + 1, count);
							if (notToReportSerialNum()) {
								listNumReport = false;
							}
							String autoNum = r
									.getString(R.string.num_report_mode_auto);
							// With number reporting on, stringFirst puts listNum before autoNum
							// and the name. Otherwise listNum goes after the name. With reporting
							// off, only the name is spoken.
							String speakText = listNumReport ? stringFirst ? listNum
									+ autoNum + vn : autoNum + vn
									+ listNum : vn;
							// Each item is spoken in its own emotion as a preview. The speech is
							// started here and the method returns null.
							speakWithSettings(null, null, null, null, vid,
									speakText);
							return null;
						}

						@Override
						public boolean isClickable() {
							return false;
						}
					});
				}
			}
		});
	}

	private void showVoiceMenu() {
		mActivity.enter(new CommonListPage(mActivity) {

			@Override
			public String getPromptText() {
				return "发音角色选择界面";
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				// cmdStrId is the index j, so it indexes voiceIds directly.
				String voice = voiceIds[item.cmdStrId];
				settings.setVvRole(voice);
				SpeechUtil.speak("设置成功");
				mActivity.goBack(mActivity);
			}

			@Override
			public void fillListView(List<ListItem> list) {
				for (int j = 0; j < voiceIds.length; j++) {
					final String vid = voiceIds[j], vn = voiceNames[j];
					list.add(new CmdListItem(j, vn) {

						@Override
						@JSONField(serialize = false)
						protected String getSpeakString() {
							SpeechUtil.speakIfEnabled(" ");
							boolean listNumReport = SpeechHelper.getInstance().isSerialNumReportEnabled();
							boolean stringFirst = SpeechHelper.getInstance().isSerialNumFirst();
							int count = ((CommonListAdapter) mActivity.listView.getAdapter())
									.getCount();
							Resources r = mActivity.getResources();
							String listNum = String.format(r
									.getString(R.string.clv_serial_num_report),
									mActivity.listView.getSelectedPosition() + 1, count);
							if (notToReportSerialNum()) {
								listNumReport = false;
							}
							String autoNum = r
									.getString(R.string.num_report_mode_auto);
							String speakText = listNumReport ? stringFirst ? listNum
									+ autoNum + vn : autoNum + vn
									+ listNum : vn;
							// Each item is spoken in its own role as a preview. The other
							// parameters come from the saved settings.
							speakWithSettings(vid, null, null, null, null,
									speakText);
							return null;
						}

						@Override
						public boolean isClickable() {
							return false;
						}
					});
				}
			}
		});
	}

	private void announceHint() {
		SpeechHelper.getInstance().speakWithTags("", " ", 2, null);
	}
}
