/*
 * A confirmation screen shown after a sign-up is sent. Both the toolbar back arrow and the OK
 * button just close it, with no result set.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class SignupSucceedActivity  extends BaseActivity {
    @Override
    protected String activityName() {
        return "报名成功";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_succeed);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
