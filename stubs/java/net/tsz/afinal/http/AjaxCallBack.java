// Stand-in for the afinal library's AjaxCallBack: progress and result callbacks of a download.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }
}
