// Stand-in for the AMap location library's LocationManagerProxy: hands on to Android's
// LocationManager (network provider) and names the city with Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * The provider name is ignored: fixes come from the network provider. A minTime of -1 asks for
     * a single fix. Without a location permission or provider nothing is reported.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        final boolean singleFix = minTime == -1;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (singleFix) {
                    removeUpdates(listener);
                }
                listener.onLocationChanged(new AMapLocation(location, cityOf(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Fixes are delivered on the main thread.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Math.max(minTime, 0),
                    minDistance, forward, Looper.getMainLooper());
            mListeners.put(listener, forward);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("LocationManagerProxy", "no location updates: " + e);
        }
    }

    /**
     * The locality of the fix, or "" when Geocoder knows none or is unavailable.
     */
    private String cityOf(Location location) {
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            Log.w("LocationManagerProxy", "no city: " + e);
        }
        return "";
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = mListeners.remove(listener);
        if (forward != null) {
            mLocationManager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : mListeners.values()) {
            mLocationManager.removeUpdates(forward);
        }
        mListeners.clear();
    }
}
