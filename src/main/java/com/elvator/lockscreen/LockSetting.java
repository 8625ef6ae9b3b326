/*
 * Builds a spoken, list-driven settings screen for the lock screen on top of
 * ListTouchFormActivity. It covers a main menu, a screen-timeout picker, lock-list item
 * visibility, lock password management and a quick-launch app list. Each screen is a FormConfig
 * that pairs a click listener with a ListUpdater that refills the shared itemList; enterForm
 * pushes a form, and goBack pops it. Settings are stored in three places: ConfigStore (keyed by
 * the text of a string resource), the default SharedPreferences (entity visibility), and system
 * settings (screen-off timeout). Steps that open another activity use startActivityForResult, and
 * onActivityResult picks up the flow again according to the request code.
 */
package com.elvator.lockscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.elvator.common.CmdListItem;
import com.elvator.common.ConfigStore;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.entity.EntityKey;
import com.elvator.lockscreen.entity.EntityManager;
import com.elvator.lockscreen.entity.MoveWarningEntity;
import com.elvator.lockscreen.entity.PowerSavingEntity;
import app.device.ScreenBrightness;
import app.location.LocationReporter;
import app.util.SpeechUtil;
import app.ui.dialog.ConfirmDialog;
import app.common.ui.dialog.InputDialog;
import app.common.ui.dialog.InputValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LockSetting extends ListTouchFormActivity {
	/**
	 * Default SharedPreferences, assigned in onCreate; describeEntity and toggleEntity read and
	 * write 0/1 visibility values here, so no listener may run before onCreate.
	 */
	protected SharedPreferences prefs;
	/**
	 * Static handle to the most recently created instance, set in onCreate; nothing in this class
	 * clears it.
	 */
	public static LockSetting instance;

	/**
	 * Items of the timeout picker, shown in this order; each id needs a case in timeoutToMillis,
	 * or its item would write a timeout of 0.
	 */
	private int[] timeoutValues = new int[] { R.string.screen_timeout_15s,
			R.string.screen_timeout_30s, R.string.screen_timeout_1m,
			R.string.screen_timeout_2m, R.string.screen_timeout_5m,
			R.string.screen_timeout_10m, R.string.screen_timeout_30m,
			R.string.screen_timeout_no, };
	/**
	 * Indexed by the stored brightness level minus one, so levels run from 1 to 11; the default
	 * level 11 selects the last entry, "same as system settings".
	 */
	private int[] brightnessValues = new int[] { R.string.screen_brightness_1,
			R.string.screen_brightness_2, R.string.screen_brightness_3,
			R.string.screen_brightness_4, R.string.screen_brightness_5,
			R.string.screen_brightness_6, R.string.screen_brightness_7,
			R.string.screen_brightness_8, R.string.screen_brightness_9,
			R.string.screen_brightness_10, R.string.same_as_system_settings, };

	/**
	 * Every quick-app read and write in this class goes through here; it returns the DAO held by
	 * LockScreenApplication.
	 */
	private AppListDao getAppListDao(Context context) {
		return LockScreenApplication.appListDao;
	}

	/**
	 * Maps a timeout item's string id to the millisecond value written to SCREEN_OFF_TIMEOUT. For
	 * example, screen_timeout_2m gives 120000, and screen_timeout_no gives Integer.MAX_VALUE,
	 * which describeItem maps back to the same label; an id not listed returns 0.
	 */
	private int timeoutToMillis(int timeoutString) {
		int milliseconds = 0;
		switch (timeoutString) {
		case R.string.screen_timeout_15s:
			milliseconds = 15000;
			break;
		case R.string.screen_timeout_30s:
			milliseconds = 30000;
			break;
		case R.string.screen_timeout_1m:
			milliseconds = 60000;
			break;
		case R.string.screen_timeout_2m:
			milliseconds = 120000;
			break;
		case R.string.screen_timeout_5m:
			milliseconds = 300000;
			break;
		case R.string.screen_timeout_10m:
			milliseconds = 600000;
			break;
		case R.string.screen_timeout_30m:
			milliseconds = 1800000;
			break;
		case R.string.screen_timeout_no:
			milliseconds = Integer.MAX_VALUE;
			break;
		}
		return milliseconds;
	}

	/**
	 * List item whose spoken text, when it starts with "解锁", adds a pronunciation hint for 解 and
	 * appends the current setting between the engine's tags; other text falls back to the default
	 * speech.
	 */
	private class UnlockItem extends CmdListItem {

		public UnlockItem(int cmdStrId, String cmdStr, String cmdDes) {
			super(cmdStrId, cmdStr, cmdDes);
		}

		@Override
		protected String getSpeakString() {

			if (cmdStr.startsWith("解锁")) {
				return "[n0]" + cmdStr.replace("解锁", "解[=jie3]锁")
						+ ",当前设置[n2]" + cmdDes;
			} else {
				return super.getSpeakString();
			}
		}
	}

	/**
	 * Item chosen in the added-apps list, kept until the confirmation dialog returns with request
	 * code 1; its cmdDes holds "package,class".
	 */
	private CmdListItem pendingRemoveItem = null;

	/**
	 * Opens a confirmation dialog with the question under the "ForPassword" extra; the removal
	 * itself happens in onActivityResult for request code 1.
	 */
	private OnItemClickListener removeAppClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			pendingRemoveItem = (CmdListItem) itemList.get(position);
			Intent intent = new Intent(getApplication(),
					DialogActivity.class);
			intent.putExtra("ForPassword", "您确认移除"
					+ pendingRemoveItem.cmdStr + "吗？");
			startActivityForResult(intent, 1);
		}
	};

	/**
	 * Rebuilds the removal list from the DAO cursor, one item per stored app. When the cursor is
	 * empty (for example after the last app is removed), it pops back one form and announces that
	 * no apps are added.
	 */
	private ListTouchFormActivity.ListUpdater addedAppsMenu = new ListTouchFormActivity.ListUpdater() {
		@Override
		public void updateList() {
			itemList.clear();

			Cursor c = getAppListDao(mContext).queryAll();
			if (c != null && c.getCount() > 0) {
				// The do-while needs at least one row, which the getCount check above guarantees.
				c.moveToFirst();
				do {
					String packageName = c.getString(c
							.getColumnIndex("packageName"));
					String className = c.getString(c
							.getColumnIndex("packageClass"));
					String description = c.getString(c
							.getColumnIndex("appName"));

					// cmdDes joins package and class with a comma; onActivityResult splits it back
					// into those two parts, so neither part may contain a comma.
					CmdListItem item = new CmdListItem(
							0,
							description,
							packageName + "," + className) {

						// Hides the packed "package,class" text so only the app name is shown and
						// spoken.
						@Override
						protected String getDescription() {
							return "";
						}

						@Override
						protected String getSpeakString() {
							return "[n0]" + cmdStr;
						}

						@Override
						public String getDetailedIntro() {
							return "点击删除。";
						}

					};
					itemList.add(item);
					c.moveToNext();
				} while (!c.isAfterLast());
			} else {
				goBack(LockSetting.this);
				SpeechHelper.getInstance().speak("没有已添加的应用");
			}
			// Closes the cursor on both branches, including the empty case.
			if (c != null) {
				c.close();
			}
		}

	};

	/**
	 * The first three ids are passed to loadAppList as the filter selector; added_app opens the
	 * removal list instead.
	 */
	private int[] appCategoryIds = new int[] {
			R.string.add_elvator_app,
			R.string.add_common_app,
			R.string.add_system_app, R.string.added_app, };
	/**
	 * Enters a sub-form only when it would have rows. added_app needs at least one stored app, and
	 * the other categories need loadAppList to return a count above zero; otherwise the user only
	 * hears a message and stays on the current form.
	 */
	private OnItemClickListener appCategoryClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListTouchFormActivity.FormConfig form = null;
			int cmdStrId = ((CmdListItem) itemList.get(position)).cmdStrId;
			if (cmdStrId == R.string.added_app) {
				Cursor c = getAppListDao(mContext).queryAll();
				// The cursor is opened only to test emptiness and is closed at once; addedAppsMenu
				// queries again when it builds the list.
				if (c != null && c.getCount() > 0) {
					c.close();
					form = new ListTouchFormActivity.FormConfig(
							null,
							removeAppClickListener,
							addedAppsMenu,
							addedAppsMenu);
					form.setTitleAndIntro(getString(R.string.addapplist_w), getString(R.string.addapplist_w) + ","
							+ "该界面是个列表界面，列出了快捷应用列表中已添加的应用，点击可以移除");
				} else {
					if (c != null) {
						c.close();
					}
					SpeechHelper.getInstance().speak("您还没有添加任何应用");
					return;
				}
			} else if (loadAppList(cmdStrId) > 0) {
				SpeechHelper.getInstance().speak("应用列表加载中");
				form = new ListTouchFormActivity.FormConfig(
						null,
						systemAppClickListener,
						systemAppsMenu,
						systemAppsMenu);
				form.setTitleAndIntro(getString(R.string.systemapplist_w), getString(R.string.systemapplist_w) + "，"
								+ "该界面是个列表界面，自上而下列出了所有您手机中安装的一个类别中的应用。"
								+ "单指向上或向下滑动，语音提示应用的名字。选中并点击，可以加入快捷应用列表中去。");
			} else {
				SpeechHelper.getInstance().speakNow("没有可添加的应用");
				return;
			}

			enterForm(LockSetting.this, form);
		}
	};

	/**
	 * Buffer filled by loadAppList. systemAppsMenu copies it into itemList on each refresh, so
	 * item objects and their cmdDes state survive a refresh.
	 */
	private final List<ListItem> appItems = new ArrayList<ListItem>();

	private ListTouchFormActivity.ListUpdater systemAppsMenu = new ListTouchFormActivity.ListUpdater() {
		@Override
		public void updateList() {
			itemList.clear();

			itemList.addAll(appItems);
		}
	};

	/**
	 * Toggles quick-list membership, deciding from the displayed state text rather than a DAO
	 * query. It then re-reads exists so the label shows what was actually stored, and refreshes
	 * the list from appItems.
	 */
	private OnItemClickListener systemAppClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AppInfoItem item = (AppInfoItem) itemList.get(position);
			if (item.cmdDes.equals("已选中")) {
				getAppListDao(mContext).removeApp(item.packageName,
						item.className);
				SpeechHelper.getInstance().speak("已移除");
			} else {
				getAppListDao(mContext).addApp(item.packageName,
						item.className, item.label);
				SpeechHelper.getInstance().speak("已加入快捷应用列表");
			}
			item.cmdDes = stateText(getAppListDao(mContext).exists(
					item.packageName, item.className));
			systemAppsMenu.updateList();
			listAdapter.notifyDataSetChanged();
		}

	};
	/**
	 * Builds the main menu. Rows whose state comes from describeItem are read when the list is
	 * rebuilt, so callers must call updateList after changing a setting.
	 */
	ListUpdater mainMenu = new ListUpdater() {
		@Override
		public void updateList() {
			itemList.clear();
			String lockscreen = describeItem(R.string.function_lockscreen);
			CmdListItem item = new CmdListItem(R.string.function_lockscreen,
					getString(R.string.function_lockscreen), lockscreen);
			// The detailed intro explains the effect of the next tap: when the description equals
			// "开启" it describes turning the feature off, otherwise turning it on.
			item.detailedIntro = TextUtils.equals("开启", lockscreen) ? "关闭后，按电源键唤醒屏幕直接进入桌面。"
					: "开启后，按电源键唤醒屏幕首先进入晨光锁屏界面。";
			itemList.add(item);

			itemList.add(new CmdListItem(R.string.set_screen_timeout, getString(
					R.string.set_screen_timeout), describeItem(R.string.set_screen_timeout)));
			itemList.add(new CmdListItem(R.string.set_screen_brigntness,
					getString(R.string.set_screen_brigntness), describeItem(R.string.set_screen_brigntness)));
			itemList.add(new CmdListItem(R.string.randomwalksetting,
					getString(R.string.randomwalksetting), describeItem(R.string.randomwalksetting)));
			// Overrides getDescription to re-read the move-warning state on each render, so the
			// row stays current when MoveWarningEntity changes that state through its own click
			// handling.
			itemList.add(new CmdListItem(R.string.movewarning,
					getString(R.string.movewarning),
					MoveWarningEntity.getInstance().isMoveWarningOpened() ? "开启" : "关闭" ) {
				@Override
				protected String getDescription() {
					cmdDes = MoveWarningEntity.getInstance().isMoveWarningOpened() ? "开启" : "关闭";
					return cmdDes;
				}
			});

			// The location-report row is offered only when isSpecialDevice returns true.
			if (LockScreenApplication.isSpecialDevice()) {
				itemList.add(new CmdListItem(R.string.report_loc_onback_keytap,
						getString(R.string.report_loc_onback_keytap), describeItem(R.string.report_loc_onback_keytap)));
			}

			itemList.add(new CmdListItem(R.string.set_lock_pwd,
					getString(R.string.set_lock_pwd)));

			itemList.add(new CmdListItem(R.string.applistset, getString(R.string.applistset)));
			itemList.add(new CmdListItem(R.string.locklistsetting,
					getString(R.string.locklistsetting)));
		}

	};

	/**
	 * Turns a stored int into open or close text: 0 gives close, and any other value gives open.
	 * An id not listed here returns null.
	 */
	private String describeToggle(int stringId, int v) {
		String state = null;
		switch (stringId) {
		case R.string.listweather:
		case R.string.listwifi:
		case R.string.listmsg:
		case R.string.listpush:
		case R.string.randomwalk:
		case R.string.powermode:
		case R.string.mediacontrol:
		case R.string.elvator_clean_memeory:
		case R.string.listapp:
		case R.string.report_unread_info:
		case R.string.unlock_report:
		case R.string.movewarning:
		case R.string.timekeeping_controller:
		case R.string.native_desktop:
		case R.string.elvator_desktop:
			state = getString(v == 0 ? R.string.close : R.string.open);
			break;
		}
		return state;
	}

	/**
	 * Returns the display text for a setting's current state, read from the store that the setting
	 * uses.
	 */
	private String describeItem(int stringId) {

		String state = null;
		Integer v = null;
		switch (stringId) {
		case R.string.function_lockscreen:
		case R.string.welcome:
		case R.string.keyoperateprompt:
		case R.string.report_loc_onback_keytap:
			// The ConfigStore key is the resource string's text, the same key settingClickListener
			// writes. The default is true except for welcome, which defaults to false.
			state = getString(ConfigStore.getInstance().getBoolean(
					getString(stringId), stringId == R.string.welcome ? false
							: true) ? R.string.open : R.string.close);
			return state;

		case R.string.listweather:
		case R.string.listwifi:
		case R.string.listmsg:
		case R.string.listpush:
		case R.string.randomwalk:
		case R.string.powermode:
		case R.string.mediacontrol:
		case R.string.elvator_clean_memeory:
		case R.string.listapp:
		case R.string.report_unread_info:
		case R.string.unlock_report:
		case R.string.movewarning:
			// Ints that are 1 when unset, so these rows read "open" until first toggled; for
			// example, listweather with nothing stored gives 1, which gives open.
			v = ConfigStore.getInstance().getInteger(
					getString(stringId), 1);
			break;
		case R.string.timekeeping_controller:
		case R.string.native_desktop:
		case R.string.elvator_desktop:
			// These three default to 0, so they read "close" until set.
			v = ConfigStore.getInstance().getInteger(
					getString(stringId), 0);
			break;
		case R.string.randomwalksetting:
			int n = RandomWalkSettings.getRandomWalkTime(this);
			return n + "秒";
		case R.string.set_screen_timeout:
			// Preset so that a timeout value not in the table (for example 45000 set elsewhere) is
			// labeled as 15 seconds.
			state = getString(R.string.screen_timeout_15s);
			int screenOffTimeout = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 15000);
			switch (screenOffTimeout) {
			case 15000:
				state = getString(R.string.screen_timeout_15s);
				break;
			case 30000:
				state = getString(R.string.screen_timeout_30s);
				break;
			case 60000:
				state = getString(R.string.screen_timeout_1m);
				break;
			case 120000:
				state = getString(R.string.screen_timeout_2m);
				break;
			case 300000:
				state = getString(R.string.screen_timeout_5m);
				break;
			case 600000:
				state = getString(R.string.screen_timeout_10m);
				break;
			case 1800000:
				state = getString(R.string.screen_timeout_30m);
				break;
			case Integer.MAX_VALUE:
				state = getString(R.string.screen_timeout_no);
				break;
			}
			return state;
		case R.string.set_screen_brigntness:
			// The brightness level comes from SpeechHelper under the ScreenBrightness key,
			// defaulting to 11, the "same as system settings" entry.
			int brightness = SpeechHelper.getInstance().getInt(
					ScreenBrightness.getBrightnessKey(), 11);
			state = getString(brightnessValues[brightness - 1]);
			return state;
		}

		// Reached only by ids with no case above, which return null.
		if (null == v) {
			return null;
		}

		state = describeToggle(stringId, v);

		return state;
	}

	/**
	 * Shows visible when the stored value is above 0, falling back to the key's own default when
	 * nothing is stored.
	 */
	private String describeEntity(EntityKey ek) {
		int shown = prefs.getInt(ek.getSkey(), ek.getDefaultValue());
		return this
				.getString(shown > 0 ? R.string.visible : R.string.invisible);
	}

	/**
	 * These two strings also act as the state marker that systemAppClickListener compares against.
	 */
	private String stateText(boolean checked) {
		return checked ? "已选中" : "未选中";
	}

	/**
	 * One launchable activity in the app picker, shown as a switch-style row with its icon; label,
	 * package, class and launch intent are filled in by addAppInfo.
	 */
	private class AppInfoItem extends CmdListItem {

		String label;
		Intent launchIntent;
		Drawable icon;
		String packageName;
		String className;

		@Override
		public boolean isSwitchOnOff() {
			return true;
		}

		/**
		 * Builds a launcher intent for the component; equals and hashCode read its class name, so
		 * this must run before either is used.
		 */
		final void setLaunchComponent(ComponentName launchComponent, int launchFlags) {
			launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setComponent(launchComponent);
			launchIntent.setFlags(launchFlags);
		}

		/**
		 * Two items are equal when the labels match and the activity class names match; the
		 * package is not compared.
		 */
		@Override
		public boolean equals(Object other) {
			if (this == other)
				return true;
			if (!(other instanceof AppInfoItem))
				return false;
			AppInfoItem oi = (AppInfoItem) other;
			return (this.label.equals(oi.label)
					&& this.launchIntent.getComponent().getClassName()
							.equals(oi.launchIntent.getComponent().getClassName()) ? true
					: false);
		}

		/**
		 * Combines the same two fields as equals, label then class name, so equal items hash
		 * alike.
		 */
		@Override
		public int hashCode() {
			int hashcode = (label != null ? label.hashCode() : 0);
			hashcode = hashcode * 31
					+ (this.launchIntent.getComponent().getClassName() != null ? this.launchIntent
							.getComponent().getClassName().hashCode() : 0);
			return hashcode;
		}

		@Override
		protected Drawable getIcon() {
			return icon;
		}

		@Override
		protected String getItem() {
			return label.toString();
		}

		@Override
		protected String getDescription() {
			return cmdDes;
		}
		
		@Override
		protected String getSpeakString() {
			return label.toString() + "," + cmdDes;
		}
	}

	/**
	 * Creates an item from a resolved activity, sets its selected state from the DAO, and appends
	 * it to appItems.
	 */
	private void addAppInfo(PackageManager pm, ResolveInfo ri) {
		AppInfoItem ai = new AppInfoItem();
		ai.label = ri.loadLabel(pm).toString();
		ai.setLaunchComponent(
				new ComponentName(ri.activityInfo.applicationInfo.packageName,
						ri.activityInfo.name),
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ai.icon = ri.activityInfo.loadIcon(pm);
		ai.packageName = ri.activityInfo.applicationInfo.packageName;
		ai.className = ri.activityInfo.name;
		ai.cmdDes = stateText(getAppListDao(mContext).exists(
				ai.packageName, ai.className));

		appItems.add(ai);
	}

	/**
	 * Makes "loading complete" play only on the first load in this activity instance.
	 */
	private boolean firstLoad = true;

	/**
	 * Fills appItems with the activities for one category and returns how many were added.
	 * add_elvator_app keeps only packages starting with "com.elvator.", system or not.
	 * add_common_app keeps other non-system packages, and add_system_app keeps other system
	 * packages. This app's own package is always skipped.
	 */
	private int loadAppList(int cmdStrId) {
		appItems.clear();

		// 利用PackageManager查询已安装的应用
		final PackageManager pm = getPackageManager();
		 
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// 获取手机中所有已安装的应用
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		// Sorting by display label gives the alphabetical order the user scrolls through.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		// The two packages below list all their main activities on their first visit only.
		Set<String> expanded = new HashSet<String>();
		if (apps != null) {
			for (int i = 0, count = apps.size(); i < count; i++) {
				ResolveInfo ri = apps.get(i);
				String packageName = ri.activityInfo.applicationInfo.packageName;

				// 过滤掉某些包名开头的应用
				boolean isVendorApp = packageName.startsWith("com.elvator.");
				if (cmdStrId == R.string.add_elvator_app && !isVendorApp
						|| cmdStrId != R.string.add_elvator_app
						&& isVendorApp) {
					continue;
				}
				if (packageName.equals(this.getPackageName())) {
					continue;
				}
				
				boolean isSystemApp = (ri.activityInfo.applicationInfo.flags
						& ApplicationInfo.FLAG_SYSTEM) > 0;
				if (cmdStrId == R.string.add_common_app && isSystemApp
						|| cmdStrId == R.string.add_system_app && !isSystemApp) {
					continue;
				}
				
				// HashSet.add returns false on a repeat, so when the launcher query lists such a
				// package several times, only its first entry is expanded and later entries are
				// skipped.
				if ((packageName.equals("com.elvator.phoneapp") || TextUtils.equals("com.elvator.toolbox", packageName))
						&& !expanded.add(packageName)) {
					continue;
				}
				 if (packageName.equals("com.elvator.phoneapp")) { // 该应用中有TalkBack的设置界面，需要过滤，单独处理
					Intent packageIntent = new Intent(Intent.ACTION_MAIN);
					packageIntent.setPackage(packageName);
					// A plain ACTION_MAIN query limited to the package returns all of its main
					// activities, not only launcher ones, and each becomes its own row.
					List<ResolveInfo> resolves = pm.queryIntentActivities(
							packageIntent, PackageManager.GET_SIGNATURES);
					for(ResolveInfo res : resolves){
						 // Leaves out this one preference activity and keeps every other activity
						 // from the package.
						 if(TextUtils.equals("com.android.talkback.TalkBackPreferencesActivity", res.activityInfo.name)){
							 continue;
						 }
						 addAppInfo(pm, res);
					}
					continue;
				} else if (TextUtils.equals("com.elvator.toolbox", packageName)) {
					Intent packageIntent = new Intent(Intent.ACTION_MAIN);
					packageIntent.setPackage(packageName);
					List<ResolveInfo> resolves = pm.queryIntentActivities(
							packageIntent, PackageManager.GET_SIGNATURES);
					for(ResolveInfo res : resolves){
						 addAppInfo(pm, res);
					}
					continue;
				} 
				addAppInfo(pm, ri);
			} // end for apps
		}

		if (firstLoad) {
			SpeechHelper.getInstance().speak("加载完成");
			firstLoad = false;
		}
		return appItems.size();
	}

	/**
	 * Writes the chosen timeout to system settings. Any exception, such as a missing write
	 * permission, is caught and announced as a failure, and the form pops back in either case.
	 */
	private OnItemClickListener timeoutClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CmdListItem item = (CmdListItem) itemList.get(position);
			try {
				int milliseconds = timeoutToMillis(item.cmdStrId);
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, milliseconds);
				SpeechHelper.getInstance().speakNow("设置成功");
			} catch (Exception e) {
				e.printStackTrace();
				SpeechHelper.getInstance().speakNow("设置失败");
			}
			goBack(LockSetting.this);
		}
	};

	/**
	 * Click handler shared by the main menu, the lock-list menu and the password menu. Cases that
	 * return handle their own refresh. Cases that break fall through to save ConfigStore and
	 * rebuild the main menu.
	 */
	private OnItemClickListener settingClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CmdListItem item = (CmdListItem) itemList.get(position);
			final int cmdStrId = item.cmdStrId;
			switch (cmdStrId) {
			case R.string.native_desktop:
				toggleEntity(item, EntityKey.SKEY_ORI_DESKTOP);
				return;
			case R.string.elvator_desktop:
				toggleEntity(item, EntityKey.SKEY_DM_DESKTOP);
				return;
			case R.string.powermode:
				toggleEntity(item, EntityKey.SKEY_POWER_SAVER);
				return;
			case R.string.mediacontrol:
				toggleEntity(item, EntityKey.SKEY_MEDIA_CONTROL);
				return;
			case R.string.listweather:
				toggleEntity(item, EntityKey.SKEY_WEATHER);
				return;
			case R.string.listwifi:
				toggleEntity(item, EntityKey.SKEY_WIFI);
				return;
			case R.string.listmsg:
				toggleEntity(item, EntityKey.SKEY_TEL_MESSAGE);
				return;
			case R.string.listpush:
				toggleEntity(item, EntityKey.SKEY_PUSH_MESSAGE);
				return;
			case R.string.listapp:
				toggleEntity(item, EntityKey.SKEY_APPLICATION);
				return;
			case R.string.timekeeping_controller:
				toggleEntity(item, EntityKey.SKEY_DM_CLOCK);
				return;
			case R.string.elvator_clean_memeory:
				toggleEntity(item, EntityKey.SKEY_MEM_CLEANNER);
				return;

			case R.string.randomwalk:
				toggleEntity(item, EntityKey.SKEY_RANDOMWALK);
				return;
			case R.string.movewarning:
				MoveWarningEntity.getInstance().OnItemClicked(LockSetting.this);
				return;
			case R.string.randomwalksetting:
				// Accepts only a positive integer; for example, "0" or "abc" gets the error
				// message, and empty input is refused.
				InputDialog.showInput(LockSetting.this, "请输入随意走时间间隔", null,
						null, 3,
						new InputValidator() {
							@Override
							public String validate(String input) {
								if (SpeechUtil.isEmpty(input)) {
									return "输入内容不能为空";
								}
								try {
									int i = Integer.parseInt(input);
									if (i > 0)
										return null;
								} catch (Exception e) {
									e.printStackTrace();
								}
								return "您输入的内容有误，请重新输入";
							}

							@Override
							public String getEmptyHint() {
								return "输入内容不能为空";
							}

							@Override
							public int getMaxLength() {
								return -1;
							}

							@Override
							public boolean allowEmpty() {
								return false;
							}
						}, 
						sec -> {
							// Stores the seconds under "randomwalk_time" in the "randomwalk"
							// preferences, then rebuilds the main menu so describeItem re-reads
							// the value.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"randomwalk", MODE_PRIVATE);
							int time = Integer.parseInt(sec);
							sharedPreferences.edit()
									.putInt("randomwalk_time", time).commit();
							mainMenu.updateList();
							listAdapter.notifyDataSetChanged();
							SpeechUtil.speak("设置成功");
						});
				return;
			case R.string.set_screen_timeout:
			case R.string.set_screen_brigntness:
				// On API 23 and later, writing system settings needs a user grant. Without it, a
				// dialog can open the system grant page, using the item's id as the request code
				// so onActivityResult can resume the same action.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean canEditSettings = Settings.System
							.canWrite(LockSetting.this);
					if (!canEditSettings) {
						ConfirmDialog.showCustom(LockSetting.this, "检测到未正确配置修改系统设置权限。您需要允许晨光锁屏修改系统设置。",
								"去设置", result -> {
									if (result) {
										try {
											Intent intent = new Intent(
													Settings.ACTION_MANAGE_WRITE_SETTINGS,
													Uri.parse("package:"
															+ getPackageName()));
											startActivityForResult(intent, cmdStrId);
										} catch (Exception e) {
										}
									}
								});
						return;
					}
				}
				if (cmdStrId == R.string.set_screen_timeout) {
					ListTouchFormActivity.FormConfig form = new ListTouchFormActivity.FormConfig(
							timeoutValues, timeoutClickListener, null, null);
					form.setTitleAndIntro(getString(R.string.screentimeoutset_w),
							",该界面是个列表界面，有多个选项，点击可以设置屏幕的待机时间");
					enterForm(LockSetting.this, form);
				} else {
					startActivityForResult(new Intent(LockSetting.this,
							BrigntnessSetting.class), 4);
				}
				return;
			case R.string.unlock_report:
			case R.string.report_unread_info:
				// Flips the stored int between 1 and 0 according to the description currently
				// shown.
				String describeItem = describeItem(cmdStrId);
				if (describeItem.equals(getString(R.string.close))) {
					ConfigStore.getInstance().putInteger(getString(item.cmdStrId), 1);
					SpeechHelper.getInstance().speak(getString(R.string.hasopen));
				} else {
					ConfigStore.getInstance().putInteger(getString(item.cmdStrId), 0);
					SpeechHelper.getInstance().speak(getString(R.string.hasclose));
				}
				break;
			case R.string.function_lockscreen:
			case R.string.welcome:
			case R.string.keyoperateprompt:
			case R.string.report_loc_onback_keytap:
				// Uses the same defaults as describeItem, so the first tap on an unset item
				// switches it away from the state the list showed.
				if (ConfigStore.getInstance().getBoolean(getString(item.cmdStrId), item.cmdStrId != R.string.welcome ? true : false)) {
					ConfigStore.getInstance().putBoolean(getString(item.cmdStrId), false);
					SpeechHelper.getInstance().speak("已关闭");
				} else {
					ConfigStore.getInstance().putBoolean(getString(item.cmdStrId), true);
					SpeechHelper.getInstance().speak("已开启");
				}
				break;
			case R.string.applistset:
				FormConfig form = new FormConfig(
						appCategoryIds,
						appCategoryClickListener,
						null,
						null);
				form.setTitleAndIntro("快捷应用设置界面",
						"快捷应用设置界面，您可以添加应用或者删除快捷应用");
				enterForm(LockSetting.this, form);
				return;
			// The spoken message uses the value from before the flip, so it describes the new
			// state.
			case R.string.speak_pwd_while_verify:
				boolean speak_pwd_while_verify = LockScreenView
						.getSpeakPwdWhileVerify(LockSetting.this);
				LockScreenView.setSpeakPwdWhileVerify(LockSetting.this,
						!speak_pwd_while_verify);
				SpeechHelper.getInstance().speak(speak_pwd_while_verify ? "已关闭，仅在手机插上耳机时说出密码" : "已开启");
				
				lockPasswordMenu.updateList();
				listAdapter.notifyDataSetChanged(); 
				return; 
			case R.string.enable_lock_pwd:
				boolean unlockUsePwd = LockScreenView.getUnlockUsePwd(LockSetting.this);
				LockScreenView.setUnlockUsePwd(LockSetting.this, !unlockUsePwd);
				SpeechHelper.getInstance().speak(unlockUsePwd ? "已关闭" : "已开启");
				
				lockPasswordMenu.updateList();
				listAdapter.notifyDataSetChanged(); 
				return; 
			// With a password set, opens the management menu. Otherwise it asks for a new password
			// with Purpose 0; request code 2 opens the management menu only on RESULT_OK.
			case R.string.set_lock_pwd:
				if (LockScreenView.hasUserPassword(LockSetting.this)) {
					ListTouchFormActivity.FormConfig form1 = new ListTouchFormActivity.FormConfig(
							null, settingClickListener, lockPasswordMenu, lockPasswordMenu);
					form1.setTitleAndIntro("锁屏密码管理界面", "该界面包含修改、删除锁屏密码等选项");
					enterForm(LockSetting.this, form1);
				} else {
					Intent intent = new Intent(LockSetting.this, PasswordInputActivity.class);
					intent.putExtra("Purpose", 0);
					startActivityForResult(intent, 2);
				}
				return;
			case R.string.change_lock_pwd: 
				Intent modifyIntent = new Intent(LockSetting.this,
						PasswordInputActivity.class);
				// Purpose 1 verifies the old password first when a super password exists;
				// otherwise Purpose 0 sets it. It is started without a result, so the menu is not
				// refreshed afterwards.
				if (LockScreenView.hasSuperPassword(LockSetting.this)) {
					SpeechHelper.getInstance().speakNow("请验证原密码");
					modifyIntent.putExtra("Purpose", 1);
				} else {
					SpeechHelper.getInstance().speakNow("请设置身份证号");
					modifyIntent.putExtra("Purpose", 0);
				}

				startActivity(modifyIntent);
				return;
			case R.string.delete_lock_pwd:
				// sInstance may be null when the entity was never created; in that case deletion
				// is allowed.
				MoveWarningEntity sInstance = MoveWarningEntity.sInstance;
				if(sInstance!=null&&sInstance.isMoveWarningOpened()){
					SpeechHelper.getInstance().speakNow("防盗模式开启时无法删除密码");
				}else{
				SpeechHelper.getInstance().speakNow("请验证原密码");
				Intent deleteIntent = new Intent(LockSetting.this,
						PasswordInputActivity.class);
				deleteIntent.putExtra("Purpose", 3);
				
				startActivityForResult(deleteIntent, 3);
				}
				return;
			case R.string.locklistsetting:
				ListTouchFormActivity.FormConfig form0 = new ListTouchFormActivity.FormConfig(
						null, settingClickListener, lockListMenu, lockListMenu);
				form0.setTitleAndIntro(getString(R.string.locklistsetting_a),
						",该界面列出了所有可配置的锁屏列表项，点击可以选择开启或者关闭对应的锁屏列表项");
				enterForm(LockSetting.this, form0);
				return;
			default:
				return;
			}
			// Reached only by the cases that break: the ConfigStore toggles.
			ConfigStore.getInstance().save();
			mainMenu.updateList();
			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Lists lock-screen entities with their visibility. The memory cleaner row appears only up to
	 * API 20 or on a special device, and the media control row only from API 21.
	 */
	private ListUpdater lockListMenu = new ListUpdater() {
		@Override
		public void updateList() {
			itemList.clear();
			itemList.add(getItem(R.string.listweather, EntityKey.SKEY_WEATHER));
			itemList.add(getItem(R.string.listwifi, EntityKey.SKEY_WIFI));
			itemList.add(getItem(R.string.listmsg, EntityKey.SKEY_TEL_MESSAGE));
			itemList.add(getItem(R.string.listpush, EntityKey.SKEY_PUSH_MESSAGE));
			itemList.add(getItem(R.string.timekeeping_controller, EntityKey.SKEY_DM_CLOCK));
			itemList.add(getItem(R.string.powermode, EntityKey.SKEY_POWER_SAVER));
			itemList.add(getItem(R.string.randomwalk, EntityKey.SKEY_RANDOMWALK));
			itemList.add(getItem(R.string.native_desktop, EntityKey.SKEY_ORI_DESKTOP));
			itemList.add(getItem(R.string.elvator_desktop, EntityKey.SKEY_DM_DESKTOP));
			if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH || LockScreenApplication.isSpecialDevice()) {
				itemList.add(getItem(R.string.elvator_clean_memeory, EntityKey.SKEY_MEM_CLEANNER));
			}
			itemList.add(getItem(R.string.listapp, EntityKey.SKEY_APPLICATION));
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				itemList.add(getItem(R.string.mediacontrol, EntityKey.SKEY_MEDIA_CONTROL));
			}
		}
		
		private CmdListItem getItem(final int cmdstr, final EntityKey key) {
			return new CmdListItem( 
					cmdstr,
					getString(cmdstr),
					describeEntity(key)) {
					@Override
					public boolean isSwitchOnOff() {
						return true;
					}
				};
		}
	};

	/**
	 * Flips a 0/1 visibility flag, so 1 becomes 0 and 0 becomes 1. Hiding random walk or the power
	 * saver is refused while that feature is active, and nothing is written in that case.
	 */
	private void toggleEntity(final CmdListItem item, final EntityKey ek) {
		int shown = prefs.getInt(ek.getSkey(), ek.getDefaultValue());
		shown = 1 - shown;
		if (shown == 0) {
			if (ek == EntityKey.SKEY_RANDOMWALK) {
				if (LocationReporter.getInstance(LockSetting.this).isEnabled()) {
					SpeechUtil.speakIfEnabled("请先关闭随意走后再切换为不显示");
					return;
				}
			} else if (ek == EntityKey.SKEY_POWER_SAVER) {
				PowerSavingEntity entity = EntityManager.getDefault().getEntity(
						PowerSavingEntity.class);
				if (entity.isPowerModeOpen()) {
					SpeechUtil.speakIfEnabled("请先关闭黑屏省电模式后再切换为不显示");
					return;
				}
			}
		}

		// commit writes synchronously, so the value is already stored when the state is announced.
		prefs.edit().putInt(ek.getSkey(), shown).commit();
		String visibility = getString(shown > 0 ? R.string.visible : R.string.invisible);
		SpeechHelper.getInstance().speak("切换为" + visibility);
		// Updates the clicked row in place instead of rebuilding the list.
		item.cmdDes = visibility;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Password menu rows. The two state rows read LockScreenView each time the list is rebuilt, so
	 * toggles call updateList afterwards.
	 */
	private ListTouchFormActivity.ListUpdater lockPasswordMenu = new ListTouchFormActivity.ListUpdater() {
		@Override
		public void updateList() {
			itemList.clear();
			itemList.add(new CmdListItem(
					R.string.change_lock_pwd,
					getString(R.string.change_lock_pwd))); 
			itemList.add(new CmdListItem(
					R.string.delete_lock_pwd,
					getString(R.string.delete_lock_pwd))); 
			String enableState = LockScreenView.getUnlockUsePwd(LockSetting.this) ? getString(R.string.open) : getString(R.string.close);
			itemList.add(new UnlockItem( 
					R.string.enable_lock_pwd,
					getString(R.string.enable_lock_pwd), 
					enableState));
			String stateStr = LockScreenView.getSpeakPwdWhileVerify(LockSetting.this) ? getString(R.string.open) : getString(R.string.close);
			itemList.add(new CmdListItem( 
					R.string.speak_pwd_while_verify,
					getString(R.string.speak_pwd_while_verify),
					stateStr));
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the grant page re-checks the permission; if it is still not granted,
		// nothing opens.
		if (requestCode == R.string.set_screen_timeout || requestCode == R.string.set_screen_brigntness) {
			// 用于处理6.0以上，修改系统设置权限的弹框返回值
			boolean canEditSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this);
			if (canEditSettings) {
				if (requestCode == R.string.set_screen_timeout) {
					ListTouchFormActivity.FormConfig form = new ListTouchFormActivity.FormConfig(
							timeoutValues, timeoutClickListener, null, null);
					form.setTitleAndIntro(getString(R.string.screentimeoutset_w),
							",该界面是个列表界面，有多个选项，点击可以设置屏幕的待机时间");
					enterForm(LockSetting.this, form);
				} else {
					startActivityForResult(new Intent(LockSetting.this,
							BrigntnessSetting.class), 4);
				}
			}
		} else if (1 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (pendingRemoveItem != null) {
					// Index 0 is the package and index 1 the class, as packed by addedAppsMenu.
					String[] parts = pendingRemoveItem.cmdDes.split(",");
					getAppListDao(mContext).removeApp(parts[0],
							parts[1]);
					addedAppsMenu.updateList();
					listAdapter.notifyDataSetChanged(); 
					SpeechHelper.getInstance().speak(
							"已移除" + pendingRemoveItem.cmdStr);
				} else {
					SpeechHelper.getInstance().speakNow("移除失败"); 
				}
			}
		} else if (3 == requestCode) {
			// Runs for any result code from the delete flow, switching password unlock and
			// password speech back on and popping one form.
			LockScreenView.setUnlockUsePwd(this, true);
			LockScreenView.setSpeakPwdWhileVerify(this, true);
			goBack(this);
		} else if (2 == requestCode && resultCode == Activity.RESULT_OK) {
			FormConfig form1 = new FormConfig(
					null, settingClickListener, lockPasswordMenu, lockPasswordMenu);
			form1.setTitleAndIntro("锁屏密码管理界面", "该界面包含修改、删除锁屏密码等选项");
			enterForm(LockSetting.this, form1);
		} else {
			// Handles every remaining code: the brightness screen (4), and request 2 when it is
			// not RESULT_OK.
			mainMenu.updateList();
			listAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inside a sub-form, back pops one level. At the top level it finishes the activity and locks
	 * the screen through LockScreenService. Both paths announce the back action.
	 */
	@Override
	public void onBackPressed() {
		if (formLevel > 1) {
			goBack(LockSetting.this);
		} else {
			super.onBackPressed();
			LockScreenService.lock(this);
		}
		SpeechHelper.getInstance().speak(getString(R.string.backpress));
	} 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceInfo.init(this);
		instance = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// When the "fast_apps_setting" extra is true, the activity opens straight into the
		// app-category form instead of the main menu.
		boolean fast_apps_setting = getIntent().getBooleanExtra("fast_apps_setting", false);
		FormConfig form = null;
		if (fast_apps_setting) {
			form = new ListTouchFormActivity.FormConfig(
					appCategoryIds,
					appCategoryClickListener,
					null,
					null);
			form.setTitleAndIntro("快捷应用设置界面",
					"快捷应用设置界面，您可以添加应用或者删除快捷应用");
		} else {
			form = new ListTouchFormActivity.FormConfig(
					null, settingClickListener, mainMenu,
					mainMenu);
			form.setTitleAndIntro(getString(R.string.locksettingactivity),
					",该界面是锁屏相关设置，有推送设置");
		}
		enterForm(LockSetting.this, form);
	}

	 
	 
}
