/*
 * Lists the comments returned by "/course/user_comment" in a list that supports both
 * pull-to-refresh and load-more. onCreate sets up the toolbar, the list's refresh and load-more
 * hooks and the adapter, then starts the first refresh. requestData asks for a page from 0 on
 * refresh or from the current size on load-more, rebuilds or extends mData on success, and closes
 * whichever indicator started the request. ItemAdapter reads mData directly and hands row binding
 * to CommentViewholder.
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
import android.widget.AdapterView;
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

public class MyEvaluateActivity extends BaseActivity {

    PullAndLoadListView listView;
    ItemAdapter mAdapter;
    List<Comment> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_evaluate);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returning false leaves menu clicks unhandled here, so other handling still receives
        // them; this listener only logs.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Log.d("Toolbar", "setOnMenuItemClickListener");
                return false;
            }
        });
        listView = (PullAndLoadListView)findViewById(R.id.notification_list);
        // Returning false does not consume the long press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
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
        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);

        requestData(true);
    }

    /**
     * A refresh asks from offset 0 and a load-more from mData.size(); with 30 comments loaded, the
     * next request sends start 30 with limit mPageSize from BaseActivity. mData is cleared only
     * when the refresh reply arrives.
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
            request(Request.Method.GET, "/course/user_comment", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (isRefresh) {
                        mData.clear();
                    }
                    JSONArray array = jsonObject.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            Comment comment = new Comment(object);
                            mData.add(comment);
                        }
                    }

                    mAdapter.notifyDataSetChanged();

                    // The placeholder is toggled both ways, so a later non-empty reply hides it
                    // again.
                    if (mData.size() == 0) {
                        findViewById(R.id.sorry_img).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.sorry_img).setVisibility(View.GONE);
                    }

                    // Only one indicator started the request, so only the matching one is closed,
                    // on success and on failure alike.
                    if (isRefresh) {
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(MyEvaluateActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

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
        public Object getItem(int position) {
            // getItem returns the comment and getItemId its position, so a listener that receives
            // the id gets the row index.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // The recycled row is reused when the list offers one, and a new row is inflated only
            // when convertView is null. Any field that setUpWithData leaves untouched keeps the
            // previous comment's value.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_fcourse_detail_comment, parent, false);
            }

            Comment comment = mData.get(position);
            CommentViewholder.setUpWithData(view, comment, MyEvaluateActivity.this, false);

            return view;
        }
    }

    /**
     * Supplies this screen's name to BaseActivity.
     */
    @Override
    protected String activityName() {
        return "我的评论";
    }
}
