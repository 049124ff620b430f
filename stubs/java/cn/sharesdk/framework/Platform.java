// Stand-in for the ShareSDK social library's Platform: a local sign-in that authorizes at once with
// an account per platform (stable id, name and token kept in the app's preferences).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;

    // The action code the callbacks get for showUser.
    private static final int ACTION_USER_INFOR = 8;

    private final Context mContext;
    private final String mName;
    private PlatformActionListener mListener;

    protected Platform(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isValid() {
        return getDb().getUserId() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * There is no client app to hand the sign-in to, so the setting changes nothing.
     */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Creates the local account for this platform if it does not exist yet and reports it to the
     * listener on the main thread.
     */
    public void showUser(String account) {
        SharedPreferences sp = prefs();
        if (!sp.contains(mName + ".id")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            sp.edit()
                    .putString(mName + ".id", id)
                    .putString(mName + ".name", mName + "用户" + id.substring(0, 6))
                    .putString(mName + ".token", UUID.randomUUID().toString().replace("-", ""))
                    .commit();
        }
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> user = new HashMap<String, Object>();
                user.put("id", getDb().getUserId());
                user.put("nickname", getDb().getUserName());
                listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
            }
        });
    }

    public Db getDb() {
        return new Db();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in account of this platform. The id, name and token are null before showUser.
     */
    public class Db {

        public String getUserId() {
            return prefs().getString(mName + ".id", null);
        }

        public String getUserName() {
            return prefs().getString(mName + ".name", null);
        }

        public String getUserIcon() {
            return "";
        }

        public String getToken() {
            return prefs().getString(mName + ".token", null);
        }
    }

    public static class ShareParams {

        private int mShareType;
        private String mText;

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }
}
