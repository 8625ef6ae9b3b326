// Stand-in for the Baidu location SDK (see LocationClient): a fix and its address from Geocoder.
// Types as in the SDK: 61 GPS fix, 161 network fix, 62 no fix could be had.
package com.baidu.location;

import android.location.Address;

import java.util.List;

public class BDLocation {
    private final int locType;
    private final Address address;
    private final List<Poi> poiList;

    BDLocation(int locType, Address address, List<Poi> poiList) {
        this.locType = locType;
        this.address = address;
        this.poiList = poiList;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
