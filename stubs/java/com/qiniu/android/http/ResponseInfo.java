// Stand-in for the Qiniu upload library's ResponseInfo: the error of an upload, null when it went well.
package com.qiniu.android.http;

public class ResponseInfo {

    public String error;

    public ResponseInfo(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "ResponseInfo{error=" + error + "}";
    }
}
