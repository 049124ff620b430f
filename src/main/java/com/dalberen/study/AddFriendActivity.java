/*
 * Shows the add-friend page: the search control shows a semi-transparent overlay and at once opens
 * the friend verification page. Tapping the overlay hides it again, and the toolbar arrow closes
 * the page.
 */
package com.dalberen.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

public class AddFriendActivity extends BaseActivity {
    private LinearLayout dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendActivity.this.finish();
            }
        });

        dialog = (LinearLayout) findViewById(R.id.dialog);
        // Alpha 150 of 255 keeps the overlay roughly 59% opaque.
        dialog.getBackground().setAlpha(150);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.search_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is made visible before the new page starts, so it is still showing
                // on return until the user taps it.
                dialog.setVisibility(View.VISIBLE);
                startActivity(new Intent(AddFriendActivity.this, FriendVerifyActivity.class));
            }
        });
    }

    @Override
    protected String activityName() {
        return "添加好友";
    }
}
