/*
 * Lists the schools the user follows, fetched page by page from "/service/interest/list" into
 * mData, which ItemAdapter renders. A long press records the row position and shows an in-layout
 * overlay. The overlay's button sends a DELETE to "/service/interest/" plus the school id and,
 * when the reply's data.msg is "ok", reloads the list from the start. A tap opens
 * SchoolDetailActivity, and onResume refreshes the whole list each time the screen comes forward.
 * An empty result reveals the sorry_img view.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.model.School;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionActivity extends BaseActivity{
    LoadMoreListView listView;
    ItemAdapter mAdapter;

    /**
     * A view inside this layout used as the removal dialog; it is shown and hidden by changing its
     * visibility.
     */
    LinearLayout dialog_remove_item;
    TextView dialog_title;
    TextView dialog_remove_btn;


    /**
     * Row index written by the long-press handler and read by the remove button; it holds a
     * position, not an id, so it refers to whichever school sits at that index when the button is
     * pressed.
     */
    int remove_position;

    @Override
    protected String activityName(){
        return "我的关注";
    }

    private List<School> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);


        dialog_remove_item = (LinearLayout)findViewById(R.id.dialog_remove_item);
        // Drawable alpha runs from 0 to 255, so 150 makes the overlay background partly
        // transparent over the list.
        dialog_remove_item.getBackground().setAlpha(150);
        // Tapping the overlay itself dismisses it without removing anything.
        dialog_remove_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_remove_item.setVisibility(View.GONE);

            }
        });

        dialog_title = (TextView)findViewById(R.id.dialog_title);
        dialog_title.setText("我的关注");

        dialog_remove_btn = (TextView)findViewById(R.id.remove_item_btn);
        dialog_remove_btn.setText("取消关注");
        dialog_remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The school is looked up when the button is clicked, and the overlay is hidden
                // right after the request is issued, without waiting for the reply.
                School item = mData.get(remove_position);
                requestDeleteGuanzhu(item.getId());
                dialog_remove_item.setVisibility(View.GONE);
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
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("Toolbar", "setOnMenuItemClickListener");
                return false;
            }
        });


        listView = (LoadMoreListView)findViewById(R.id.notification_list);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dialog_remove_item.setVisibility(View.VISIBLE);
                remove_position = position;
                // Returning true consumes the long press, so the item click handler does not also
                // open the detail screen.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyAttentionActivity.this, SchoolDetailActivity.class);
                intent.putExtra("school", mData.get(position));
                startActivity(intent);
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
                // The appended rows are displayed by the notify in requestData's success callback;
                // this call only redraws what mData already holds.
                mAdapter.notifyDataSetChanged();
            }
        });

        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);

        // Initial load; onResume, which follows onCreate in the activity lifecycle, also calls
        // requestData(true).
        requestData(true);

    }

    /**
     * deleteId is appended to the path as is, and params stays empty. A refresh follows only when
     * data.msg equals "ok"; any other reply, or a missing data object, leaves mData unchanged and
     * just re-notifies the adapter.
     */
    public void requestDeleteGuanzhu(String deleteId){
        try {
            JSONObject params = new JSONObject();
            request(Request.Method.DELETE, "/service/interest/"+ deleteId, params, new NetworkListener() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    Toast.makeText(MyAttentionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    System.out.println("--------------"+errorMessage);
                }
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    if(data!=null) {
                        String msg = data.optString("msg", "");
                        if(msg.equals("ok")){
                            Toast.makeText(MyAttentionActivity.this, "删除成功！", Toast.LENGTH_LONG).show();

                            requestData(true);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same paging scheme as the applications list: refresh starts at 0 and clears on success,
     * load-more starts at mData.size(). Example: with 10 schools loaded, load-more sends start=10.
     */
    public void requestData(final boolean isRefresh){
        try {
            JSONObject params = new JSONObject();
            if (isRefresh) {
                params.put("start", 0);
            } else {
                params.put("start", mData.size());
            }
            params.put("limit", mPageSize);
            request(Request.Method.GET, "/service/interest/list", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (isRefresh){
                        mData.clear();
                    }
                    JSONArray dataArray = response.optJSONArray("data");
                    for(int i=0; i<dataArray.length(); ++i){
                        JSONObject object = dataArray.optJSONObject(i);
                        if (object != null){
                            School item = new School(object);
                            mData.add(item);
                        }
                    }
                    mAdapter.notifyDataSetChanged();


                    // The empty-state image is set after each successful response, e.g. shown once
                    // unfollowing the last school makes the refresh return no rows.
                    if (mData.size() == 0) {
                        findViewById(R.id.sorry_img).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.sorry_img).setVisibility(View.GONE);
                    }
                    // onLoadMoreComplete is called only for load-more requests; refreshes do not
                    // call it.
                    if (!isRefresh) {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    System.out.println("--------------"+errorMessage);
                    Toast.makeText(MyAttentionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    if (!isRefresh) {
                        listView.onLoadMoreComplete();
                    }
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, e.g. back from SchoolDetailActivity, and replaces
        // mData with the first page only, so pages loaded further down are dropped until the user
        // scrolls again.
        requestData(true);
        super.onResume();
    }

    public class ItemAdapter extends BaseAdapter{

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
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so no state from another
            // school carries over into this row.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_result_school, parent, false);
            ImageView school_logo = (ImageView)view.findViewById(R.id.school_logo);
            ImageView school_isAuthentication = (ImageView)view.findViewById(R.id.school_isAuthentication);
            TextView school_name = (TextView)view.findViewById(R.id.school_name);
            TextView school_isFavorable = (TextView)view.findViewById(R.id.school_isFavorable);
            TextView school_distance = (TextView)view.findViewById(R.id.school_distance);
            TextView school_businessArea = (TextView)view.findViewById(R.id.school_businessArea);
            RatingBar school_rating = (RatingBar)view.findViewById(R.id.school_rating);

            School mSchool = mData.get(position);
            // 头像
            if (mSchool.getLogoUrl() != null && mSchool.getLogoUrl().length() > 0) {
                // The logo is loaded only for a non-empty URL; otherwise the freshly inflated
                // ImageView keeps the layout's image.
                Picasso.with(MyAttentionActivity.this).
                        load(mSchool.getLogoUrl())
                        .placeholder(R.mipmap.default_avatar)
                        .into(school_logo);
            }
            // 认证标志
            if (mSchool.getIsAttestation().equals("0")) {
                // Attestation flag "0" hides the badge; any other value shows it. The favorable
                // flag below follows the same rule.
                school_isAuthentication.setVisibility(View.GONE);
            } else {
                school_isAuthentication.setVisibility(View.VISIBLE);
            }
            // 校区名称

            school_name.setText(mSchool.getName());
            // 优惠标志
            if (mSchool.getIsFavorable().equals("0")) {
                school_isFavorable.setVisibility(View.GONE);
            } else {
                school_isFavorable.setVisibility(View.VISIBLE);
            }
            // 校区距离
            school_distance.setText(mSchool.getLocation().distanceString());
            // 商圈
            String address = mSchool.getAddress();
            // Addresses longer than 10 characters are cut to their first 8 plus "...", so a
            // 12-character address shows as 11 characters; 10 or fewer pass unchanged.
            if (address.length() > 10) {
                address = address.substring(0, 8) + "...";
            }
            school_businessArea.setText(address);
            // star
            school_rating.setProgress(mSchool.getRating());
            return view;
        }
    }
}
