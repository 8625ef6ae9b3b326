/*
 * Keeps a lock-screen weather entry's display and spoken text current. A connectivity broadcast
 * schedules a debounced check. When a network is up, that check either finds a city code through a
 * location fix and an HTTP lookup stored in preferences, or hands off to updateWeather. Changes to
 * the city-code and cache preference keys arrive through notifyKeyChanged and trigger a forced or
 * normal update. A normal update either starts a fetch through WeatherUpdater or applies the
 * cached JSON response to displayText and speakingText. dispose unregisters the receiver
 * registered in the constructor.
 */
package com.elvator.lockscreen.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.LockScreenService;
import com.elvator.lockscreen.R;
import com.elvator.weather.WeatherActivity;
import com.elvator.weather.WeatherUpdater;
import com.elvator.weather.bean.WeatherResponse;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WeatherEntity extends Entity {

    /**
     * Spoken form of the entry: starts equal to displayText; after a changed weather is applied it
     * lacks the "天气：" prefix and reads "℃" as "度".
     */
    protected String speakingText;

    public WeatherEntity() {
        displayText = "天气：未更新";
        speakingText = displayText;
        IntentFilter intentFilter;
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Java runs field initializers before the constructor body, so receiver, manager and the
        // tasks are already set when registration happens here.
        LockScreenService.getInstance().registerReceiver(receiver, intentFilter);
    }

    private final ConnectivityManager manager = (ConnectivityManager)context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Debounces connectivity changes: each broadcast cancels the pending check and reposts it, so
     * a burst of changes yields one run 1500 ms after the last broadcast.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            htHandler.removeCallbacks(connectChangeTask);
            htHandler.postDelayed(connectChangeTask, 1500);
        }
    };

    /**
     * Does nothing without an available active network; a city code that is null, empty or "0"
     * counts as missing and starts a location lookup, otherwise the normal update path runs.
     */
    Runnable connectChangeTask = new Runnable() {
        @Override
        public void run() {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
                String code = preference.getString("wr_citycode", null);
                if (code == null || code.length() == 0 || code.equals("0")) {
                    // A fresh LocationClient is made on each run and stopped inside its own
                    // callback after the first result.
                    LocationClient mLocationClient = new LocationClient(context);
                    mLocationClient.registerLocationListener(new BDLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            if (location != null && location.getDistrict() != null) {
                                String cityname = location.getProvince() + location.getCity();
                                // For the four municipalities the municipality name goes in as
                                // province and the district as city, with a null district, so
                                // setCity later stores the district under the city-name key.
                                if (cityname.indexOf("北京") >= 0) {
                                    getCodeInLocation("北京", location.getDistrict(), null);
                                } else if (cityname.indexOf("上海") >= 0) {
                                    getCodeInLocation("上海", location.getDistrict(), null);
                                } else if (cityname.indexOf("重庆") >= 0) {
                                    getCodeInLocation("重庆", location.getDistrict(), null);
                                } else if (cityname.indexOf("天津") >= 0) {
                                    getCodeInLocation("天津", location.getDistrict(), null);
                                } else {
                                    getCodeInLocation(location.getProvince(), location.getCity(), location.getDistrict());
                                }
                            }
                            // Stops the client even when no usable location or district came back,
                            // so no retry happens until the next connectivity change.
                            mLocationClient.stop();
                        }
                    });
                    LocationClientOption option = new LocationClientOption();
                    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
                    option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
                    option.setIsNeedAddress(true);
                    mLocationClient.setLocOption(option);
                    mLocationClient.start();
                } else {
                    updateWeather(false);
                }
            }
        }
    };

    /**
     * Code and name go in two separate synchronous commits, code first.
     */
    private void setCity(String code, String name) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        preference.edit().putString("wr_citycode", code).commit();
        preference.edit().putString("wr_cityname", name).commit();
    }

    Runnable requestWeatherTask = new Runnable() {
        @Override
        public void run() {
            WeatherUpdater.startUpdate(WeatherEntity.this.context, null);
        }
    };

    /**
     * Shows the cached weather and refreshes the lock screen only when applyWeather reports a
     * change; a missing or unparsable cache does nothing.
     */
    Runnable cacheWeatherTask = new Runnable() {
        @Override
        public void run() {
            WeatherResponse weatherResponse = getCachedWeather();
            if (weatherResponse != null) {
                if (applyWeather(weatherResponse)) {
                    refreshLockScreen("天气从缓存中更新");
                }
            }
        }
    };

    /**
     * Uses the first weather entry and compares it with displayText minus its "天气：" prefix; when
     * equal it returns false at once and leaves both texts unchanged. For a changed text ending
     * "20℃", displayText gets the prefix and speakingText ends "20度". A null response resets both
     * texts to the not-updated text and returns false.
     */
    private boolean applyWeather(WeatherResponse weatherResponse) {
        boolean changed = false;
        String text;
        if (weatherResponse != null) {
            text = weatherResponse.getWeathers().get(0).toString(true);
            changed = TextUtils.isEmpty(displayText) || !TextUtils.equals(text, displayText.replace("天气：", ""));
            if (!changed) { return changed; }
            displayText = "天气：" + text;
            text = text.replace("℃", "度");
        } else {
            text = displayText = "天气：未更新";
        }
        speakingText = text;
        return changed;
    }

    /**
     * Runs the lookup on a new thread; on HTTP 200 the whole response body is stored as the city
     * code, any other status or exception leaves preferences untouched with no retry.
     */
    private void getCodeInLocation(String province, String city, String district) {
        new Thread() {
            @Override
            public void run() {
                // For the four-city case district is null, so the query ends in "location=".
                try {
                    String urlStr = "http://api.example/account/api/getlocations.do?province=" + URLEncoder.encode(province, "UTF-8")
                            + "&city=" + URLEncoder.encode(city, "UTF-8") + "&location=" + (district != null ? URLEncoder.encode(district, "UTF-8") : "");
                    URI uri = new URI(urlStr);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(new HttpPost(uri));
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String locationCode = EntityUtils.toString(response.getEntity());
                        if (district != null) {
                            setCity(locationCode, district);
                        }
                        else {
                            setCity(locationCode, city);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A forced call always starts a fetch; otherwise a fetch starts only when both the auto-update
     * window and the due check pass, and every other case posts cacheWeatherTask to show stored
     * data instead.
     */
    private void updateWeather(boolean forceOrNot) {
        if (forceOrNot) {
            WeatherUpdater.startUpdate(context, null);
        } else {
            if (WeatherUpdater.isAutoUpdateTime(context)) {
                if (WeatherUpdater.isUpdateDue(context)) {
                    WeatherUpdater.startUpdate(context, null);
                } else {
                    htHandler.post(cacheWeatherTask);
                }
            } else {
                htHandler.post(cacheWeatherTask);
            }
        }
    }

    /**
     * Returns null both when nothing is cached and when the cached JSON fails to parse.
     */
    private WeatherResponse getCachedWeather() {
        String cachedWeather = preference.getString("wr_last_fetch_cache", null);
        if (cachedWeather != null) {
                try {
                    return JSON.parseObject(cachedWeather, WeatherResponse.class);
                } catch (Exception e) {
                }
        }
        return null;
    }

    @Override
    public void start() {
        // Only a null code stops start here, while the connectivity check also treats "" and "0"
        // as missing; a null code waits for that check to resolve a city.
        if (preference.getString("wr_citycode", null) == null) { return; }
        updateWeather(false);
    }

    @Override
    public void notifyKeyChanged(String key) {
        boolean forcedUpdateRequired = false;
        // "wr_citycode" sets the force flag and falls through to the shared update call; the two
        // cache keys update without forcing, and any other key is ignored.
        switch (key) {
            case "wr_citycode": forcedUpdateRequired = true;
            case "wr_last_fetch_cache":
            case "wr_last_fetch_timestamp":
                updateWeather(forcedUpdateRequired);
                break;
        }
    }

    @Override
    public String getSpeakString() { return speakingText; }

    @Override
    protected int getIconResourceId() { return R.drawable.ic_weather; }

    @Override
    public void OnItemClicked(Context context) {
        // The passed context is not used; the intent is built from the hidden lock-screen activity
        // instance.
        Intent intent = new Intent(LockScreenHiddenActivity.getInstance(), WeatherActivity.class);
        startActivityFromEntry(intent);
    }

    @Override
    public void dispose() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // swallowing it lets super.dispose still run.
        try {
            LockScreenService.getInstance().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
        super.dispose();
    }
}
