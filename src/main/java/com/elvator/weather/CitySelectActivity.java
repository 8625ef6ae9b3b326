/*
 * Lets the user choose a weather city by one of three routes from a top command menu: a one-shot
 * device location fix, a free-text name search, or drilling down a province, city and location
 * list fetched from a remote service. The three list loaders run on worker threads, store the raw
 * response body in cityListJson and post to messageHandler, which rebuilds the form list on the
 * main thread. Every route ends in saveCity, which either stores the choice in default shared
 * preferences or returns it to the caller in the result Intent, depending on the extra read in
 * onCreate, and then finishes the activity.
 */
package com.elvator.weather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import app.permission.core.PermissionCallback;
import app.permission.core.PermissionResult;
import app.permission.core.Permissions;
import app.permission.core.request.PermissionRequest;
import app.util.SpeechUtil;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.HttpRequestDialog;
import app.common.ui.dialog.InputDialog;
import app.support.util.http.HttpRequest;
import com.elvator.common.CmdListItem;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelectActivity extends CommonListActivity {

	private CityLocationListener locationListener;
	/**
	 * Set from the SET_CURRENT_CITY extra in onCreate; true makes saveCity write preferences,
	 * false makes it hand the code and name back in the result Intent instead.
	 */
	private boolean setCurrentCity = true;

	/**
	 * Builds the first-level menu; each item's cmdStrId is the string resource id that
	 * commandClickListener switches on.
	 */
	ListTouchFormActivity.ListUpdater topMenuCallback = new ListTouchFormActivity.ListUpdater() {
		@Override
		public void updateList() {
			itemList.clear();
			itemList.add(new CmdListItem(R.string.auto_location, getString(R.string.auto_location)));
			itemList.add(new CmdListItem(R.string.search, getString(R.string.search)));
			itemList.add(new CmdListItem(R.string.select_city, getString(R.string.select_city)));
		}
	};

	AdapterView.OnItemClickListener commandClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast assumes the visible list is the top menu; deeper levels swap in
			// cityClickListener through their own FormConfig.
			switch (((CmdListItem) itemList.get(position)).cmdStrId) {
			case R.string.auto_location:
				PermissionRequest request = Permissions.with(CitySelectActivity.this);
				// Location is only started from onGranted; on denial a dialog offers to open the
				// app settings page instead.
				request.permissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
				request.request(110, new PermissionCallback() {
					@Override
					public void onGranted() {
						startLocation();
					}

					@Override
					public void onDenied(PermissionResult permission) {
						ConfirmDialog.showCustom(CitySelectActivity.this, "检测到未正确配置定位权限。您需要从权限管理中选择定位权限并允许。", "去设置", confirmed -> {
							if (confirmed) {
								DeviceInfo.openAppSettings(CitySelectActivity.this);
							}
						});
					}
				});
				break;
			case R.string.select_city:
				loadProvinces();
				break;
			case R.string.search:
				searchCity();
				break;
			}
		}
	};

	private LocationClient locationClient = null;

	/**
	 * Each call replaces any earlier client, stopping it first so two clients never deliver fixes
	 * at once. Address output is switched on because the listener reads province, city and
	 * district names, not coordinates.
	 */
	private void startLocation() {
		SpeechHelper.getInstance().speak("正在定位");
		if (locationClient != null) locationClient.stop();
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new CityLocationListener();
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	/**
	 * Handles one fix, then stops the client, so each tap of the location item yields at most one
	 * saved city.
	 */
	public class CityLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix with no district counts as a failure, even if province and city are present.
			if (location != null && location.getDistrict() != null) {
				String areaString = location.getProvince() + location.getCity();
				// When the combined province and city text contains one of these four names, that
				// name is sent as the province and the district as the city, with no separate
				// location; every other place sends province, city and district as reported.
				if (areaString.indexOf("北京") >= 0) {
					saveLocatedCity("北京", location.getDistrict(), null);
				} else if (areaString.indexOf("上海") >= 0) {
					saveLocatedCity("上海", location.getDistrict(), null);
				} else if (areaString.indexOf("重庆") >= 0) {
					saveLocatedCity("重庆", location.getDistrict(), null);
				} else if (areaString.indexOf("天津") >= 0) {
					saveLocatedCity("天津", location.getDistrict(), null);
				} else {
					saveLocatedCity(location.getProvince(), location.getCity(), location.getDistrict());
				}
			} else {
				SpeechHelper.getInstance().speak("定位失败，请手动选择您的城市");
			}
			locationClient.stop();
		}
	}

	/**
	 * Moves one level down per tap, choosing by which keys the JSON entry has: an entry with
	 * "city" is final and saved; an entry with "province" holds that province as a nested JSON
	 * string, and if its territory flag is true it is saved at once, otherwise its locations are
	 * fetched by id; an entry with neither key has its cities fetched by id. A JSON error is only
	 * printed, so the tap does nothing.
	 */
	private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				CityItem item = ((CityItem) itemList.get(position));
				if (item.data.has("city")) {
					saveCity(item.data.getString("code"), item.data.getString("name"));
				} else if (item.data.has("province")) {
					String province = item.data.getString("province");
					if (new JSONObject(province).getBoolean("territory")) {
						saveCity(item.data.getString("code"), item.data.getString("name"));
					} else {
						loadLocations(item.data.getString("id"));
					}
				} else {
					loadCities(item.data.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Starts the drill-down; a 200 reply stores the body and posts message 1, while any other
	 * status or exception posts message 0 so the user hears a network error.
	 */
	private void loadProvinces() {
		new Thread() {
			@Override
			public void run() {
				try {
					URI uri = new URI("http://api.citydata.example/account/api/provinces.do");
					org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
					HttpPost post = new HttpPost(uri);
					org.apache.http.HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						cityListJson = EntityUtils.toString(response.getEntity());
						messageHandler.sendEmptyMessage(1);
					} else {
						messageHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Always finishes the activity, so any route that reaches here ends the selection. The
	 * preference path clears wr_update_location and sets RESULT_OK with no data; the other path
	 * puts the same two keys as Intent extras.
	 */
	private void saveCity(String cityCode, String cityName) {
		if (setCurrentCity) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("wr_citycode", cityCode).putString("wr_cityname", cityName).putBoolean("wr_update_location", false).commit();
			SpeechHelper.getInstance().speakNow("设置成功！");
			setResult(RESULT_OK);
		} else {
			Intent intent = new Intent();
			intent.putExtra("wr_citycode", cityCode);
			intent.putExtra("wr_cityname", cityName);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * The spoken name and the saved name both prefer the district and fall back to the city.
	 */
	private void saveLocatedCity(final String province, final String city, final String district) {

		SpeechHelper.getInstance().speakNow("定位成功，您的城市为" + (district != null ? district : city));
		new Thread() {
			@Override
			public void run() {
				try {
					// A null district is sent as an empty location parameter rather than the text
					// "null".
					URI uri = new URI("http://api.citydata.example/account/api/getlocations.do?province=" + Uri.encode(province)
							+ "&city=" + Uri.encode(city) + "&location=" + (district != null ? Uri.encode(district) : ""));
					org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
					HttpPost post = new HttpPost(uri);
					org.apache.http.HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						// The whole response body is used as the city code; this call is made from
						// the worker thread.
						saveCity(EntityUtils.toString(response.getEntity()), district != null ? district : city);
					} else {
						messageHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Pushes a result page whose items are the CityInfo objects themselves, so a tap casts back
	 * and saves that entry's code and name.
	 */
	private void showSearchResults(final List<CityInfo> cities) {
		enter(new CommonListPage(this) {
			@Override
			public void onItemClicked(ListItem item) {
				CityInfo cityInfo = (CityInfo) item;
				saveCity(cityInfo.getCityCode(), cityInfo.getName());
			}

			@Override
			public void fillListView(List<ListItem> list) {
				list.addAll(cities);
			}

			@Override
			public String getPromptText() {
				return "搜索结果界面";
			}
		});
	}

	/**
	 * Same flow as loadProvinces, filtered by the chosen province id.
	 */
	private void loadCities(final String parentId) {
		new Thread() {
			@Override
			public void run() {
				try {
					URI uri = new URI("http://api.citydata.example/account/api/cities.do?pid=" + parentId);
					org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
					HttpPost post = new HttpPost(uri);
					org.apache.http.HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						cityListJson = EntityUtils.toString(response.getEntity());
						messageHandler.sendEmptyMessage(1);
					} else {
						messageHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Same flow again, filtered by the chosen city id.
	 */
	private void loadLocations(final String cityId) {
		new Thread() {
			@Override
			public void run() {
				try {
					URI uri = new URI("http://api.citydata.example/account/api/locations.do?cid=" + cityId);
					org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
					HttpPost post = new HttpPost(uri);
					org.apache.http.HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						cityListJson = EntityUtils.toString(response.getEntity());
						messageHandler.sendEmptyMessage(1);
					} else {
						messageHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Written by whichever loader thread finishes last and read by messageHandler, so only the
	 * latest successful response is shown.
	 */
	private String cityListJson = null;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 means is a network or HTTP failure that is only spoken aloud; what 1 means is
			// fresh list data is waiting in cityListJson.
			switch (msg.what) {
			case 0:
				SpeechHelper.getInstance().speak("网络异常,请检查网络后再试");
				break;
			case 1:
				if (cityListJson != null) {
					showCityList(cityListJson);
				}
				break;
			}
		}
	};

	/**
	 * Each call enters a new form level over the current one, which is what lets onBackPressed
	 * step back through the drill-down.
	 */
	private void showCityList(final String json) {
		ListTouchFormActivity.ListUpdater listCallback = new ListTouchFormActivity.ListUpdater() {
			@Override
			public void updateList() {
				try {
					// The list is cleared before parsing, so a malformed array leaves only the
					// entries read before the error.
					itemList.clear();
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						JSONObject entry = array.getJSONObject(i);
						itemList.add(new CityItem(entry));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};

		ListTouchFormActivity.FormConfig touchForm = new ListTouchFormActivity.FormConfig(null, cityClickListener, listCallback, listCallback);
		touchForm.setTitleAndIntro(getString(R.string.city_level), getString(R.string.city_level) + ",该界面列出了省或市，点击可以进入对应的城市选择");
		enterForm(this, touchForm);
	}

	/**
	 * Searches by typed or spoken name; the reply is read as text with a regex instead of being
	 * parsed as JSON.
	 */
	private void searchCity() {
		InputDialog.showInput(this, "请输入城市名称", null, null, InputType.TYPE_CLASS_TEXT, InputDialog.TEXTINPUTTYPE_SPEAK_AND_HWR, new InputDialog.InputResultListener() {
			@Override
			public void onResult(final String searchStr) {
				new HttpRequestDialog(CitySelectActivity.this, null, "搜索") {
					@Override
					protected int performRequest(HttpRequest request) {
						// The search request carries a Referer header for that site; the current
						// time in the query string keeps each URL unique.
						request.setHeader("Referer", "https://www.weather.com.cn/");
						return super.performRequest(request);
					}
				}.requestUrl("http://toy1.weather.com.cn/search?cityname=" + Uri.encode(searchStr) + "&callback=success_jsonpCallback&_=" + System.currentTimeMillis(), new HttpRequestDialog.ResultHandler() {
					private List<CityInfo> results;

					@Override
					public int parseResponse(String response) {
						results = new ArrayList<CityInfo>();
						// Captures every value of the "ref" key in the reply. Each value is split
						// on "~", and the first field is the code.
						Pattern pattern = Pattern.compile("\"ref\"\\:\"(.*?)\"");
						Matcher m = pattern.matcher(response);
						while (m.find()) {
							String[] data = m.group(1).split("~");
							String code = data[0];
							// Codes longer than nine characters are dropped.
							if (code.length() > 9) {
								continue;
							}
							String name = null;
							StringBuilder desb = new StringBuilder();
							for (int i = 1; i < data.length; i++) {
								// Only fields made entirely of characters in this CJK range are
								// kept. The first such field becomes the name and all of them,
								// joined with "-", become the description; for "123~abc~甲~乙" the
								// code is 123, the name 甲 and the description 甲-乙. A ref with no
								// such field gives a null name.
								if (Pattern.matches("[\u4e00-\u9fa5]+", data[i])) {
									if (name == null) {
										name = data[i];
									}
									if (desb.length() > 0) {
										desb.append("-");
									}
									desb.append(data[i]);
								}
							}
							String desc = desb.toString();
							results.add(new CityInfo(code, desc, name));
						}
						// Always reports 200, so an empty match list reaches onSuccess, not
						// onFailure.
						return 200;
					}

					@Override
					public boolean onSuccess() {
						// An empty list is only spoken and no page opens; otherwise the result
						// page is pushed.
						if (SpeechUtil.isEmpty(results)) {
							SpeechUtil.speak("找不到相关地区");
							return true;
						}
						showSearchResults(results);
						return false;
					}

					@Override
					public boolean onFailure() {
						return false;
					}
				});
			}
		});
	}

	/**
	 * Wraps one JSON entry from the list service; its display and spoken text is the entry's
	 * "name", or an empty string when that key is missing.
	 */
	class CityItem extends CmdListItem {

		private JSONObject data = null;

		public CityItem(JSONObject data) {
			this.data = data;
		}

		@Override
		protected String getItem() {
			if (data != null) {
				try {
					return data.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return "";
		}

		@Override
		protected String getSpeakString() {
			return getItem();
		}
	}

	/**
	 * While formLevel is above 1, back steps up one list level instead of leaving; only at the top
	 * level does it speak and close the activity.
	 */
	@Override
	public void onBackPressed() {
		if (this.formLevel > 1) {
			goBack(this);
		} else {
			SpeechHelper.getInstance().speak("返回");
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the menu is built, since saveCity branches on this flag whatever route is
		// taken.
		setCurrentCity = getIntent().getBooleanExtra("SET_CURRENT_CITY", true);
		ListTouchFormActivity.FormConfig touchForm = new ListTouchFormActivity.FormConfig(null, commandClickListener, topMenuCallback, topMenuCallback);
		touchForm.setTitleAndIntro(getString(R.string.provincesel_view), getString(R.string.provincesel_view) + "，该界面是个列表界面，点击选择自动定位或者手动选择城市");
		enterForm(this, touchForm);
	}

	/**
	 * Stops any running location client so no fix arrives after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) locationClient.stop();
	}

}
