// Stand-in for the ShareSDK social library's ShareContentCustomizeCallback: adjusts the shared content.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
