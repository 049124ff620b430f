/*
 * Shows the mobile number bound to the logged-in user and opens ModificationTelActivity to change
 * it. The number is read from Util.loginUser on each resume, so it reflects any change made there.
 */
package com.dalberen.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalberen.study.util.Util;

public class LookTelActivity extends BaseActivity {
    private Button look_tel_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_tel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookTelActivity.this.finish();
            }
        });
        look_tel_btn = (Button) findViewById(R.id.look_tel_btn);
        look_tel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack; onResume shows the number again on return.
                LookTelActivity.this.startActivity(new Intent(LookTelActivity.this, ModificationTelActivity.class));
            }
        });
    }
    /**
     * The number is read here instead of in onCreate, so it updates on every return to this
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TextView textView = (TextView) findViewById(R.id.mobile_tv);
        // Needs Util.loginUser to be non-null. Otherwise getTel throws a NullPointerException.
        textView.setText("已绑定手机号 : " + Util.loginUser.getTel());
    }
    @Override
    protected String activityName() {
        // Supplies BaseActivity with this screen's name.
        return "已绑定手机";
    }

}
