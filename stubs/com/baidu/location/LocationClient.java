// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had. It does the work
// on the platform: the newest fix LocationManager holds, turned into country, province, city,
// district, address and nearby places by Geocoder, goes to the listeners on start() and then
// again every scan span (when it is 1000 ms or more) until stop(); while started it asks
// LocationManager for fixes at the scan span and hands on each one the same way.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            deliver(null, true);
        }
    };

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, false);
        }
    };

    /** Hands on this fix (the newest held for null), and with again locates anew after a scan span. */
    private void deliver(final Location given, final boolean again) {
        new Thread() {
            @Override
            public void run() {
                final BDLocation location = fix(given != null ? given : newest());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                            l.onReceiveLocation(location);
                        }
                        if (again && started && option.scanSpan >= 1000) {
                            handler.postDelayed(locate, option.scanSpan);
                        }
                    }
                });
            }
        }.start();
    }

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
            try {
                for (String provider : providers()) {
                    locationManager().requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // without the location permission only "no fix" is handed on
            }
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
        locationManager().removeUpdates(updates);
    }

    public boolean isStarted() {
        return started;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The enabled providers, GPS only when the option opens it. */
    private List<String> providers() {
        List<String> providers = new ArrayList<String>(locationManager().getProviders(true));
        if (!option.gps) {
            providers.remove(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private Location newest() {
        Location best = null;
        try {
            for (String provider : providers()) {
                Location l = locationManager().getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        return best;
    }

    private BDLocation fix(Location best) {
        if (best == null) {
            return new BDLocation(62, null, null);
        }
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? 61 : 161;
        Address address = null;
        List<Poi> pois = new ArrayList<Poi>();
        if (option.needAddress) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(best.getLatitude(), best.getLongitude(), option.needPoi ? 5 : 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                    for (int i = 1; option.needPoi && i < found.size(); i++) {
                        if (found.get(i).getFeatureName() != null) {
                            pois.add(new Poi(found.get(i).getFeatureName()));
                        }
                    }
                }
            } catch (Exception e) {
                address = null;
            }
        }
        return new BDLocation(type, address, pois);
    }
}
