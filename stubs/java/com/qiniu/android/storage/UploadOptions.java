// Stand-in for the Qiniu upload library's UploadOptions: the app passes none.
package com.qiniu.android.storage;

public class UploadOptions {
}
