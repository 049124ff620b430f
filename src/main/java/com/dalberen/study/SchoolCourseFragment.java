/*
 * Lists one school's courses within one category, loaded in pages by offset, inside a page hosted
 * by a BaseActivity. The host calls setupWithData before the fragment is attached, and
 * onSaveInstanceState keeps those values for when the system recreates the fragment.
 * onActivityCreated restores them, takes the host's request helper and page size, and asks for the
 * first page; scrolling to the end appends further pages. The adapter picks one of two row layouts
 * by the featured flag and opens CourseDetailActivity when a row is clicked.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.model.Course;
import com.dalberen.study.model.School;
import com.dalberen.study.viewholder.CourseItemViewholder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment containing a simple view.
 */
public class SchoolCourseFragment extends Fragment {

    /**
     * This list has only a load-more indicator, so a refresh request never needs a completion
     * call.
     */
    private LoadMoreListView listView;
    private ItemAdapter mAdapter;
    private List<Course> mData = new ArrayList<>();
    private String mCategoryDataID;
    private School mSchool;
    /**
     * This field is set in onActivityCreated, and requestData must not run before then because it
     * uses it for both the page size and the request.
     */
    private BaseActivity baseActivity;

    public SchoolCourseFragment() {
    }

    /**
     * Must be called before the fragment reaches onActivityCreated, because the first request
     * there reads mSchool.
     */
    public void setupWithData(School school,String categoryDataID) {
       this.mSchool= school;
        mCategoryDataID = categoryDataID;
    }

    /**
     * A fragment that the system re-creates (rotation, restore) is built with the empty
     * constructor, so setupWithData's values are kept here and read back in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("school", mSchool);
        outState.putString("categoryID", mCategoryDataID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_course, container, false);
        listView = (LoadMoreListView) rootView.findViewById(R.id.notification_list);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is non-null only when the fragment is being recreated, and then the
        // saved values replace whatever setupWithData set.
        if (savedInstanceState != null) {
            mSchool = savedInstanceState.getParcelable("school");
            mCategoryDataID = savedInstanceState.getString("categoryID");
        }
        // The host activity must extend BaseActivity, or this cast throws a ClassCastException.
        baseActivity = (BaseActivity) getActivity();

        // The adapter receives this same mData object, so rows added by requestData appear once
        // notifyDataSetChanged is called.
        mAdapter = new ItemAdapter(getActivity(), mData);

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        // An item click only logs; opening a course is handled by the click listener that getView
        // sets on each row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d("PullToRefresh", "Watch");
            }
        });
        listView.setAdapter(mAdapter);

        requestData(true);
    }

    /**
     * A refresh starts at offset 0 and replaces the list; load-more starts at the current row
     * count and appends. For example, 30 loaded courses make the next request use start 30.
     */
    protected void requestData(final boolean isRefresh) {

        try {
            JSONObject params = new JSONObject();
            if (isRefresh) {
                params.put("start", 0);
            } else {
                params.put("start", mData.size());
            }
            params.put("limit", baseActivity.mPageSize);
            params.put("school_id", mSchool.getId());
            params.put("categoryId", mCategoryDataID);

            baseActivity.request(Request.Method.GET, "/category/findCoursesById", params, new BaseActivity.NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Clearing only when the response arrives keeps the old rows visible if the
                    // refresh fails.
                    if (isRefresh) {
                        mData.clear();
                    }

                    JSONArray dataArray = response.optJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject courseJson = dataArray.optJSONObject(i);
                        if (courseJson == null) continue;
                        Course course = new Course(courseJson);
                        mData.add(course);
                    }

                    mAdapter.notifyDataSetChanged();
                    if (!isRefresh) {
                        // Comment out if using PullAndLoadListView
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    if (!isRefresh) {
                        // Comment out if using PullAndLoadListView
                        listView.onLoadMoreComplete();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is given the fragment's mData as list, but the view-type and getView methods
     * read mData directly, and both names refer to the same object.
     */
    private class ItemAdapter extends BaseAdapter {
        List<Course> list;

        Context mContext;

        public ItemAdapter(Context context, List list) {
            this.list = list;
            mContext = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Featured and regular courses use different layouts, so recycled views must match
        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle featured and regular rows separately, so
            // each kind of row gets back a view of its own layout.
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            // A flag of "1" gives type 0, the featured layout; any other value, including null,
            // gives type 1.
            return "1".equals(mData.get(i).getIsFeatured()) ? 0 : 1;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Because recycled views are handed back only within the same view type, the layout
            // chosen here at inflation still matches the item when the view is reused.
            if (view == null) {
                if ("1".equals(mData.get(i).getIsFeatured())) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.list_item_school_coures, viewGroup, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.list_item_school_coures_, viewGroup, false);
                }
            }
            CourseItemViewholder.setupWithData(view, mData.get(i), mContext);
            // A new listener is set at each bind and captures the final position i, so a click
            // opens the course that was bound to this row most recently.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    // Course must stay Parcelable for this extra to compile.
                    intent.putExtra("course", mData.get(i));
                    // The school is passed along with the course so the detail screen knows which
                    // school the course was opened from.
                    intent.putExtra("currentSchool",mSchool);
                    startActivity(intent);
                }
            });

            return view;
        }
    }
}
