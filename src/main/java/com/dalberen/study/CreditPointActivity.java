/*
 * Shows the logged-in user's credit: the toolbar back icon closes the screen, a WebView with
 * JavaScript loads a fixed remote page, and a TextView shows Util.loginUser's credit.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalberen.study.util.Util;

public class CreditPointActivity extends BaseActivity {

    WebView webView;
    @Override
    protected String activityName() {
        return "当前学分";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_point);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://api.study.example/credit.html");
        // Returning false lets this WebView load each clicked link itself rather than hand it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        TextView user_credit_point = (TextView) findViewById(R.id.user_credit_point);
        // Util.loginUser must already be set before this screen opens.
        user_credit_point.setText(Util.loginUser.getCredit());
    }
}
