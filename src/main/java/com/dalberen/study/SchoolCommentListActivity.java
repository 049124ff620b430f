/*
 * Shows the comments for one school, the one named by the "schoolID" intent extra, as a list that
 * loads in pages. Pulling down refreshes the list and reaching the end loads more, and both paths
 * call requestData. That method sends an offset-and-limit request. Its callback either replaces or
 * extends mData, which the inner adapter reads directly, then ends whichever list indicator the
 * request belongs to.
 */
package com.dalberen.study;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.dalberen.study.model.Comment;
import com.dalberen.study.viewholder.CommentViewholder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCommentListActivity extends BaseActivity {

    /**
     * This list has both a pull-to-refresh indicator and a load-more indicator, and each must be
     * ended with its own completion call once its request finishes.
     */
    PullAndLoadListView listView;
    /**
     * This is the only copy of the rows: the adapter reads this list directly, so every change
     * here must be followed by notifyDataSetChanged.
     */
    List<Comment> mData = new ArrayList<Comment>();
    ItemAdapter mAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_comment_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Menu clicks are only logged, and returning false reports them as not handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Log.d("Toolbar", "setOnMenuItemClickListener");
                return false;
            }
        });

        listView = (PullAndLoadListView) findViewById(R.id.list);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        mAdapter = new ItemAdapter(SchoolCommentListActivity.this);

        listView.setAdapter(mAdapter);
        // The first page loads here with no gesture, and because isRefresh is true, its callback
        // calls onRefreshComplete.
        requestData(true);
    }

    /**
     * A refresh asks for rows from offset 0 and replaces the list, while load-more uses the
     * current row count as the offset so the next page follows on. For example, with 40 comments
     * shown and a page size of 20, load-more sends start 40 and limit 20.
     */
    public void requestData(final boolean isRefresh) {
        try {
            JSONObject params = new JSONObject();
            if (isRefresh) {
                params.put("start", 0);
            } else {
                params.put("start", mData.size());
            }
            params.put("limit", mPageSize);
            params.put("school_id", getIntent().getStringExtra("schoolID"));

            request(Request.Method.GET, "/course/school_comment", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The list is cleared only when the response arrives, so old rows stay on
                    // screen while the refresh runs, and they remain if it fails.
                    if (isRefresh) {
                        mData.clear();
                    }
                    JSONArray dataArray = response.optJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject commentJson = dataArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped rather than turned into
                        // empty comments.
                        if (commentJson == null) continue;
                        Comment comment = new Comment(commentJson);
                        mData.add(comment);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (isRefresh) {
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // On failure the server message is shown and no rows change, but the matching
                    // indicator is still ended so the list does not stay in its loading state.
                    Toast.makeText(SchoolCommentListActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (isRefresh) {
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The adapter keeps no list of its own, so getCount, getItem and getView always read the
     * activity's current mData.
     */
    private class ItemAdapter extends BaseAdapter {
        Context mContext;

        public ItemAdapter(Context context) {
            mContext = context;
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
            // The row position is used as the id, so ids do not stay stable when the list is
            // refreshed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // There is one row layout, so any recycled view can be reused, and a view is inflated
            // only when none is passed in.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_fcourse_detail_comment, viewGroup, false);
            }

            Comment comment = mData.get(i);
            // Every call binds the row again, so a recycled view shows the comment at its new
            // position rather than its old content.
            CommentViewholder.setUpWithData(view, comment, SchoolCommentListActivity.this, true);

            return view;
        }
    }

    @Override
    protected String activityName() {
        return "校区评论列表";
    }
}
