/*
 * Hosts a two-page ViewPager with a tab strip; its pages are CollectNoBoutiqueFragment and
 * CollectBoutiqueFragment, each given a mode string. It also sets up two semi-transparent
 * overlays, one per page. Their containers and remove buttons are published through public static
 * fields, so code outside this activity can show them and hook the buttons. onDestroy clears those
 * fields.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

public class MyFavActivity extends BaseActivity {
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * These are static, so they hold the views of the most recently created instance of this
     * activity until it is destroyed.
     */
    public static TextView remove_item_btn;
    public static TextView remove_item_btn_no_boutique;
    public static LinearLayout dialog_remove_item;
    public static LinearLayout dialog_remove_item_no_boutique;
    TextView dialog_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav);

        // Overlay backgrounds get alpha 150 out of 255, so they are partly see-through, and
        // tapping anywhere on an overlay hides it.
        dialog_remove_item = (LinearLayout) findViewById(R.id.dialog_remove_item);
        dialog_remove_item.getBackground().setAlpha(150);
        dialog_remove_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_remove_item.setVisibility(View.GONE);
            }
        });

        // dialog_title is reused for both overlays; after onCreate it points at the second
        // overlay's title.
        dialog_title =(TextView) findViewById(R.id.dialog_title);
        dialog_title.setText("我的收藏");
        remove_item_btn = (TextView) findViewById(R.id.remove_item_btn);
        remove_item_btn.setText("取消收藏");

        // The second overlay's views use the same ids as the first with a trailing underscore.
        dialog_remove_item_no_boutique = (LinearLayout) findViewById(R.id.dialog_remove_item_);
        dialog_remove_item_no_boutique.getBackground().setAlpha(150);
        dialog_remove_item_no_boutique.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_remove_item_no_boutique.setVisibility(View.GONE);
            }
        });

        dialog_title =(TextView) findViewById(R.id.dialog_title_);
        dialog_title.setText("我的收藏");
        remove_item_btn_no_boutique = (TextView) findViewById(R.id.remove_item_btn_);
        remove_item_btn_no_boutique.setText("取消收藏");

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static fields stops them from holding this activity's views after it is
        // destroyed.
        remove_item_btn = null;
        remove_item_btn_no_boutique = null;
        dialog_remove_item = null;
        dialog_remove_item_no_boutique = null;
    }

    @Override
    protected String activityName() {
        return "我的收藏";

    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 and 1 each get a new fragment whose mode field is set to "1" or "2" before
         * it is returned. Any other position returns null, but getCount limits the pager to 0 and
         * 1.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            android.support.v4.app.Fragment fragment = null;
            if (position == 0) {
                fragment = new CollectNoBoutiqueFragment();
                ((CollectNoBoutiqueFragment) fragment).mode="1";
            } else if (1 == position){
                fragment = new CollectBoutiqueFragment();
                ((CollectBoutiqueFragment) fragment).mode="2";
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Tab titles follow the same order as getItem; any other position gets an empty string.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = "课程";
                    break;
                case 1:
                    title = "精品课";
                    break;
            }
            return title;
        }
    }


}
