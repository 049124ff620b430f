/*
 * Shows a paged list of coupons fetched from "/service/couponlist". The mode field is sent as the
 * request's type, and it also decides how rows look and whether a tap opens the detail screen.
 * onActivityCreated wires up the list, keeps the host activity and starts the first refresh.
 * Scrolling to the end calls requestData(false), which asks for the next page starting at the
 * current list size. Replies add to or replace mData, which ItemAdapter reads directly, so the
 * rows and the paging offset share that one list. setMode has to run before onActivityCreated for
 * the first request to use it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.model.Coupon;
import com.dalberen.study.model.Price;
import com.dalberen.study.util.GrayscaleTransformation;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponListFragment extends Fragment{
    View view;
    BaseActivity baseActivity;
    LoadMoreListView listView;
    ItemAdapter mAdapter;
    /**
     * Backing list shared by the adapter, the tap handler and the paging offset; it is only
     * changed inside the network callbacks.
     */
    private List<Coupon> mData = new ArrayList<>();
    /**
     * Sent as the "type" request parameter and checked when handling taps and binding rows: 1
     * selects coloured, tappable rows, and any other value selects greyscale rows with the
     * out_time image shown.
     */
    private int mode = 0;

    public MyCouponListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_coupon_list, container, false);
        listView = (LoadMoreListView) view.findViewById(R.id.list);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks for the next page; the reply closes the loading footer.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("PullToRefresh", "Watch");
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                intent.putExtra("coupon", mData.get(position));
                startActivity(intent);
            }
        });

        mAdapter = new ItemAdapter(getActivity());
        listView.setAdapter(mAdapter);
        // Must be set before the requestData call below, because requestData reads the page size
        // and the request method from this activity.
        baseActivity = (BaseActivity) getActivity();

        // A tap opens CouponDetailActivity only in mode 1, passing the tapped Coupon and a
        // fromMyCouponList flag; in any other mode a tap does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mode == 1){
                    Intent intent = new Intent(baseActivity, CouponDetailActivity.class);
                    intent.putExtra("coupon", mData.get(position));
                    intent.putExtra("fromMyCouponList", true);
                    startActivity(intent);
                }
            }
        });

        requestData(true);
    }


    /**
     * A refresh asks from offset 0 and clears mData only when the reply arrives, so the old rows
     * stay on screen until then. A load-more asks from offset mData.size(): with 20 coupons shown
     * it sends start 20 and the reply is appended. A JSONException while building params is only
     * printed.
     */
    public void requestData(final boolean isRefresh) {
        try {
            JSONObject params = new JSONObject();

            if (isRefresh) {
                params.put("start", 0);
            } else {
                params.put("start", mData.size());
            }
            params.put("type",mode);
            params.put("limit", baseActivity.mPageSize);
            baseActivity.request(Request.Method.GET, "/service/couponlist", params, new BaseActivity.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (isRefresh) {
                        mData.clear();
                    }
                    JSONArray array = jsonObject.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        // Entries that are not JSON objects are skipped, so one bad entry does not
                        // stop the rest of the page from loading.
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            Coupon coupon = new Coupon(object);
                            mData.add(coupon);
                        }
                    }

                    mAdapter.notifyDataSetChanged();

                    // The placeholder image is shown when the list is empty after a reply,
                    // including a refresh that returns no coupons.
                    if (mData.size() == 0) {
                        view.findViewById(R.id.sorry_img).setVisibility(View.VISIBLE);
                    }

                    // Only the load-more path opened the loading footer, so only that path closes
                    // it; the failure callback does the same so the footer does not stay open.
                    if (!isRefresh) {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                    if (!isRefresh) {
                        listView.onLoadMoreComplete();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * Reads mData straight from the enclosing fragment and builds each row from a fresh inflate on
     * every getView call.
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
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            Coupon mCoupon = mData.get(position);
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_mycoupon, parent, false);

            TextView school_name = (TextView) view.findViewById(R.id.school_name);
            school_name.setText(mCoupon.getOrgname());

            TextView coupon_context = (TextView) view.findViewById(R.id.coupon_context);
            coupon_context.setText(mCoupon.getTitle());

            TextView coupon_down = (TextView) view.findViewById(R.id.coupon_down);
            // Start and end times arrive as strings of seconds. They are parsed to int, widened to
            // long and multiplied by 1000 in long arithmetic to give the milliseconds Date
            // expects, so "1000" becomes 1,000,000 ms. A non-numeric string throws
            // NumberFormatException here.
            long seconds = Integer.parseInt(mCoupon.getStart_time());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String start_time = sdf.format(new Date(seconds*1000));
            seconds = Integer.parseInt(mCoupon.getEnd_time());
            // The end date is formatted without the year, so the row reads as a full start date
            // followed by a month-day end, both in the device's default time zone.
            sdf = new SimpleDateFormat("MM-dd");
            String end_time = sdf.format(new Date(seconds*1000));
            coupon_down.setText("使用期限："+start_time+"~"+end_time);

            TextView coupon_price = (TextView) view.findViewById(R.id.coupon_price);
            LinearLayout img_type = (LinearLayout) view.findViewById(R.id.img_type);
            Price price = mCoupon.getMprice();
            // Price type 3 shows the raw price value; every other type shows the price's display
            // string.
            if(mCoupon.getMprice().getType() == 3){
                coupon_price.setText(price.getPrice()+"");
            }else{
                coupon_price.setText(price.displayString());
            }

            // The background is chosen by comparing the display string with three fixed labels,
            // giving red, orange or yellow in that order; any other text gets green.
            if("特价".equals(price.displayString())){
                img_type.setBackgroundResource(R.mipmap.coupon_red);
            }
            else if("免费".equals(price.displayString())){
                img_type.setBackgroundResource(R.mipmap.coupon_orange);
            }
            else if("附赠".equals(price.displayString())){
                img_type.setBackgroundResource(R.mipmap.coupon_yellow);
            }
            else {
                img_type.setBackgroundResource(R.mipmap.coupon_green);
            }

            ImageView coupon_logo = (ImageView)view.findViewById(R.id.coupon_logo);
            ImageView out_time = (ImageView) view.findViewById(R.id.out_time);

            // Mode 1 loads the cover in colour, fitted and centre-cropped, and hides out_time.
            // Other modes load it through GrayscaleTransformation and show out_time. An empty
            // cover URL skips loading, so the layout's own image stays.
            if(mode == 1){
                coupon_price.setTextColor(getResources().getColor(R.color.main_color));
                if (mCoupon.getCover_url().length() > 0) {
                    Picasso.with(mContext).load(mCoupon.getCover_url()).placeholder(R.mipmap.placeholder_campaign).fit().centerCrop().into(coupon_logo);
                }
                coupon_down.setTextColor(getResources().getColor(R.color.main_color));
                school_name.setTextColor(getResources().getColor(R.color.black));
                out_time.setVisibility(View.GONE);
            }
            else{
                Picasso picasso = Picasso.with(getActivity());
                if (mCoupon.getCover_url().length() > 0) {
                    picasso.load(mCoupon.getCover_url()).placeholder(R.mipmap.default_avatar).transform(new GrayscaleTransformation(picasso)).into(coupon_logo);
                }
                out_time.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

}
