/*
 * Shows two pager tabs, MyFootprintSchoolFragment and MyFootprintCourseFragment, plus a clear-all
 * flow. The empty button opens a confirmation overlay; cancel or a tap on the overlay closes it,
 * and confirm closes it and calls deleteAll. Two more overlays for removing single items are
 * exposed through public static fields, so their containers and buttons can be reached from
 * outside this activity. After a successful deleteAll the pager gets a new adapter.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.astuetz.PagerSlidingTabStrip;

import org.json.JSONObject;

/**
 * 我的足迹
 */
public class MyFootprintActivity extends BaseActivity {
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    private TextView empty_btn;//清空按钮
    /**
     * Confirmation overlay for clearing everything; unlike the per-item overlays below, it is an
     * instance field.
     */
    public LinearLayout dialog_empty;
    /**
     * Per-item overlays and their buttons are set in onCreate and can be reached through the class
     * from other code.
     */
    public static TextView remove_item_btn;
    public static LinearLayout dialog_remove_item;
    public static TextView remove_item_btn_school;
    public static LinearLayout dialog_remove_item_school;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_footprint);

        empty_btn = (TextView)findViewById(R.id.empty_btn);
        TextView confirm_btn = (TextView)findViewById(R.id.confirm_btn);

        // This listener is attached before dialog_empty is assigned below. That works because a
        // click can only arrive after onCreate has finished.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.GONE);
                deleteAll();
            }
        });

        dialog_empty = (LinearLayout)findViewById(R.id.dialog);
        // Alpha 150 out of 255 makes the overlay partly see-through; tapping the overlay itself
        // closes it without deleting anything.
        dialog_empty.getBackground().setAlpha(150);
        dialog_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.GONE);
            }
        });

        dialog_remove_item = (LinearLayout) findViewById(R.id.dialog_remove_item);
        dialog_remove_item.getBackground().setAlpha(150);
        dialog_remove_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_remove_item.setVisibility(View.GONE);
            }
        });

        remove_item_btn = (TextView) findViewById(R.id.remove_item_btn);

        dialog_remove_item_school = (LinearLayout) findViewById(R.id.dialog_remove_item_);
        dialog_remove_item_school.getBackground().setAlpha(150);
        dialog_remove_item_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_remove_item_school.setVisibility(View.GONE);
            }
        });

        remove_item_btn_school = (TextView) findViewById(R.id.remove_item_btn_);

        // This button only opens the confirmation overlay; the delete request is sent from the
        // confirm button.
        empty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.VISIBLE);
            }
        });
        TextView cancel_btn = (TextView)findViewById(R.id.cancel_btn);
        TextView confirm_ = (TextView)findViewById(R.id.confirm_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.GONE);
            }
        });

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

    /**
     * This sends a DELETE request to clear every footprint, with no parameters. Nothing changes
     * locally until the server reports success.
     */
    public void deleteAll(){
        try {
            this.request(Request.Method.DELETE,"/service/removetraces", null, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    jsonObject.optJSONArray("data");
                    // On success a new SectionsPagerAdapter is set on the pager, so the pager
                    // drops its current adapter and asks the new one for its pages. A failure only
                    // shows the server's message.
                    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(mSectionsPagerAdapter);

                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(MyFootprintActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // An exception raised while sending the request is only printed, and the user sees no
            // message.
            e.printStackTrace();
        }
    }

    @Override
    protected String activityName() {
        return "我的足迹";

    }
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            android.support.v4.app.Fragment fragment = null;
            // Page 0 gets a school fragment as constructed, and page 1 a course fragment with mode
            // "2". Any other position returns null, but getCount limits the pager to 0 and 1.
            if (position == 0) {
                fragment = new MyFootprintSchoolFragment();
            } else if (1 == position){
                fragment = new MyFootprintCourseFragment();
                ((MyFootprintCourseFragment) fragment).mode = "2";
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem; any other position gets an empty string.
            String title = "";
            switch (position) {
                case 0:
                    title = "校区";
                    break;
                case 1:
                    title = "课程";
                    break;
            }
            return title;
        }
    }


}
