// Stand-in for the AMap location library's AMapLocationListener: a LocationListener that also gets
// AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation aMapLocation);
}
