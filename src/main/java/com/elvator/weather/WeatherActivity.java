/*
 * Shows spoken, touch-navigated weather lists for a home city and a set of followed cities, with
 * nested forms for settings, hourly forecasts and living indices. onCreate reads the home city,
 * its last saved response and the followed cities from default shared preferences, starts a
 * background fetch and enters the main form built by weatherMenu and handled by mainClickListener.
 * fetchWeather runs HTTP on a new thread, stores accepted JSON in weatherCache, and posts to
 * refreshHandler, which rebuilds the main list on the UI thread. Sub-forms re-read the same cache
 * through currentAttention. Settings go to prefs and come back through onActivityResult, with
 * request codes 1 to 3 handled here and 4 in the followed-cities page.
 */
package com.elvator.weather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import app.util.SpeechUtil;
import app.ui.dialog.BaseDialog;
import app.ui.dialog.ConfirmDialog;
import app.support.util.http.HttpRequest;
import app.permission.core.PermissionCallback;
import app.permission.core.PermissionResult;
import app.permission.core.Permissions;
import app.permission.core.request.PermissionRequest;

import com.alibaba.fastjson.JSON;
import com.elvator.common.AppSettings;
import com.elvator.common.CmdListItem;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechHelper;
import com.elvator.common.TaskScheduler;
import com.elvator.common.TouchSettings;
import com.elvator.lockscreen.LockScreenService;
import com.elvator.lockscreen.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;
import com.elvator.weather.bean.Attention;
import com.elvator.weather.bean.Hour3Data;
import com.elvator.weather.bean.HourWeather;
import com.elvator.weather.bean.LivingPoint;
import com.elvator.weather.bean.Weather;
import com.elvator.weather.bean.WeatherResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class WeatherActivity extends CommonListActivity implements WeatherMarker {
	/**
	 * Followed cities, saved as a JSON array under "wr_attentions". The home city is never in this
	 * list; switchCity puts it in front when cycling.
	 */
	private List<Attention> attentions;
	/**
	 * homeAttention is built from "wr_citycode" and "wr_cityname" and stays null until a city is
	 * chosen. currentAttention is the city the main list shows; other code compares it to
	 * homeAttention and to deleted entries by reference.
	 */
	private Attention homeAttention, currentAttention;
	/**
	 * Maps a city code to the JSON text of a WeatherResponse, and each reader parses it again. It
	 * is synchronized because fetch threads write to it while the UI thread reads it.
	 */
	private Map<String, String> weatherCache = Collections.synchronizedMap(new HashMap<String, String>());
	
	private SharedPreferences prefs;
	
	/**
	 * Created during field setup on the UI thread, so fetch threads can post refreshes to it. The
	 * message number is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message message) {
			// Rebuilds only at the top level, because every updater clears the shared itemList. A
			// refresh while a sub-form is open would overwrite that form's rows.
			if (formLevel == 1) {
				weatherMenu.updateList();
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Three rows: city, followed cities and update settings. The city row shows the saved city
	 * name, or empty text if none is set.
	 */
	ListTouchFormActivity.ListUpdater settingMenu = new ListTouchFormActivity.ListUpdater() {
		public void updateList() {
			itemList.clear();
			itemList.add(new CmdListItem(R.string.settingcity,
					getString(R.string.settingcity), prefs.getString("wr_cityname", "")));
			itemList.add(new CmdListItem(R.string.attentions,
					getString(R.string.attentions), "设置关注的城市，时时查看该城市天气"));
			itemList.add(
					new CmdListItem(R.string.updatesetting, getString(R.string.updatesetting)));
		}
	};

	AdapterView.OnItemClickListener settingClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// Every row from settingMenu is a CmdListItem, so the cast holds and the switch works
			// on its string id.
			int strId = ((CmdListItem) itemList.get(position)).cmdStrId;
			switch (strId) {
			case R.string.settingcity: 
				// When location updates are enabled, the user must confirm in a dialog before the
				// city picker opens; otherwise it opens at once. Both paths use request code 1.
				if(PreferenceManager.getDefaultSharedPreferences(WeatherActivity.this).getBoolean("wr_update_location", false)) {
					ConfirmDialog.showCustom(WeatherActivity.this, 
							"设置城市后将关闭“更新数据时自动定位”，是否继续设置城市？", 
							"设置", new BaseDialog.FinishListener() {
						public void onResult(boolean ok) {
							if (ok) {
								Intent intent = new Intent(WeatherActivity.this, CitySelectActivity.class);
								startActivityForResult(intent, 1);
							}
						}
					});
				} else {
					Intent intent = new Intent(WeatherActivity.this, CitySelectActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
			case R.string.updatesetting:
				// The same updater serves both updater slots, and clicks go to
				// updateSettingClickListener.
				ListTouchFormActivity.FormConfig updateForm = new ListTouchFormActivity.FormConfig(null,
						updateSettingClickListener, updateSettingMenu, updateSettingMenu);
				updateForm.setTitleAndIntro(
						"自动更新设置界面", "，该界面可以设置自动更新相关内容");
				enterForm(WeatherActivity.this, updateForm);
				break;
			case R.string.attentions:
				showAttentions();
				break;
			}
		}
	};

	/**
	 * The order of these ids sets the order of the SettingItem rows in the update settings form.
	 */
	int[] settingIds = {R.string.autoupdate, R.string.updatetimespace, R.string.updatetimezone};

	/**
	 * Builds three SettingItem rows followed by one plain CmdListItem for location.
	 * updateSettingClickListener tells them apart with instanceof, so the location row must not be
	 * a SettingItem.
	 */
	ListTouchFormActivity.ListUpdater updateSettingMenu = new ListTouchFormActivity.ListUpdater() {
		
		@Override
		public void updateList() {
			itemList.clear();
			for (int i = 0; i < settingIds.length; i++) {
				itemList.add(new SettingItem(settingIds[i]));
			}
			
			itemList.add(new CmdListItem(R.string.update_location, getString(R.string.update_location), 
					prefs.getBoolean("wr_update_location", false) ? "开启" : "关闭"));
		}
	};
	
	/**
	 * Reads its description from prefs on every call, so notifying the adapter shows saved changes
	 * without new rows.
	 */
	class SettingItem extends ListItem {
		private int strId = 0;

		public SettingItem(int strId) {
			this.strId = strId;
		}
		
		/**
		 * Sets the hour and minute on the current date and formats them as "H:mm" with no zero
		 * padding on the hour. For example, (8, 0) gives "8:00" and (22, 5) gives "22:05".
		 */
		public String formatTime(int hour, int min) {
			Date date = new Date();
			date.setHours(hour);
			date.setMinutes(min);
			SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm");
			return dateFormat.format(date);
		}
		
		@Override
		protected String getDescription() {
			String des = null;
			switch (strId) {
			case R.string.autoupdate:
				// The default of 1 counts as on, and any value above 0 shows as on.
				des = prefs.getInt("wr_autoupdate", 1) > 0 ? "开启" : "关闭"; break;
			case R.string.updatetimespace:
				// The interval defaults to 2 hours.
				des = prefs.getInt("wr_updatetimespace", 2) + "小时"; break;
			case R.string.updatetimezone:
				// The time window defaults to 8:00 to 22:00. The same keys and defaults are used
				// for the selectors and in onActivityResult.
				int hourstart = prefs.getInt("wr_update_hour_start", 8);
				int minutesstart = prefs.getInt("wr_update_minutes_start", 0);
				int hourend = prefs.getInt("wr_update_hour_end", 22);
				int minutesend = prefs.getInt("wr_update_minutes_end", 0);
				des = formatTime(hourstart, minutesstart) + " 到 " + formatTime(hourend, minutesend); break;
			}
			return des;
		}
		
		@Override
		protected String getItem() {
			return getString(strId);
		}
		
		@Override
		protected String getSpeakString() {
			return "[n2]" + getItem() + "，当前设置：" + getDescription();
		}
	}
	
	AdapterView.OnItemClickListener updateSettingClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			ListItem entry = itemList.get(position);
			if (entry instanceof SettingItem) {
				switch (((SettingItem)entry).strId) {
				case R.string.autoupdate:
					int state = prefs.getInt("wr_autoupdate", 1);
					// Flips 1 to 0 and 0 to 1.
					state = 1 - state;
					prefs.edit().putInt("wr_autoupdate", state).commit();
					
					if (state == 1) {
						// Turning auto-update on starts a silent fetch for the home city right
						// away, if one is set.
						if(homeAttention != null) {
							fetchWeather(homeAttention.getCityCode(), false);
						}
						SpeechHelper.getInstance().speak("已开启");
					} else {
						SpeechHelper.getInstance().speak("已关闭");
					}
					
					// Only rebuilds the rows; the notifyDataSetChanged call at the end of the
					// method shows them.
					updateSettingMenu.updateList();
					break;
				case R.string.updatetimespace:
					// Opens a single selector for hours, from 1 to 24, starting at the current
					// interval. The result comes back under request code 2 as "SelectResult1".
					Intent intent = new Intent(getApplication(), ClockSelectWidget.class);
					intent.putExtra("Selectors", 1);
					intent.putExtra("StartValue1", 1);
					intent.putExtra("EndValue1", 24);
					intent.putExtra("CurrentValue1", prefs.getInt("wr_updatetimespace", 2));
					intent.putExtra("CounterPrompt1", "请设置自动更新间隔小时数，当前小时数为");
					
					startActivityForResult(intent, 2);
					// Returns before the adapter refresh; onActivityResult refreshes once a value
					// is chosen.
					return;
				case R.string.updatetimezone:
					Intent intent2 = new Intent(getApplication(), ClockSelectWidget.class);
					// Opens four selectors: start hour, start minute, end hour and end minute.
					// They return under request code 3 as "SelectResult1" to "SelectResult4".
					intent2.putExtra("Selectors", 4);
					intent2.putExtra("StartValue1", 0);
					intent2.putExtra("EndValue1", 23);
					intent2.putExtra("CurrentValue1", prefs.getInt("wr_update_hour_start", 8));
					intent2.putExtra("CounterPrompt1", "请设置自动更新时段开始小时数，当前小时数为");
					
					intent2.putExtra("StartValue2", 0);
					intent2.putExtra("EndValue2", 59);
					intent2.putExtra("CurrentValue2", prefs.getInt("wr_update_minutes_start", 0));
					intent2.putExtra("CounterPrompt2", "请设置自动更新时段开始分钟数，当前分钟数为");
					
					intent2.putExtra("StartValue3", 0);
					intent2.putExtra("EndValue3", 23);
					intent2.putExtra("CurrentValue3", prefs.getInt("wr_update_hour_end", 22));
					intent2.putExtra("CounterPrompt3", "请设置自动更新时段结束小时数，当前小时数为");
					
					intent2.putExtra("StartValue4", 0);
					intent2.putExtra("EndValue4", 59);
					intent2.putExtra("CurrentValue4", prefs.getInt("wr_update_minutes_end", 0));
					intent2.putExtra("CounterPrompt4", "请设置自动更新时段结束分钟数，当前分钟数为");
					
					startActivityForResult(intent2, 3);
					return;
				default:
					return;
				}
			} else {
				// The only row that is not a SettingItem is the location toggle.
				CmdListItem entryitem = (CmdListItem) entry;
				boolean enabled = prefs.getBoolean("wr_update_location", false);
				// Turning location on first requests fine and coarse location permission, and the
				// preference changes only in onGranted. Turning it off changes the preference at
				// once without a request.
				if(!enabled) {
					PermissionRequest request = Permissions.with(WeatherActivity.this);
					request.permissions("android.permission.ACCESS_FINE_LOCATION",
							"android.permission.ACCESS_COARSE_LOCATION");
					request.request(110, new PermissionCallback() {
								public void onGranted() {
									// enabled is false on this path, so this stores true and shows
									// the on text. The method has already returned, so this
									// callback refreshes the adapter itself.
									prefs.edit().putBoolean("wr_update_location", !enabled).commit();
									entryitem.cmdDes = !enabled ? "开启" : "关闭";
									SpeechUtil.speak("已" + entryitem.cmdDes);
									listAdapter.notifyDataSetChanged();
								}
								
								public void onDenied(PermissionResult errorCode) {	//权限获取失败
									// Offers to open the app's system settings. The preference
									// stays off.
									ConfirmDialog.showCustom(WeatherActivity.this, 
											"检测到未正确配置定位权限。您需要从权限管理中选择定位权限并允许。", "去设置", new BaseDialog.FinishListener() {
										public void onResult(boolean ok) {
											if (ok) {
												DeviceInfo.openAppSettings(WeatherActivity.this);
											}
										}
									});
								}
							});
					return;
				} else {
					prefs.edit().putBoolean("wr_update_location", !enabled).commit();
					entryitem.cmdDes = !enabled ? "开启" : "关闭";
					SpeechUtil.speak("已" + entryitem.cmdDes);
				}
			}
			listAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Builds the main list in this order: city header, one row per day, update time, share, data
	 * update, settings. With no current city, it shows a placeholder row instead.
	 */
	ListTouchFormActivity.ListUpdater weatherMenu = new ListTouchFormActivity.ListUpdater() {
		public void updateList() {
			itemList.clear();
			if (currentAttention != null) {
				// Header row with id -1 that cannot be clicked.
				itemList.add(new CmdListItem(-1, currentAttention.getCityName()) {
			          public boolean isClickable()
			          {
			            return false;
			          }
			        });
				
				String cacheMsg = weatherCache.get(currentAttention.getCityCode());
				// Without a cache entry, only the data update and settings rows follow the header.
				// A parse or later exception is caught and swallowed, so rows added before it stay
				// and the final rows are still added.
				if (cacheMsg != null) {
					try {
						WeatherResponse response = JSON.parseObject(cacheMsg,
								WeatherResponse.class);
						Date syncDate = response.getSyncDate();
						List<Weather> weathers = response.getWeathers();
						if (weathers != null) {
							for (int i = 0; i < weathers.size(); i++) {
								itemList.add(new WeatherItem(weathers.get(i)));
							}
						}
						
						if (syncDate != null) {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							itemList.add(new CmdListItem(R.string.update_time,
									getString(R.string.update_time) + dateFormat.format(syncDate)) {
						          public boolean isClickable()
						          {
						            return false;
						          }
						        });
						}
						
						// The first entry is treated as today and supplies the hourly and
						// three-hour summaries.
						Weather todayWeather = weathers.get(0);
						
						if(todayWeather != null) {
							List<HourWeather> hourWeathers = todayWeather.getHourWeathers();
							if(!SpeechUtil.isEmpty(hourWeathers)) {
								StringBuilder data = new StringBuilder();
								// Joins the hourly entries in reverse list order, each followed by
								// a full-width semicolon, into one description.
								for (int i = hourWeathers.size() - 1; i >= 0; i--) {
									HourWeather hourWeather = hourWeathers.get(i);
									
									data.append(hourWeather.toString());
									data.append("；");
								}
								
								if (data.length() > 0) {
									// Inserts at index 1 so the row sits right below the header.
									itemList.add(1, new CmdListItem(R.string.weather24h, 
											getString(R.string.weather24h), data.toString()));
								}
							}
							
							List<String> hour3Weathers = todayWeather.getHour3Weathers();
							if(!SpeechUtil.isEmpty(hour3Weathers)) {
								StringBuilder data = new StringBuilder();
								for (int i = 0; i < hour3Weathers.size(); i++) {
									data.append(Hour3Data.getWeatherContent(hour3Weathers.get(i)));
									data.append("；");
								}
								
								if (data.length() > 0) {
									// Also inserts at index 1, which pushes the 24-hour row down.
									// The result is header, 3-hour, 24-hour, then the days.
									itemList.add(1, new CmdListItem(R.string.weather3h, getString(R.string.weather3h), data.toString()));
								}
							}
						}
						
						// The share row appears only when parsing reached this point.
						itemList.add(new CmdListItem(R.string.share, getString(R.string.share)));
					} catch (Exception e) {
					}
				}
				itemList.add(new CmdListItem(R.string.dataupdate,
						getString(R.string.dataupdate)));
			} else {
				// Id 0 with non-null text: in mainClickListener, a non-null cmdStr leads to the
				// else branch, no id matches, and the click does nothing.
				itemList.add(new CmdListItem(0, "天气数据更新中"));
			}
			itemList.add(new CmdListItem(R.string.setting, getString(R.string.setting)));
		}
	};
	
	/**
	 * One HourWeatherItem per hourly entry of today, in the same reversed order as the summary
	 * row.
	 */
	private ListTouchFormActivity.ListUpdater hourMenu = new ListTouchFormActivity.ListUpdater() {
		public void updateList() {
			itemList.clear();
			Weather todayWeather = getCurrentWeather();
			List<HourWeather> hourWeathers = todayWeather.getHourWeathers();
			for (int i = hourWeathers.size() - 1; i >= 0; i--) {
				HourWeather hourWeather = hourWeathers.get(i);
				itemList.add(new HourWeatherItem(hourWeather));
			}
		}
	};
	
	/**
	 * One non-clickable row per seven-day three-hour entry, using the index as its id.
	 */
	private ListTouchFormActivity.ListUpdater hour3Menu = new ListTouchFormActivity.ListUpdater() {
		public void updateList() {
			itemList.clear();
			Weather todayWeather = getCurrentWeather();
			
			List<String> hour3Weathers7d = todayWeather.getHour3Weathers7d();
			if(!SpeechUtil.isEmpty(hour3Weathers7d)) {
				for (int i = 0; i < hour3Weathers7d.size(); i++) {
					itemList.add(new CmdListItem(i, 
							Hour3Data.getWeatherContent(hour3Weathers7d.get(i))) {
						public boolean isClickable() {
							return false;
						}
					});
				}
			}
		}
	};
	
	/**
	 * Parses the current city's cache again and returns the first day. It returns null when there
	 * is no cache, parsing fails or the list is empty.
	 */
	private Weather getCurrentWeather() {
		String weatherCacheData = weatherCache.get(currentAttention.getCityCode());
		try {
			WeatherResponse weatherResponse = JSON.parseObject(weatherCacheData, WeatherResponse.class);
			if(weatherResponse != null) {
				List<Weather> weathers = weatherResponse.getWeathers();
				if(!SpeechUtil.isEmpty(weathers)) {
					return weathers.get(0);
				}
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * The request carries the city code and a key from WeatherUpdater.signKey. When echo is true,
	 * the outcome is spoken if the city is still being shown.
	 */
	private void fetchWeather(final String cityCode, final boolean echo) {
		final String url = "http://weather.example/cms/GetWeather.do?cityId=" + cityCode 
				+ "&key=" + WeatherUpdater.signKey(this, cityCode);
		new Thread() {
			public void run() {
				// This default failure (code 1002) remains if no attempt produces a body. It is
				// not cached because it is not one of the accepted codes.
				WeatherResponse weatherResponse = 
						new WeatherResponse(1002, "天气获取失败,无法连接服务器", null);
				// up to three attempts; 200 and 206 end the retries
				for (int i = 0; i < 3; i++) {
					try {
						HttpRequest request = HttpRequest.create(url);
						// A request that is not OK moves to the next attempt without waiting. A
						// parsed code other than 200 or 206 waits 2 seconds first, and exceptions
						// are logged before the loop goes on.
						if(request.isOk()) {
							String body = request.getBody();
							WeatherResponse parsed = JSON.parseObject(
									body, WeatherResponse.class);
							// An empty body parses to null and keeps the response before it.
							if (parsed != null) weatherResponse = parsed;
							if (weatherResponse.getCode() == 206
									|| weatherResponse.getCode() == 200) {
								break;
							} else {
								Thread.sleep(2000);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				int code = weatherResponse.getCode();
				// Codes 200, 206 and 207 are cached, and 207 is announced as success with data
				// that is not the latest. Any other code, such as 202, leaves the earlier cache
				// entry in place.
				if (code == 200 || code == 206 || code == 207) {
					String weatherCacheData = JSON
							.toJSONString(weatherResponse);
					// Only the home city's response is saved to prefs, with a timestamp, so
					// onCreate can show it on the next launch.
					if(TextUtils.equals(cityCode, prefs.getString("wr_citycode", null))) {
						prefs.edit().putLong("wr_last_fetch_timestamp", System.currentTimeMillis())
							.putString("wr_last_fetch_cache", weatherCacheData).commit();
					}
					weatherCache.put(cityCode, weatherCacheData);
				}
				
				// Refreshes and speaks only if the user still views this city. The thread reads
				// currentAttention as it is at the end of the fetch.
				if (currentAttention != null && TextUtils.equals(currentAttention.getCityCode(), cityCode)) {
					refreshHandler.sendEmptyMessage(1);
					
					if(echo) {
						// Codes not listed here, such as 1002, produce no speech.
						switch(code) {
						case 206:
						case 200:
							SpeechHelper.getInstance().speakNow("天气获取成功");
							break;
						case 202:
							SpeechHelper.getInstance().speakNow("天气获取失败,请使用晴光正版软件");
							break;
						case 207:
							SpeechHelper.getInstance().speakNow("天气获取成功，无法获取最新数据，请稍后重试");
							break;
						case 201:
						case 209:
							SpeechHelper.getInstance().speakNow("天气获取失败");
							SpeechHelper.getInstance().speakNow("天气获取失败");
							break;
						}
					}
				}
			}
		}.start();
	}
	
	private AdapterView.OnItemClickListener mainClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// Main-list clicks treat every row as a CmdListItem.
			final CmdListItem entry = (CmdListItem) itemList.get(position);
			String speakStr = null;
			String intro;
			ListTouchFormActivity.FormConfig touchForm;
			
			// A row with null text and id 0 is taken as a WeatherItem day row, which opens that
			// day's living indices.
			if (entry.cmdStr == null && entry.cmdStrId == 0) {
				WeatherItem weatherItem = (WeatherItem) itemList.get(position);
				final Weather weather = weatherItem.weather;
				// A day without a living index list ignores the click.
				if (weather == null || weather.getLiving() == null)
					return;
				
				// Each living point becomes a non-clickable row, with its title as the text and
				// its recommendation and description joined by a comma.
				ListTouchFormActivity.ListUpdater livingMenu = new ListTouchFormActivity.ListUpdater() {
					public void updateList() {
						itemList.clear();
						List<LivingPoint> livingPoints = weather.getLiving();
						for (int i = 0; i < livingPoints.size(); i++) {
							LivingPoint entry = livingPoints.get(i);
							itemList.add(new CmdListItem(i, entry.getTitle(),
									entry.getRecommand() + "," + entry.getDescription()) {
						          protected String getSpeakString()
						          {
						            return "[n0]" + this.cmdStr + "," + this.cmdDes;
						          }

						          public boolean isClickable()
						          {
						            return false;
						          }
						        });
						}
					}
				};
				// No click listener is given, and the same updater fills both updater slots.
				touchForm = 
						new ListTouchFormActivity.FormConfig(
								null, null, 
								livingMenu, 
								livingMenu);
				speakStr = getString(R.string.liveindex);
				intro = getString(R.string.liveindex) + "，该界面是个列表界面，每一项为一个生活指数，上下滑动播报";
			} else {
				int strId = entry.cmdStrId;
				if (strId == R.string.setting) {
					touchForm =
					new ListTouchFormActivity.FormConfig(
							null, 
							settingClickListener, 
							settingMenu, 
							settingMenu);
					speakStr = getString(R.string.setting_view);
					intro = getString(R.string.setting_view) + "，该界面是个列表界面，通过单指向下拖动，依次设置城市、自动更新、自动更新时间间隔、自动更新时间段，选中并点击，进入不同的选项";
				} else if(strId == R.string.dataupdate) {
					// A manual update needs network access. It fetches with echo on, so the result
					// is spoken after "updating".
					if(DeviceInfo.isNetworkAvailable(WeatherActivity.this)) {
						if(currentAttention != null) {
							SpeechHelper.getInstance().speakNow("更新中");
							fetchWeather(currentAttention.getCityCode(), true);
						}
						return;	
					} else {
						SpeechHelper.getInstance().speak("网络不可用，请检测网络");
						return;
					}
				} else if(strId == R.string.weather24h) {
					touchForm =
							new ListTouchFormActivity.FormConfig(
									null, 
									null, 
									hourMenu, 
									hourMenu);
					speakStr = getString(R.string.weather24h_view);
					intro = getString(R.string.weather24h_view);
				} else if(strId == R.string.weather3h) {
					touchForm =
							new ListTouchFormActivity.FormConfig(
									null, 
									null, 
									hour3Menu, 
									hour3Menu);
					speakStr = getString(R.string.weather3h_view);
					intro = getString(R.string.weather3h_view);
				} else if(strId == R.string.share) {	//分享天气
					// Builds the share text from the cached response. The heading uses province,
					// city and district when the city is present, and otherwise province and
					// district. One line per day comes from WeatherItem.describeWeather, then the
					// update time and a footer. Any exception is swallowed, and nothing is shared.
					try {
						WeatherResponse response = JSON.parseObject(
								weatherCache.get(currentAttention.getCityCode()), WeatherResponse.class);
						Date syncDate = response.getSyncDate();
						List<Weather> weathers = response.getWeathers();
						
						StringBuilder buffer = new StringBuilder();
						buffer.append(
								"分享" + 
								(response.getCity() != null ? 
									(response.getProvince() + "省" + response.getCity() + "市" + response.getDistrict()) 
									: (response.getProvince() + "市" + response.getDistrict())) + 
								"的一周天气：");
						buffer.append("\n");
						for (int i = 0; i < weathers.size(); i++) {
							buffer.append(WeatherItem.describeWeather(weathers.get(i), false));
							buffer.append("\n");
						}
						
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						buffer.append(getString(R.string.update_time) + dateFormat.format(syncDate));
						
						Intent itn = new Intent(Intent.ACTION_SEND);
						itn.putExtra(Intent.EXTRA_TEXT, buffer.toString() + "\n( --- 分享自晴光天气)");
						itn.setType("text/plain");
						startActivity(Intent.createChooser(itn, "将位置信息分享到"));
					} catch (Exception e) {
					}
					return;
				} else
					return;
			}

			// Only branches that set touchForm reach this point; every other branch has returned.
			touchForm.setTitleAndIntro(speakStr, intro);
			enterForm(WeatherActivity.this, touchForm);
		}
	};
	
	/**
	 * Cycles through the home city followed by the followed cities, wrapping at both ends, and
	 * only at the top level. With home plus two followed cities (size 3): next from index 2 gives
	 * 3, which wraps to 0; previous from 0 gives -1, which wraps to 2.
	 */
	private void switchCity(boolean next) {
		if(formLevel != 1) {
			return;
		}
		
		final List<Attention> allAttentions = new ArrayList<Attention>();
		// homeAttention can be null before any city is set. That puts null at index 0, and the
		// later null check returns before speaking.
		allAttentions.add(homeAttention);
		allAttentions.addAll(attentions);
		
		int currentIdx = allAttentions.indexOf(currentAttention);
		// If the current city is no longer in the list, the view resets to the home city instead
		// of stepping.
		if(currentIdx == -1) {
			currentIdx = 0;
			currentAttention = homeAttention;
		} else {
			currentIdx += next ? 1 : -1;
			if(currentIdx >= allAttentions.size()) {
				currentIdx = 0;
			} else if(currentIdx < 0) {
				currentIdx = allAttentions.size() - 1;
			}
			currentAttention = allAttentions.get(currentIdx);
		}
		
		if(currentAttention == null) {
			return;
		}
		
		SpeechUtil.speak(currentAttention.getCityName());
		
		String currentCache = weatherCache.get(currentAttention.getCityCode());
		boolean fetchWeather = true;
		// Refetches unless the cache holds code 200 or 206, so a cached 207 response is fetched
		// again.
		if(currentCache != null) {
			try {
				WeatherResponse response = JSON.parseObject(currentCache, WeatherResponse.class);
				if(response.getCode() == 200 
					|| response.getCode() == 206) {
					fetchWeather = false;
				}
			} catch (Exception e) {
			}
		}
		if(fetchWeather) {
			fetchWeather(currentAttention.getCityCode(), false);
		}
		
		// Shows whatever is cached right away; a fetch started above refreshes the list later
		// through refreshHandler.
		weatherMenu.updateList();
		listAdapter.notifyDataSetChanged();
		
		AppSettings.playEffect(AppSettings.EffectType.EFFECT_TYPE_PAGE_SWITCH);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Request 1 reads the chosen city back from prefs, not from the result intent.
				String currentCity = prefs.getString("wr_citycode", null);
				if (currentCity != null) {
					String currentCityName = prefs.getString("wr_cityname", null);
					
					Attention selectAttention = new Attention(currentCity, currentCityName);
					// If the user was viewing the old home city, the view follows to the new one.
					if(currentAttention == homeAttention) {
						currentAttention = selectAttention;
					}
					homeAttention = selectAttention;
					
					// Level 2 is the settings form opened from the main list, so it is closed. At
					// the top level the list is rebuilt in place.
					if(formLevel == 2) {
						goBack(this);
					} else if(formLevel == 1) {
						weatherMenu.updateList();
						listAdapter.notifyDataSetChanged();
					}
					fetchWeather(homeAttention.getCityCode(), true);
				} else {
					finish();
				}
			} else {
				String currentCity = prefs.getString("wr_citycode", null);
				if (currentCity == null) {
					finish();
				}
			}
			break;
		case 2:
			if(resultCode == RESULT_OK) {
				// Falls back to 2 hours if the extra is missing. reschedule makes the new interval
				// take effect.
				int time = data.getIntExtra("SelectResult1", 2);
		        
				prefs.edit().putInt("wr_updatetimespace", time).commit();
				TaskScheduler.getInstance().reschedule();
				SpeechHelper.getInstance().speakNow("设置成功");
				
				updateSettingMenu.updateList();
				listAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if(resultCode == RESULT_OK) {
				int hourstart = data.getIntExtra("SelectResult1", 0);
		        int minutesstart = data.getIntExtra("SelectResult2", 0);
		        int hourend = data.getIntExtra("SelectResult3", 0);
		        int minutesend = data.getIntExtra("SelectResult4", 0);
		        
		        // Rejects a start after the end and allows equal times. For example, 22:30 to
		        // 22:10 fails, while 8:00 to 8:00 is saved.
		        if(hourstart > hourend || (hourstart == hourend && minutesstart > minutesend)) {
		        	SpeechHelper.getInstance().speakNow("设置失败，开始时间大于结束时间");
		        } else {
					prefs.edit().putInt("wr_update_hour_start", hourstart).commit();
					prefs.edit().putInt("wr_update_minutes_start", minutesstart).commit();
					prefs.edit().putInt("wr_update_hour_end", hourend).commit();
					prefs.edit().putInt("wr_update_minutes_end", minutesend).commit();
					
					SpeechHelper.getInstance().speakNow("设置成功");
					
					updateSettingMenu.updateList();
					listAdapter.notifyDataSetChanged();
		        }
			}
			break;
		}
		
		// The superclass receives every result, including codes not handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The page lists an add row, then each followed city. The add row opens the picker with
	 * SET_CURRENT_CITY false under request 4; tapping a city asks whether to delete it.
	 */
	private void showAttentions() {
		enter(new CommonListPage(this) {
			@Override
			public void fillListView(List<ListItem> list) {
				list.add(new CmdListItem(0, "添加"));
				list.addAll(attentions);
			}
			
			@Override
			public void onCmdItemClicked(CmdListItem item) {
				Intent intent = new Intent(WeatherActivity.this, CitySelectActivity.class);
		        intent.putExtra("SET_CURRENT_CITY", false);
		        WeatherActivity.this.startActivityForResult(intent, 4);
			}
			
			@Override
			public void onItemClicked(final ListItem item) {
				final Attention target = (Attention) item;
				ConfirmDialog.showConfirm(WeatherActivity.this, 
						"确定要删除" + target.getCityName() + "吗？", new BaseDialog.FinishListener() {
					public void onResult(boolean ok) {
						if(ok) {
							// Removes the city, saves the whole list again, and falls back to the
							// home city if the removed city was on screen.
							attentions.remove(target);
							
							prefs.edit().putString("wr_attentions", 
									JSON.toJSONString(attentions)).commit();
							
							if(currentAttention == target) {
								currentAttention = homeAttention;
							}
							
							refreshListView();
							SpeechUtil.speak("删除成功");
						}
					}
				});
			}
			
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Request 4 is handled by this page. A city code already in the list only speaks
				// the success prompt and adds nothing.
				if (requestCode == 4 && resultCode == RESULT_OK) {
					String cityCode = data
							.getStringExtra("wr_citycode");
					String cityName = data
							.getStringExtra("wr_cityname");
					for (Attention attention : attentions) {
						if(TextUtils.equals(attention.getCityCode(), cityCode)) {
							SpeechUtil.speak("添加成功");
							return;
						}
					}
					
					Attention newAttention = new Attention(cityCode, cityName);
					attentions.add(newAttention);
					
					prefs.edit().putString("wr_attentions", 
							JSON.toJSONString(attentions)).commit();
					
					refreshListView();
					SpeechUtil.speak("添加成功");
				}
			}

			@Override
			public String getPromptText() {
				return "关注城市界面";
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		//加载主城市编码
		String homeCity = prefs.getString("wr_citycode", null);
		String homeCityCache = prefs.getString("wr_last_fetch_cache", null);
		
		// On first run the user is prompted and the picker opens. homeAttention and
		// currentAttention stay null, so the main list shows the placeholder row.
		if(homeCity == null) {
			SpeechHelper.getInstance().speakNow("第一次进入晴光天气，请设置城市");
			Intent intent = new Intent(this, CitySelectActivity.class);
			startActivityForResult(intent, 1);
		} else {	//已经设置过主城市
			// Seeds the cache with the last saved response, which may be null, so the list can
			// show data before the fetch finishes.
			weatherCache.put(homeCity, homeCityCache);
			String currentCityName = prefs.getString("wr_cityname", null);
			
			homeAttention = new Attention(homeCity, currentCityName);
			currentAttention = homeAttention;
			
			fetchWeather(currentAttention.getCityCode(), false);
		}
		
		//加载关注城市列表
		String attentionsStr = prefs.getString("wr_attentions", null);
		// attentions must be non-null before switchCity or showAttentions run, so an empty list
		// replaces missing data.
		if(!TextUtils.isEmpty(attentionsStr)) {
			attentions = JSON.parseArray(attentionsStr, Attention.class);
		} else {
			attentions = new ArrayList<Attention>();
		}
		
		ListTouchFormActivity.FormConfig touchForm = new ListTouchFormActivity.FormConfig(null, mainClickListener,
				weatherMenu, weatherMenu);
		touchForm.setTitleAndIntro(
				getString(R.string.weatheractivity_view),
				getString(R.string.weatheractivity_view)
						+ "，该界面是个列表界面，通过单指向下拖动，依次近三天的天气情况，更新数据和设置，选中并点击，进入不同的选项");
		enterForm(this, touchForm);
		
		// The gesture ids depend on the touch mode. The first handler moves to the next city and
		// the second to the previous one.
		listView.setGestureHandler(TouchSettings.getInstance().getMode() != 0 ? 3 : -9, 
				(event, gesture) -> switchCity(true));
		listView.setGestureHandler(TouchSettings.getInstance().getMode() != 0 ? 4 : -8, 
				(event, gesture) -> switchCity(false));
		
		// Where the one-finger left swipe switches city, the two-finger one goes back.
		if(TouchSettings.getInstance().getMode() != 0) {
			// In mode 0, -9 already switches city above, so it is rebound to back only in the
			// other modes.
			listView.setGestureHandler(-9, 
					(event, gesture) -> onBackPressed());
		}
	}
	
	@Override
	public void onBackPressed() {
		// Inside a sub-form, back returns one level. At the top it speaks, finishes through the
		// superclass, and then calls LockScreenService.lock.
		if(formLevel > 1) {
			goBack(this);
			return;
		}
		
		SpeechHelper.getInstance().speak("返回");
		
		super.onBackPressed();
		LockScreenService.lock(this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// D-pad left and right cycle cities like the swipe gestures, and the key still goes on to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			switchCity(false);
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			switchCity(true);
		}
		return super.onKeyUp(keyCode, event);
	}

}
