// Stand-in for the ShareSDK social library's QQ platform: signs in with a local account.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context, NAME);
    }
}
