/*
 * Generic page viewer that takes the "title" extra for the toolbar and the "url" extra for the
 * WebView. The navigation button finishes the activity.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the extra "url" with the extra "title" in the toolbar.
 */
public class CommonWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getStringExtra returns null when the "title" extra is absent.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra nothing is loaded, so the WebView stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected String activityName() {
        return "网页";
    }
}
