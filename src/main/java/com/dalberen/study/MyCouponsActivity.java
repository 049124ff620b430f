/*
 * Sets a SectionsPagerAdapter with two MyCouponListFragment pages on a ViewPager and binds a
 * PagerSlidingTabStrip to it for the tab titles. A fragment's mode is always its position + 1.
 * getItem sets the mode on newly created fragments, and onAttachFragment sets it again on restored
 * ones by reading the position from the end of the fragment tag.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

/**
 * Host for MyCouponListFragment: tab 0 lists usable coupons (mode 1), tab 1 expired ones (mode 2).
 */
public class MyCouponsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before tabs.setViewPager, because the strip reads its tab titles from
        // the pager's adapter.
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fragments the system re-creates (e.g. after a configuration change) lose their mode; they
     * are attached here before their onActivityCreated. FragmentPagerAdapter tags them
     * "android:switcher:<pager id>:<position>".
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only tagged MyCouponListFragments are changed; any other fragment passes through
        // untouched.
        if (fragment instanceof MyCouponListFragment && fragment.getTag() != null) {
            String tag = fragment.getTag();
            // Example: the tag "android:switcher:2131:1" gives position 1, so the fragment gets
            // mode 2. A tag whose last segment is not a number would make parseInt throw.
            int position = Integer.parseInt(tag.substring(tag.lastIndexOf(':') + 1));
            ((MyCouponListFragment) fragment).setMode(position + 1);
        }
    }

    @Override
    protected String activityName() {
        return "我的优惠券";
    }

    /**
     * Has a fixed two pages. FragmentPagerAdapter calls getItem only when the FragmentManager
     * holds no fragment for that position yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is mode 1 (usable), position 1 is mode 2 (expired).
            MyCouponListFragment fragment = new MyCouponListFragment();
            fragment.setMode(position + 1);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the expired title.
            return position == 0 ? "可用" : "已过期";
        }
    }
}
