// Stand-in for the AMap location library's AMapLocation: an Android Location with its city.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapException;

public class AMapLocation extends Location {

    private final String mCity;

    AMapLocation(Location location, String city) {
        super(location);
        mCity = city;
    }

    public String getCity() {
        return mCity;
    }

    public AMapException getAMapException() {
        return new AMapException();
    }
}
