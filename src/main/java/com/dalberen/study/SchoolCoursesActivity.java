/*
 * Shows a school's courses split into category tabs, with one SchoolCourseFragment for each page.
 * The list of pages starts with a single local entry for all categories. The categories fetched
 * for the school, taken from the "school" Parcelable extra, are then appended, and the pager and
 * the tab strip are told to redraw. Each page's fragment is given the school and its category id
 * when it is created.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.astuetz.PagerSlidingTabStrip;
import com.dalberen.study.model.CategoryData;
import com.dalberen.study.model.School;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCoursesActivity extends BaseActivity {
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    PagerSlidingTabStrip tabs;
    School mSchool;
    /**
     * The first entry is always defaultData, so the pager has one page even before the categories
     * arrive, or if the request fails.
     */
    List<CategoryData> mCategoryDataList = new ArrayList<>();
    CategoryData defaultData = new CategoryData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_courses);
        // Only a name is set, so this tab's category id is whatever the CategoryData no-argument
        // constructor leaves, and that id is what the fragment sends.
        defaultData.name = "全部";
        mCategoryDataList.add(defaultData);
        // mSchool must be read before the category request and the title below, since both use it.
        mSchool = getIntent().getParcelableExtra("school");

        // Create the adapter that will return a fragment for each category.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is attached while the list still has one entry; it grows when the category
        // response arrives.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        final ImageButton dismiss_button = (ImageButton) findViewById(R.id.dismiss_button);
        dismiss_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        requestCategoryData();
        final TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(mSchool.getName());
    }

    /**
     * The list is never cleared here, so each successful call appends the categories after the
     * entries already present.
     */
    protected void requestCategoryData() {
        try {
            JSONObject params = new JSONObject();
            params.put("school_id", mSchool.getId());

            request(Request.Method.GET, "/category/findCategoryBySchoolId", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {

                    JSONArray dataArray = response.optJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject categoryJson = dataArray.optJSONObject(i);
                        if (categoryJson == null) continue;
                        CategoryData category = new CategoryData(categoryJson);
                        mCategoryDataList.add(category);
                    }
                    // Both notifications are needed: the pager updates its page count, and the tab
                    // strip rebuilds its tabs from the new titles.
                    mSectionsPagerAdapter.notifyDataSetChanged();
                    tabs.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(SchoolCoursesActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            SchoolCourseFragment schoolCourseFragment = new SchoolCourseFragment();
            // The category id is read only when a fragment is first created for this position;
            // FragmentPagerAdapter reuses a fragment it already holds for a position instead of
            // calling getItem again.
            final String categoryID = mCategoryDataList.get(position).id;
            schoolCourseFragment.setupWithData(mSchool,categoryID);
            return schoolCourseFragment;
        }

        @Override
        public int getCount() {
            // The count is 1 until categories arrive, then 1 plus the number of fetched
            // categories.
            return mCategoryDataList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCategoryDataList.get(position).name;
        }
    }

    @Override
    protected String activityName() {
        return "校区课程表";
    }
}
