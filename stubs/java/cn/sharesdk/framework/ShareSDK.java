// Stand-in for the ShareSDK social library: gives the sign-in platforms the app asks for by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    /**
     * Nothing to set up: the stand-in platforms keep their accounts in the app's preferences.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(context);
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        }
        return null;
    }
}
