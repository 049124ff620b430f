// Stand-in for the ShareSDK social library's OnekeyShare: shares the title, text and link through
// the system's ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mUrl;
    private String mImageUrl;
    private ShareContentCustomizeCallback mCallback;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        // Kept but never read by show in this stub, unlike ShareSDK, which uses the title link and
        // the image URL.
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    /**
     * This stub sends plain text through the system chooser, not ShareSDK's platform grid, and the
     * callback gets one platform named SystemShare.
     */
    public void show(Context context) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(mText);
        if (mCallback != null) {
            // The system chooser is none of the platforms the callbacks know by name.
            mCallback.onShare(new Platform(context, "SystemShare") {
            }, params);
        }

        StringBuilder text = new StringBuilder();
        if (params.getText() != null) {
            text.append(params.getText());
        }
        if (mUrl != null) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(mUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (mTitle != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
