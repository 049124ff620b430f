/*
 * Shows a pull-to-refresh, load-more list of campaigns fetched from the server in pages of
 * mPageSize. Refreshing and loading more both go through requestData(), which asks for a window of
 * items starting at 0 or at the current count. It then replaces or extends mData and ends
 * whichever spinner was running. ItemAdapter draws each row from mData, so mData is the one list
 * that requests fill and the adapter reads. Tapping a row opens the campaign detail page with that
 * campaign.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.dalberen.study.model.Campaign;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignListActivity extends BaseActivity {

    @Override
    protected String activityName() {
        return "活动列表";
    }

    private List<Campaign> mData = new ArrayList<>();

    ItemAdapter mAdapter;
    PullAndLoadListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CampaignListActivity.this.finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("Toolbar", "setOnMenuItemClickListener");
                return false;
            }
        });

        listView = (PullAndLoadListView) findViewById(R.id.campaign_list);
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of mData indexes because a row sits before the data
                // at position 0; that row and any position past the data are ignored.
                int index = position - 1;
                if (index < 0 || index >= mData.size()) {
                    return;
                }
                Campaign campaign = mData.get(index);
                Intent intent = new Intent(CampaignListActivity.this, CampaignDetailActivity.class);
                // Campaign is passed as an intent extra, so it must be Parcelable or Serializable.
                intent.putExtra("campaign", campaign);
                startActivity(intent);
            }
        });

        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);

        // The first page loads as soon as the page is built, without a pull gesture.
        requestData(true);
    }

    public void requestData(final boolean isNew) {
        try {
            JSONObject params = new JSONObject();
            if (isNew) {
                params.put("start", 0);
            } else {
                // Loading more starts at the current count, so with 12 items loaded the next
                // request asks for start 12, limit 12.
                params.put("start", mData.size());
            }
            params.put("limit", mPageSize);

            request(Request.Method.GET, "/campaign/findMenuList", params, new BaseActivity.NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (isNew) {
                        // Old items are cleared only once the refresh succeeds, so a failed
                        // refresh leaves the list as it was.
                        mData.clear();
                    }
                    JSONArray jsonArray = response.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped rather than stopping the
                        // loop.
                        if (jsonObject != null) {
                            Campaign campaign = new Campaign(jsonObject);
                            mData.add(campaign);
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                    // Each request ends only the spinner it started, whether it succeeds or fails.
                    if (isNew) {
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int error, String errorMessage) {
                    Toast.makeText(CampaignListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    if (isNew) {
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
            // The row count follows mData directly, so calling notifyDataSetChanged() after each
            // change to mData is what redraws the list.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View cel, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when the list offers no old one to
            // reuse.
            if (cel == null) {
                cel = LayoutInflater.from(mContext).inflate(R.layout.list_item_campaign, parent, false);
            }

            Campaign campaign = mData.get(position);
            ImageView banner = (ImageView) cel.findViewById(R.id.campaign_item_banner);

            // The banner is loaded only for a non-empty cover URL; Picasso shows the placeholder
            // until the image arrives.
            if (campaign.getCover_url() != null && campaign.getCover_url().length() > 0) {
                Picasso.with(mContext).load(campaign.getCover_url())
                        .placeholder(R.mipmap.placeholder_campaign)
                        .into(banner);
            }

            return cel;
        }
    }
}
