/*
 * Shows the about page: one cell opens a semi-transparent overlay for confirming a call to
 * customer service, another opens the user agreement page, and the toolbar arrow closes the page.
 * The overlay is a single LinearLayout switched between VISIBLE and GONE, and confirming places
 * the call through call() before hiding it.
 */
package com.dalberen.study;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberen.study.view.RightDetailCell;

public class AboutUsActivity extends BaseActivity {
    private LinearLayout dialog_call_service;
    private TextView cancel_btn, confirm_btn;
    private RightDetailCell call_service_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        dialog_call_service = (LinearLayout) findViewById(R.id.dialog_call_service);
        // Alpha runs from 0 to 255, so 150 leaves the overlay background about 59% opaque, with
        // the page behind it still visible.
        dialog_call_service.getBackground().setAlpha(150);
        dialog_call_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the overlay dismisses it without calling.
                dialog_call_service.setVisibility(View.GONE);
            }
        });

        call_service_btn = (RightDetailCell) findViewById(R.id.call_service_btn);
        call_service_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_call_service.setVisibility(View.VISIBLE);
            }
        });

        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is started before the overlay is hidden, so the overlay is already gone
                // when the user comes back to this page.
                call();
                dialog_call_service.setVisibility(View.GONE);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });

        RightDetailCell user_agreement_btn = (RightDetailCell) findViewById(R.id.user_agreement_btn);
        user_agreement_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutUsActivity.this, UserAgreementActivity.class));
            }
        });
    }

    public void call(){
        Intent intent=new Intent();
        // ACTION_CALL asks the system to place the call directly rather than open the dialer with
        // the number filled in.
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:400-000-0000");
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected String activityName() {
        return "关于我们";
    }
}
