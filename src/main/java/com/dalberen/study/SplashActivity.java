/*
 * Shows a splash layout, starts `ShareSDK`, then after a fixed 1.5-second delay opens either the
 * guide or the main screen. The choice depends on the "isFirstIn" flag in the "first_pref"
 * preferences, which counts as true when absent. A `Handler` message carries the chosen target,
 * and the splash closes itself once the next screen starts.
 */
package com.dalberen.study;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.ShareSDK;

public class SplashActivity extends BaseActivity {

    private static final int SPLASH_DELAY_MILLIS = 1500;

    /**
     * Message codes `init` posts to `mHandler` to tell it which screen to open when the delay
     * ends.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;


    //引导界面的标识值
    public static final String SHAREDPREFERENCES_NAME = "first_pref";
    //是否是第一次进来引导界面呢？
    boolean isFirstIn = true;


    @Override
    protected String activityName() {
        return "Splash";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ShareSDK.initSDK(this);
        init();
    }


    private void init() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        //如果为true，表示第一次运行应用，则进入引导界面
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        if(!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        }else{
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }

    /**
     * Runs on the main thread's looper and receives the delayed message from `init`, sending each
     * known code to its navigation method.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the delay ends the screen; the pending message must not open another one.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void goHome() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

        // Finishing after the start keeps the splash out of the back stack, so Back from the next
        // screen does not return here.
        startActivity(intent);
        finish();
    }

    private void goGuide() {
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }
}
