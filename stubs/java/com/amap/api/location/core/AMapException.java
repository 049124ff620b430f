// Stand-in for the AMap location library's AMapException: the error code of a location fix.
package com.amap.api.location.core;

public class AMapException {

    /**
     * 0 means ok. The stand-in reports only successful fixes.
     */
    public int getErrorCode() {
        return 0;
    }
}
