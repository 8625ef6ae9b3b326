/*
 * Speaks the device's location aloud through the Baidu location client, either periodically or
 * once on request. A singleton holds two clients: the continuous one, switched by a stored config
 * flag, reports at each scan interval and speaks only when the text changes, while
 * requestLocationOnce speaks the next fix and then stops its client. Both listeners build their
 * text with describeLocation, which keeps lastRegion so the country, province and city prefix is
 * dropped after it has been spoken once. Speech is skipped whenever the phone's call state is not
 * idle.
 */
package app.location;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.elvator.common.ConfigStore;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.entity.EntityKey;
import com.elvator.lockscreen.RandomWalkSettings;

import java.util.List;

public class LocationReporter {

    /**
     * Interval in milliseconds, recomputed from the random-walk time setting every time a client
     * is configured.
     */
    private static int scanSpan;
    private static LocationReporter sInstance = null;
    private LocationClient oneShotClient;
    private LocationClient locClient;
    /**
     * Last text produced for the continuous listener; reset to null on each start so the first fix
     * after a start is never suppressed as a repeat.
     */
    private String lastAddress;
    private final Context context;
    private final TelephonyManager telephonyManager;
    private String lastRegion;

    // Speaks the location only when it changed and no call is active.
    private BDLocationListener continuousListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String loc = describeLocation(location);
            if (!loc.equals(lastAddress) && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
                SpeechHelper.getInstance().speak(loc);
            // Updated even when speech was skipped during a call, so the same location is not
            // spoken once the call ends.
            lastAddress = loc;
        }
    };

    // Speaks the first received location, then stops the client.
    private BDLocationListener oneShotListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String loc = describeLocation(location);
            if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                SpeechHelper.getInstance().speak(loc);
            }
            // Stops the client after its first delivered location, even though a scan interval was
            // set on it.
            oneShotClient.stop();
        }
    };

    private LocationReporter(Context context) {
        oneShotClient = null;
        locClient = null;
        lastAddress = null;
        lastRegion = null;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
    }

    /**
     * Not synchronized; the Context passed by the first caller is the one the static instance
     * keeps.
     */
    public static LocationReporter getInstance(Context context) {
        if (sInstance == null)
            sInstance = new LocationReporter(context);
        return sInstance;
    }

    private String describeLocation(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        // Types 61 and 161 add nothing here and get the address below, four other types add a
        // fixed message, and any remaining type gives an empty string.
        if (location.getLocType() == 61 || location.getLocType() == 161) ;
        else if (location.getLocType() == 66) {
            sb.append("\u79BB\u7EBF\u5B9A\u4F4D\u6210\u529F\uFF0C\u79BB\u7EBF\u5B9A\u4F4D\u7ED3\u679C\u4E5F\u662F\u6709\u6548\u7684");
        } else if (location.getLocType() == 167) {
            sb.append("\u670D\u52A1\u7AEF\u7F51\u7EDC\u5B9A\u4F4D\u5931\u8D25");
        } else if (location.getLocType() == 63) {
            sb.append("\u7F51\u7EDC\u4E0D\u540C\u5BFC\u81F4\u5B9A\u4F4D\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u662F\u5426\u901A\u7545");
        } else if (location.getLocType() == 62) {
            sb.append("\u65E0\u6CD5\u83B7\u53D6\u6709\u6548\u5B9A\u4F4D\u4F9D\u636E\u5BFC\u81F4\u5B9A\u4F4D\u5931\u8D25\uFF0C\u4E00\u822C\u662F\u7531\u4E8E\u624B\u673A\u7684\u539F\u56E0\uFF0C\u5904\u4E8E\u98DE\u884C\u6A21\u5F0F\u4E0B\u4E00\u822C\u4F1A\u9020\u6210\u8FD9\u79CD\u7ED3\u679C\uFF0C\u53EF\u4EE5\u8BD5\u7740\u91CD\u542F\u624B\u673A");
        }
        String addrStr = location.getAddrStr();
        // An address is used only for types 61 and 161 and only when the client supplied one. If
        // it starts with the stored region, only the remainder is spoken; otherwise it is spoken
        // in full and the region is refreshed from the location's country, province and city.
        if (addrStr != null && (location.getLocType() == 61 || location.getLocType() == 161)) {
            // Drop the country/province/city prefix once it has been reported
            if (lastRegion != null && addrStr.startsWith(lastRegion))
                addrStr = addrStr.substring(lastRegion.length());
            else
                lastRegion = location.getCountry() + location.getProvince() + location.getCity();
            sb.append("\u60A8\u7684\u4F4D\u7F6E\uFF1A");
            sb.append(addrStr);
            sb.append("\u3002");
            List<Poi> poiList = location.getPoiList();
            if (poiList != null && !poiList.isEmpty()) {
                sb.append("\u9644\u8FD1\uFF1A");
                // Each nearby point of interest is appended by name, followed by a separator.
                for (Poi poi : poiList) {
                    sb.append(poi.getName());
                    sb.append("\uFF0C");
                }
            }
        }
        return sb.toString();
    }

    private void startLocating() {
        // Stops any previous continuous client before a new one replaces it.
        stopLocating();
        lastAddress = null;
        locClient = new LocationClient(context);
        locClient.registerLocationListener(continuousListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // The setting is multiplied by 1000, so a value of 30 becomes a 30000 ms scan interval.
        scanSpan = RandomWalkSettings.getRandomWalkTime(context) * 1000;
        option.setScanSpan(scanSpan);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        locClient.setLocOption(option);
        locClient.start();
    }

    private void stopLocating() {
        if (locClient != null && locClient.isStarted())
            locClient.stop();
    }

    public void startIfEnabled() {
        // locClient stays non-null after stopLocating, so this starts a client only when none was
        // ever created; later restarts go through toggleEnabled.
        if (isEnabled() && locClient == null)
            startLocating();
    }

    public void requestLocationOnce() {
        // The previous one-shot client is stopped and its listener detached before a new client
        // takes over the same listener.
        if (oneShotClient != null) {
            oneShotClient.stop();
            oneShotClient.unRegisterLocationListener(oneShotListener);
        }
        oneShotClient = new LocationClient(context);
        oneShotClient.registerLocationListener(oneShotListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        scanSpan = RandomWalkSettings.getRandomWalkTime(context) * 1000;
        option.setScanSpan(scanSpan);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        oneShotClient.setLocOption(option);
        oneShotClient.start();
    }

    public boolean isEnabled() {
        // Enabled only when the stored value is exactly 1; a missing key counts as 0.
        return ConfigStore.getInstance().getInteger(EntityKey.SKEY_RANDOMWALK.getSkey(), Integer.valueOf(0)).intValue() == 1;
    }

    public void toggleEnabled() {
        // The flag is flipped and saved, and the continuous client is always stopped first, then
        // restarted only when the new value is enabled.
        boolean enabled = !isEnabled();
        ConfigStore.getInstance().putInteger(EntityKey.SKEY_RANDOMWALK.getSkey(), Integer.valueOf(enabled ? 1 : 0));
        ConfigStore.getInstance().save();
        stopLocating();
        if (enabled)
            startLocating();
    }
}
