/*
 * Fetches weather on a background task and reports the result to a listener, tracking the latest
 * task in the static instance so that calls made while it runs reuse it instead of starting
 * another. startUpdate optionally gets a location fix first and maps it to province, city and
 * district. doInBackground turns that location into a city code through a lookup service and saves
 * it in preferences, then requests weather with a key from signKey, trying twice. handleResponse,
 * called from onPostExecute, caches successful replies with the fetch time that isUpdateDue reads,
 * then notifies the callback.
 */
package com.elvator.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvator.lockscreen.SimCardUtil;
import com.elvator.support.ui.Callbacks;
import com.elvator.weather.bean.WeatherResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Params are province, city and district, any of which may be null; the result is handed to
 * onPostExecute.
 */
public class WeatherUpdater extends AsyncTask<String, Void, WeatherResponse> implements WeatherMarker {
	private final Context context;

	//当前的回调，需要动态指定。每次执行任务的时候会判断是不是可以直接使用，如果不行，则会更改为下一个执行的实例的回调。
	private    Callbacks.WeatherListener callback;

	//正在执行的实例，后面的实例会检测这个实例是否在运行，如果在运行，则接管实例的数据，而不再执行具体的访问工作
	private static WeatherUpdater instance;

	/**
	 * Only executeTask creates tasks, and it records each new one as instance.
	 */
	private WeatherUpdater(Context context, Callbacks.WeatherListener callback) {
		this.context = context;
		//将回调保存
		this.callback = callback;
	}

	public static String signKey(Context context, String key) {
		String pubKey = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;
			// Only the first signing certificate is used; an empty array or any other failure is
			// caught and leads to the fixed fallback key.
			Signature sign = signs[0];
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
			RSAPublicKey rsaPublicKey = (RSAPublicKey) cert.getPublicKey();
			// The modulus as lowercase hex feeds the digit picking below; a non-RSA key fails the
			// cast and also ends in the fallback.
			pubKey = rsaPublicKey.getModulus().toString(16);
		} catch (Exception e) {}

		//读取签名失败时使用默认key
		return pubKey == null ? "0123456789" : SimCardUtil.pickDigits(SimCardUtil.md5Salted(key + SimCardUtil.pickDigits(pubKey)));
	}

	/**
	 * @param callback 这里可能是null
	 */
	public static void startUpdate(final Context context, final Callbacks.WeatherListener callback) {
		//判断任务是否已经执行，如果已经执行且并未执行结束，则执行else情况
		if (instance == null || instance.getStatus() == AsyncTask.Status.FINISHED) {	//结束

			// Location is opt-in; with it off the task gets no location and uses the city code
			// already saved.
			if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wr_update_location", false)) {
				//选项中开启了自动更新地点，开始执行定位操作

				LocationClient userLocationClient = new LocationClient(context.getApplicationContext());

				userLocationClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						// A missing district counts as failure; with null province and city,
						// doInBackground skips the lookup and uses the saved code.
						if (location == null || location.getDistrict() == null) {
							//定位失败
							executeTask(context, callback, null, null, null);
						} else {
							//定位成功，直辖市以区作为城市
							String provinceCity = location.getProvince() + location.getCity();
							// Municipalities match anywhere in province plus city and are sent
							// with the district as city and no district, e.g. 北京市, 北京市, 海淀区
							// becomes (北京, 海淀区, null).
							if (provinceCity.indexOf("北京")>=0) {
								executeTask(context, callback, "北京", location.getDistrict(), null);
							} else if (provinceCity.indexOf("上海")>=0) {
								executeTask(context, callback, "上海", location.getDistrict(), null);
							} else if (provinceCity.indexOf("重庆")>=0) {
								executeTask(context, callback, "重庆", location.getDistrict(), null);
							} else if (provinceCity.indexOf("天津")>=0) {
								executeTask(context, callback, "天津", location.getDistrict(), null);
							} else {
								// Other places pass all three parts, so the district becomes the
								// saved city name.
								executeTask(context, callback, location.getProvince(), location.getCity(), location.getDistrict());
							}
						}
						// Stopping after the first report means one fix starts one task.
						userLocationClient.stop();
					}
				});
				//开始请求
				LocationClientOption option = new LocationClientOption();
				option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
				option.setCoorType("bd09ll");
				// Address data is needed because the listener reads province, city and district.
				option.setIsNeedAddress(true);
				userLocationClient.setLocOption(option);
				userLocationClient.start();
			} else {
				executeTask(context, callback, null, null, null);
			}

		} else {
			// A task is still pending or running: it is not restarted, but a non-null callback
			// replaces the old one so the newest caller gets the result; a null callback keeps the
			// earlier one.
			if (callback != null) {
				WeatherUpdater.instance.callback = callback;
			}
			return;
		}
	}

	public static boolean isUpdateDue(Context context) {
		//读取配置参数，获取up_timespan，更新间隔
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int up_ts_def = 2;
		int up_ts = pref.getInt("wr_updatetimespace", 2);
		long last_ts = pref.getLong("wr_last_fetch_timestamp", 0L);
		long current_ts = System.currentTimeMillis();
		//更新间隔(h)，不大于0时使用默认值
		if (up_ts <= 0) {
			up_ts = up_ts_def;
		}

		// Hours become milliseconds, e.g. 2 h gives 7,200,000; a missing timestamp defaults to 0
		// so a device that never fetched is due, and abs makes a clock set back past the last
		// fetch count too.
		return Math.abs(current_ts - last_ts) >= up_ts * 60 * 60 * 1000;
	}

	@SuppressLint("NewApi")
	private static void executeTask(Context context, Callbacks.WeatherListener callback, String province, String city, String district) {
		// Assigned before starting so later startUpdate calls see this task's status.
		instance = new WeatherUpdater(context, callback);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {    //14，支持线程池
			// From API 14 the task runs on a new cached pool instead of the default executor.
			instance.executeOnExecutor(Executors.newCachedThreadPool(), province, city, district);
		} else {
			instance.execute(province, city, district);
		}
	}

	//检查目前是不是符合我们的开始时间
	@SuppressLint("SimpleDateFormat")
	public static boolean isAutoUpdateTime(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored 0 disables auto update; the default 1 enables it.
		final int autoupdate = (pref.getInt("wr_autoupdate", 1));
		if (autoupdate == 0) {
			return false;
		}

		int default_hour_beg = 8;
		int default_minutes_beg = 0;
		int default_hour_end = 22;
		int default_minutes_end = 0;
		// Times become minutes since midnight; defaults give 8*60+0=480 and 22*60+0=1320.
		final int auto_start_st = pref.getInt("wr_update_hour_start", default_hour_beg) * 60 + pref.getInt("wr_update_minutes_start", default_minutes_beg);
		final int auto_end_st = pref.getInt("wr_update_hour_end", default_hour_end) * 60 + pref.getInt("wr_update_minutes_end", default_minutes_end);

		final Calendar cal = Calendar.getInstance();
		int cur_time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);//当前时间
		// Both ends are inclusive, so 22:00 (1320) matches but 22:01 does not; a start later than
		// the end matches no time.
		if ((cur_time >= auto_start_st) && (cur_time <= auto_end_st)) {
			//time in range
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The field is read at call time, so a callback swapped in by startUpdate during the run
	 * receives the result.
	 */
	private void notifyCallback(WeatherResponse response) {
		//将数据回调给调用方
		if (this.callback != null) {
			this.callback.onWeatherResponse(response);
		}
	}

	@Override
	protected WeatherResponse doInBackground(String... params) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The saved code is used when no location is given or the lookup fails.
		String cityId = pref.getString("wr_citycode", null);
		// The lookup needs three params with non-null province and city; district may be null and
		// is then sent empty.
		if (params != null && params.length == 3 && params[0] != null && params[1] != null) {
			//保存params
			String[] location = new String[3];
			for (int i = 0; i < Math.min(location.length, params.length); i++) {
				location[i] = params[i];
			}
			final String province = location[0];
			final String city = location[1];
			final String district = location[2];
			try {
				//获取新的city code
				URI url = new URI("http://geo.service.example/account/api/getlocations.do?province=" + URLEncoder.encode(province, "UTF-8")
						+ "&city=" + URLEncoder.encode(city, "UTF-8") + "&location=" + (district != null ? URLEncoder.encode(district, "UTF-8") : ""));
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				HttpResponse response = httpClient.execute(post);
				StatusLine status = response.getStatusLine();
				// A 200 body is taken as the city code and saved with the district, or city when
				// district is null, as the display name; other statuses keep the saved code.
				if (status.getStatusCode() == HttpStatus.SC_OK) {
					cityId = EntityUtils.toString(response.getEntity());
					//保存City code
					PreferenceManager.getDefaultSharedPreferences(context)
							.edit()
							.putString("wr_citycode", cityId)
							.putString("wr_cityname", district != null ? district : city)
							.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null, empty or "0" means no city, reported as 1001 without contacting the weather
		// service.
		if (cityId == null || cityId.length() == 0 || cityId.equals("0")) {
			return new WeatherResponse(1001,"天气:您还没有设置城市",null);//没有设置城市
		}
		String key = signKey(context, cityId);
		WeatherResponse res = null;
		// Up to two attempts; a parsed reply with code 200 or 206 returns at once.
		for (int i = 0; i < 2; i++) {
			HttpURLConnection connection = null;
			try {
				String url = "http://weather.service.example/cms/GetWeather.do?cityId=" + URLEncoder.encode(cityId, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8");
				URL serverUrl = new URL(url);
				Log.d("DMDT", "更新天气:" + cityId);
				connection = (HttpURLConnection) serverUrl.openConnection();
				if (connection != null) {
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setUseCaches(false);
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream is = connection.getInputStream();

						BufferedReader bis = new BufferedReader(new InputStreamReader(is));
						StringBuffer content = new StringBuffer();
						String line;
						while ((line = bis.readLine()) != null) {
							content.append(line);
						}
						bis.close();
						// res keeps the latest parsed reply, so a later failed attempt leaves an
						// earlier parse in place and two replies with other codes return the
						// second.
						res = JSON.parseObject(content.toString(), WeatherResponse.class);
						if (res.getCode() == 206 || res.getCode() == 200) {
							return res;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			try {
				// Every attempt that does not return, the last included, is followed by a 5-second
				// pause.
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		// 1002 only when neither attempt parsed a reply.
		if (res == null) {
			return new WeatherResponse(1002,"更新天气失败,无法连接服务器",null);
		}
		return res;
	}


	/**
	 * 200, 206 and 207 store the fetch time and the reply as JSON before notifying; 1001 and 1002
	 * only notify; 201 is dropped without notifying.
	 */
	void handleResponse(WeatherResponse res) {
		if (res == null) {
			return;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			// A version below 1 is reported as 1000 and nothing is cached.
			if (res.getVersion() < 1) {
				notifyCallback(new WeatherResponse(1000,"版本无法匹配",null));
				return;
			}
			switch (res.getCode()) {
				case 200: {
					//更新时间戳等
					pref.edit().putLong("wr_last_fetch_timestamp", System.currentTimeMillis()).commit();
					//缓存json
					pref.edit().putString("wr_last_fetch_cache", JSON.toJSONString(res)).commit();
					notifyCallback(res);
					return;
				}
				case 201: {
					return;
				}
				case 1001:
				case 1002: {
					notifyCallback(res);
					return;
				}
				case 206:
				case 207: {
					//更新时间戳等
					pref.edit().putLong("wr_last_fetch_timestamp", System.currentTimeMillis()).commit();
					//缓存json
					pref.edit().putString("wr_last_fetch_cache", JSON.toJSONString(res)).commit();
					notifyCallback(res);
					return;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached for codes the switch does not handle or after an exception, reporting them as
		// 201 with a failure message.
		notifyCallback(new WeatherResponse(201,"更新天气失败",null));
		return;
	}

	@Override
	protected void onPostExecute(WeatherResponse result) {
		// AsyncTask runs this on the UI thread, so the callback and preference writes in
		// handleResponse happen there.
		handleResponse(result);
	}
}
