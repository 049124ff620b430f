/*
 * Shows one Campaign taken from the intent extra "campaign". The banner is loaded with Picasso
 * only when a cover URL is present. The title goes into a TextView, and the campaign's page is
 * loaded into a WebView. The toolbar's navigation button finishes the activity.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.study.model.Campaign;
import com.squareup.picasso.Picasso;

/**
 * Shows the extra "campaign": its banner, title and page (its url).
 */
public class CampaignDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Precondition: the launching intent carries a Campaign parcelable under "campaign",
        // because the lines below read it with no null check.
        Campaign campaign = getIntent().getParcelableExtra("campaign");

        ImageView campaign_banner = (ImageView) findViewById(R.id.campaign_banner);
        // When the cover URL is null or empty, Picasso is never called, so the banner keeps
        // whatever image the layout gives it.
        if (campaign.getCover_url() != null && campaign.getCover_url().length() > 0) {
            Picasso.with(this).load(campaign.getCover_url()).placeholder(R.mipmap.placeholder_campaign).into(campaign_banner);
        }
        ((TextView) findViewById(R.id.campaign_title)).setText(campaign.getTitle());

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(campaign.getUrl());
    }

    @Override
    protected String activityName() {
        return "活动详情";
    }
}
