/*
 * Sets up a ViewPager of TutorialFragment pages whose count is PAGE_COUNT. A page-change listener
 * shows the enter button only while the last page is selected. goHome writes isFirstIn=false into
 * the preferences file named by SplashActivity, starts MainActivity and finishes, so pressing back
 * does not return to the guide.
 */
package com.dalberen.study;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

/**
 * First-run guide: four TutorialFragment pages. The button on the last page clears the first-run
 * flag that SplashActivity reads, opens MainActivity and finishes.
 */
public class GuideActivity extends BaseActivity {

    /**
     * Shared by getCount and the last-page test; with 4 pages, the button appears at position 3.
     */
    private static final int PAGE_COUNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        final Button enter_btn = (Button) findViewById(R.id.guide_enter_btn);
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // position runs from 0 to PAGE_COUNT - 1.
                return TutorialFragment.create(position);
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager does not call onPageSelected for the first page it shows, so the
                // button's visibility at position 0 comes from the layout.
                enter_btn.setVisibility(position == PAGE_COUNT - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void goHome() {
        SharedPreferences.Editor editor = getSharedPreferences(SplashActivity.SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
        editor.putBoolean("isFirstIn", false);
        // commit() writes synchronously, so the flag is stored before MainActivity is started.
        editor.commit();
        startActivity(new Intent(GuideActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected String activityName() {
        return "引导页";
    }
}
