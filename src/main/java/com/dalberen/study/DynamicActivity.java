package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Screen for the friends' news. It only wires the toolbar back button, which closes the screen.
 */
public class DynamicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String activityName() {
        return "动态";
    }
}
