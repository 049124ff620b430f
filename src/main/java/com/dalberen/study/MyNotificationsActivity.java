/*
 * Shows the user's notifications in a pull-to-refresh, load-more list fed by paged GET requests,
 * and lets the user open one, delete one or clear them all. onCreate wires two overlay dialogs,
 * the toolbar and the list, then calls requestData(true) for the first page. requestData fills the
 * shared mData list, which ItemAdapter and both click handlers read directly, with list positions
 * offset by one for the refresh header. Both delete paths send their request and, on success,
 * reload from the first page. The remove dialog needs remove_id to have been set by a long-press
 * first.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.dalberen.study.model.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationsActivity extends BaseActivity {
    PullAndLoadListView listView;
    ItemAdapter mAdapter;
    /**
     * Notifications in list order; a refresh replaces the contents, a load-more appends to them,
     * and the adapter and the click handlers index into this same list.
     */
    private List<Notification> mData = new ArrayList<Notification>();
    LinearLayout dialog_empty;
    LinearLayout dialog_remove_item;
    TextView confirm_btn;
    TextView empty_btn;
    TextView dialog_empty_title;
    TextView dialog_title;
    TextView remove_item_btn;
    /**
     * Id of the notification last long-pressed. It is set before the remove dialog appears and is
     * read by deleteItem when the dialog's button is tapped.
     */
    private String remove_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notifications);
        // The listeners below read dialog_empty only when clicked, after onCreate has finished, so
        // it being assigned further down is enough.
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.GONE);
                deleteAll();
            }
        });
        dialog_empty_title = (TextView) findViewById(R.id.dialog_empty_title);
        dialog_empty_title.setText("确定清除所有通知吗？");
        empty_btn = (TextView) findViewById(R.id.empty_btn);
        empty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.VISIBLE);
            }
        });
        dialog_empty = (LinearLayout) findViewById(R.id.dialog);
        // Alpha 150 of 255 makes the overlay's backdrop partly see-through; tapping the backdrop
        // itself closes it without deleting anything.
        dialog_empty.getBackground().setAlpha(150);
        dialog_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.GONE);
            }
        });

        // Second overlay, shown by a long-press on a row, offering removal of that single
        // notification.
        dialog_remove_item = (LinearLayout) findViewById(R.id.dialog_remove_item);
        dialog_remove_item.getBackground().setAlpha(150);
        dialog_remove_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_remove_item.setVisibility(View.GONE);
            }
        });
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.setText("通知");
        remove_item_btn = (TextView) findViewById(R.id.remove_item_btn);
        remove_item_btn.setText("删除该条通知");
        remove_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden first; deleteItem then sends the remove_id stored by the
                // last long-press.
                dialog_remove_item.setVisibility(View.GONE);
                deleteItem();
            }
        });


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
                // Returning false reports the menu tap as not handled.
                Log.d("Toolbar", "setOnMenuItemClickListener");
                return false;
            }
        });

        listView = (PullAndLoadListView) findViewById(R.id.notification_list);
        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int location, long l) {
                // the pull-to-refresh header and the load-more footer are not notifications
                if (location < 1 || location > mData.size()) {
                    return false;
                }
                dialog_remove_item.setVisibility(View.VISIBLE);
                // location - 1 undoes the header offset: with three notifications, positions 1 to
                // 3 map to indexes 0 to 2, and position 4, the footer, was rejected above.
                remove_id = mData.get(location - 1).getId();
                System.out.println("-----------------------" + location);
                // Returning true consumes the long-press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long l) {
                // the pull-to-refresh header occupies list position 0
                int index = location - 1;
                if (index < 0 || index >= mData.size()) {
                    return;
                }
                // Only notifications whose url has more than one character open in the web view,
                // which receives the url and the title as extras.
                if (mData.get(index).getUrl().length() > 1) {
                    Intent intent = new Intent(MyNotificationsActivity.this, CommonWebViewActivity.class);
                    intent.putExtra("url", mData.get(index).getUrl());
                    intent.putExtra("title", mData.get(index).getTitle());
                    startActivity(intent);
                }
            }
        });
        //设置下拉刷新监听
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from offset 0 and replaces the list.
                requestData(true);
            }
        });
        //设置加载更多监听
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        // The first load runs as a refresh, so it finishes through onRefreshComplete like a pull
        // does.
        requestData(true);
    }

    /**
     * Asks the server to delete the notification whose id remove_id holds, then on success reloads
     * the first page; on failure only a toast appears and the list stays as it was.
     */
    public void deleteItem() {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("id", remove_id);
            request(Request.Method.GET, "/notice/delNotice", requestParams, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The refetch clears and refills mData asynchronously; this immediate notify
                    // only redraws the current contents.
                    requestData(true);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    Toast.makeText(MyNotificationsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every notification on the server with no parameters, then reloads the first page the
     * same way deleteItem does.
     */
    public void deleteAll() {
        request(Request.Method.GET, "/notice/cleanNotice", null, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                requestData(true);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.makeText(MyNotificationsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one page: a refresh asks for offset 0, a load-more for offset mData.size(), so with
     * 20 rows loaded the next request sends start 20, with the inherited mPageSize as limit.
     */
    protected void requestData(final boolean isRefresh) {
        try {
            JSONObject requestParams = new JSONObject();
            if (isRefresh) {
                requestParams.put("start", 0);
            } else {
                requestParams.put("start", mData.size());
            }
            requestParams.put("limit", mPageSize);

            request(Request.Method.GET, "/notice/noticeList", requestParams, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (isRefresh) {
                        // Cleared only on success, so a failed refresh keeps the old rows on
                        // screen.
                        mData.clear();
                    }

                    JSONArray data = jsonObject.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.optJSONObject(i);
                        // Array entries that are not JSON objects are skipped rather than added.
                        if (null != json) {
                            mData.add(new Notification(json));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Each request ends the indicator it started, on success here and on failure
                    // below, so the header or footer leaves its loading state either way.
                    if (isRefresh) {
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    Toast.makeText(MyNotificationsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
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

    @Override
    protected String activityName() {
        return "我的通知";
    }

    /**
     * Adapter over the activity's mData; getCount counts only notifications, and the header and
     * footer the list adds around them give the offset the click handlers undo.
     */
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

        @Override
        public View getView(int location, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_mynotification, viewGroup, false);
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(mData.get(location).getTitle());
            TextView content = (TextView) v.findViewById(R.id.content);
            content.setText(mData.get(location).getContent());
            TextView publishTime = (TextView) v.findViewById(R.id.date);
            publishTime.setText(mData.get(location).getTime());
            final ImageView imgView = (ImageView) v.findViewById(R.id.url_indicator);
            Notification notification = mData.get(location);
            // Same url-length test as the click handler, so the indicator appears exactly on rows
            // that open a page.
            if (notification.getUrl().length() > 1) {
                imgView.setVisibility(View.VISIBLE);
            } else {
                imgView.setVisibility(View.GONE);
            }
            return v;
        }
    }
}
