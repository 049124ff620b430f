/*
 * Lists the schools passed in through the intent, with the current school pinned first, and lets
 * the user call a school. onCreate builds mData from the course, coupon and currentSchool extras,
 * then sets up the list whose ItemAdapter renders each school through SchoolViewholder. A row's
 * call button loads that school's phones into tel_data and shows an overlay whose TelAdapter list
 * calls the tapped number. The overlay therefore shows the phones of the last school whose call
 * button was tapped.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.study.model.Coupon;
import com.dalberen.study.model.Course;
import com.dalberen.study.model.School;
import com.dalberen.study.viewholder.SchoolViewholder;

import java.util.ArrayList;
import java.util.List;

public class OtherSchoolActivity extends BaseActivity {

    /**
     * Schools shown in the list; it starts empty and stays empty if the intent carries none of the
     * three extras.
     */
    List<School> mData = new ArrayList<School>();
    School mCurrentSchool;
    private ListView lv_tel;
    /**
     * Phones of the school whose call button was last tapped; replaced, not merged, on each tap.
     */
    List<String> tel_data = new ArrayList<>();
    private TelAdapter telAdapter = new TelAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_school);

        lv_tel = (ListView) findViewById(R.id.tell_list);
        lv_tel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // Tapping a number starts a call with a tel: URI built from the chosen string.
                intent.setData(Uri.parse("tel:"+tel_data.get(position)));
                startActivity(intent);
            }
        });
        lv_tel.setAdapter(telAdapter);

        findViewById(R.id.dialog_below).setVisibility(View.GONE);
        dialog_call_service = (LinearLayout) findViewById(R.id.dialog_call_service);
        // Partly see-through backdrop; tapping it closes the call overlay.
        dialog_call_service.getBackground().setAlpha(150);
        dialog_call_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_call_service.setVisibility(View.GONE);
            }
        });

        // The extras are applied in order: the course's schools, then the coupon's schools
        // replacing them, then the current school put first in whichever list remains.
        Course course = getIntent().getParcelableExtra("course");
        if (course != null) {
            mData = course.getSchoolList();
            telAdapter.notifyDataSetChanged();
        }
        Coupon coupon = getIntent().getParcelableExtra("coupon");
        if (coupon != null) {
            mData = coupon.getSchoollist();
        }

        mCurrentSchool = getIntent().getParcelableExtra("currentSchool");
        if (mCurrentSchool != null) {
            // The current school becomes row 0. Listed entries with its id are skipped so it is
            // not shown twice, and so are its other campuses that are already listed.
            for (int i = mData.size() - 1; i >= 0; i--) {
                if (mCurrentSchool.getId().equals(mData.get(i).getId())) {
                    mData.remove(i);
                }
            }
            mData.add(0, mCurrentSchool);
            // Example: with mData [B] and current school A whose campuses are B and C, the result
            // is [A, B, C], since B is already listed.
            for (int i = 0; i < mCurrentSchool.getSchoollist().size(); i++) {
                School s = mCurrentSchool.getSchoollist().get(i);
                boolean listed = false;
                // Checks the whole list, including campuses appended in earlier passes, so a
                // campus repeated in the source list is added once.
                for (School t : mData) listed = listed || t.getId().equals(s.getId());
                if (!listed) {
                    mData.add(s);
                }
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Log.d("Toolbar", "setOnMenuItemClickListener");
                return false;
            }
        });


        // Item clicks on school rows do nothing; calling goes through each row's call button
        // instead.
        listView = (ListView) findViewById(R.id.notification_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long l) {
            }
        });
        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    ListView listView;
    ItemAdapter mAdapter;
    LinearLayout dialog_call_service;

    /**
     * Adapter for the call overlay's phone list; it reads the tel_data field on each call, so a
     * notify after tel_data is reassigned shows the new school's numbers.
     */
    public class TelAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return tel_data.size();
        }

        @Override
        public Object getItem(int i) {
            return tel_data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(OtherSchoolActivity.this).inflate(R.layout.item_tel_list,null);
            TextView tv = (TextView) v.findViewById(R.id.tv_tel);
            tv.setText(tel_data.get(i));
            return v;
        }
    }

    private class ItemAdapter extends BaseAdapter {

        Context mContext;

        public ItemAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new row for each position and binds its call button to the school at that
         * position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            School school = mData.get(position);
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_school_info, viewGroup, false);

            ImageButton call = (ImageButton) v.findViewById(R.id.call_school);
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reassigns tel_data rather than filling it, then notifies so the overlay list
                    // rereads it before becoming visible.
                    tel_data = mData.get(position).getPhones();
                    telAdapter.notifyDataSetChanged();
                    dialog_call_service.setVisibility(View.VISIBLE);
                }
            });

            SchoolViewholder.hasExpandBanner(v, 0, false);
            // Row 0 passes mCurrentSchool with 1 when a current school was given, and its own
            // school with 0 otherwise; every other row passes its school with -1.
            if (0 == position) {
                if (mData == null || mCurrentSchool == null) {
                    SchoolViewholder.setUpWithData(v, school, mContext, 0);
                } else {
                    SchoolViewholder.setUpWithData(v, mCurrentSchool, mContext, 1);
                }
            } else {
                SchoolViewholder.setUpWithData(v, school, mContext, -1);
            }
            return v;
        }
    }

    @Override
    protected String activityName() {
        return "开课校区";
    }
}
