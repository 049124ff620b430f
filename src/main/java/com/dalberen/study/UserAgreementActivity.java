/*
 * Shows the user agreement as an HTML page bundled in the app's assets, inside a `WebView`, with a
 * toolbar back arrow that closes the screen.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

public class UserAgreementActivity extends BaseActivity {
    WebView webview_agreement;
    @Override
    protected String activityName() {
        return "用户协议";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview_agreement = (WebView)findViewById(R.id.webview_agreement);
        webview_agreement.loadUrl("file:///android_asset/agreement.html");
    }
}
