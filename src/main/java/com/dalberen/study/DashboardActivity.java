/*
 * Routes clicks from ten dashboard rows through one shared listener into openRow, which picks a
 * target by view id. The settings branch runs before the login check. Every other row tests the
 * static Util.loginUser and, only when it is set, builds an intent for its own screen. Adding a
 * row means listing its id in rows and adding a matching branch in openRow.
 */
package com.dalberen.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalberen.study.util.Util;

/**
 * The personal hub. Each row opens one of the personal screens; rows that need an account open
 * LoginActivity while nobody is logged in.
 */
public class DashboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One listener serves every row; the clicked view's id is the only input openRow needs.
        View.OnClickListener rowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRow(v.getId());
            }
        };
        // Each id here should also have a branch in openRow. An id without a branch leaves the
        // intent null, so clicking that row does nothing.
        int[] rows = {R.id.dashboard_home_btn, R.id.dashboard_info_btn, R.id.dashboard_fav_btn,
                R.id.dashboard_footprint_btn, R.id.dashboard_applications_btn, R.id.dashboard_evaluate_btn,
                R.id.dashboard_notifications_btn, R.id.dashboard_attention_btn, R.id.dashboard_coupons_btn,
                R.id.dashboard_setting_btn};
        for (int row : rows) {
            findViewById(row).setOnClickListener(rowListener);
        }
    }

    private void openRow(int id) {
        // Settings is checked before the login test, so it opens even when nobody is logged in.
        if (id == R.id.dashboard_setting_btn) {
            startActivity(new Intent(this, SettingActivity.class));
            return;
        }
        // Util.loginUser is static state shared across the app. When it is null, every remaining
        // row opens LoginActivity instead of its own screen.
        if (Util.loginUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Intent intent = null;
        if (id == R.id.dashboard_home_btn) {
            intent = new Intent(this, UserHomePagerActivity.class);
            // The "type" extra is put as the String "1", not as an int.
            intent.putExtra("type", "1");
        } else if (id == R.id.dashboard_info_btn) {
            intent = new Intent(this, PersonalInfoActivity.class);
        } else if (id == R.id.dashboard_fav_btn) {
            intent = new Intent(this, MyFavActivity.class);
        } else if (id == R.id.dashboard_footprint_btn) {
            intent = new Intent(this, MyFootprintActivity.class);
        } else if (id == R.id.dashboard_applications_btn) {
            intent = new Intent(this, MyApplicationsActivity.class);
        } else if (id == R.id.dashboard_evaluate_btn) {
            intent = new Intent(this, MyEvaluateActivity.class);
        } else if (id == R.id.dashboard_notifications_btn) {
            intent = new Intent(this, MyNotificationsActivity.class);
        } else if (id == R.id.dashboard_attention_btn) {
            intent = new Intent(this, MyAttentionActivity.class);
        } else if (id == R.id.dashboard_coupons_btn) {
            intent = new Intent(this, MyCouponsActivity.class);
        }
        // This guard covers an id that matched no branch.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected String activityName() {
        return "个人中心";
    }
}
