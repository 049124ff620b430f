/*
 * Shows a pull-to-refresh, load-more list of coupons fetched from the server, filtered by three
 * popup buttons. Each button has a CategoryData list whose row 0 is a local default entry;
 * requestCategory fills the remaining rows from /category/findTopToolBar, and syncFilterList
 * copies the names into the popup lists. Picking a row stores its index in currentCategory1..3 and
 * calls requestData(true). requestData sends the chosen ids (only for rows above 0) with paging
 * values to /coupon/queryCouponData and rebuilds mData. ItemAdapter renders mData, and tapping a
 * row opens CouponDetailActivity with that coupon.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.dalberen.study.model.CategoryData;
import com.dalberen.study.model.Coupon;
import com.dalberen.study.model.Price;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.h57.popupbuttonlibrary.PopupButton;
import pw.h57.popupbuttonlibrary.adapter.PopupAdapter;

public class CouponListActivity extends BaseActivity {
    @Override
    protected String activityName() {
        return "找优惠";
    }

    /**
     * Set in updateCouponList. requestData's callbacks call onRefreshComplete or
     * onLoadMoreComplete on it to end the pull or load-more indicator.
     */
    PullAndLoadListView listView;

    /**
     * Filter options for the three buttons, in button order. Row 0 of each is always the matching
     * default entry, both after onCreate and after every requestCategory success, so index 0 means
     * no filter.
     */
    List<CategoryData> category1 = new ArrayList<>();
    List<CategoryData> category2 = new ArrayList<>();
    List<CategoryData> category3 = new ArrayList<>();

    /**
     * Local entries with only a name set. They stand for no filter and are never sent to the
     * server, since requestData skips index 0.
     */
    CategoryData defaultCategory1 = new CategoryData();
    CategoryData defaultCategory2 = new CategoryData();
    CategoryData defaultCategory3 = new CategoryData();

    /**
     * Selected row index per button, kept in step with the popup highlight. requestData reads
     * categoryN.get(currentCategoryN), so each index must stay within its list.
     */
    int currentCategory1 = 0;
    int currentCategory2 = 0;
    int currentCategory3 = 0;

    private LayoutInflater inflater;
    /**
     * pList0..2 are the lists handed to the adapters, so syncFilterList refills them in place
     * rather than replacing them.
     */
    PopupAdapter pAdapter0,pAdapter1,pAdapter2;
    final List<String> pList0 = new ArrayList<>();
    final List<String> pList1 = new ArrayList<>();
    final List<String> pList2 = new ArrayList<>();

    PopupButton[] popupButtons = new PopupButton[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        ((Toolbar)findViewById(R.id.toolbar)).setNavigationIcon(R.mipmap.toolbar_nav_btn);
        ((Toolbar)findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 初始化筛选字段
         */
        inflater = LayoutInflater.from(this);

        popupButtons[0] = (PopupButton) findViewById(R.id.popupbutton0);
        View panel_view0 = inflater.inflate(R.layout.panel_popup, null);
        // Only the parent list of the panel is used; hiding the child list gives a single-level
        // menu.
        panel_view0.findViewById(R.id.child_lv).setVisibility(View.GONE);
        ListView pLv0 = (ListView) panel_view0.findViewById(R.id.parent_lv);
        pAdapter0 = new PopupAdapter(this, R.layout.popup_item, pList0, -1, -1);
        pLv0.setAdapter(pAdapter0);
        pLv0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The handler moves the highlight, sets the button label and closes the popup. It
                // then stores the index and reloads from the first page, so an old page offset is
                // not reused with a new filter.
                pAdapter0.setPressPostion(position);
                pAdapter0.notifyDataSetChanged();
                popupButtons[0].setText(pList0.get(position));
                popupButtons[0].hidePopup();

                currentCategory1 = position;
                requestData(true);
            }
        });
        popupButtons[0].setPopupView(panel_view0);

        popupButtons[1] = (PopupButton) findViewById(R.id.popupbutton1);
        View panel_view1 = inflater.inflate(R.layout.panel_popup, null);
        panel_view1.findViewById(R.id.child_lv).setVisibility(View.GONE);
        ListView pLv1 = (ListView) panel_view1.findViewById(R.id.parent_lv);
        pAdapter1 = new PopupAdapter(this, R.layout.popup_item, pList1, -1, -1);
        pLv1.setAdapter(pAdapter1);
        pLv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same steps as the first button, for the list whose id is sent as area.
                pAdapter1.setPressPostion(position);
                pAdapter1.notifyDataSetChanged();
                popupButtons[1].setText(pList1.get(position));
                popupButtons[1].hidePopup();

                currentCategory2 = position;
                requestData(true);
            }
        });
        popupButtons[1].setPopupView(panel_view1);

        popupButtons[2] = (PopupButton) findViewById(R.id.popupbutton2);
        View panel_view2 = inflater.inflate(R.layout.panel_popup, null);
        panel_view2.findViewById(R.id.child_lv).setVisibility(View.GONE);
        ListView pLv2 = (ListView) panel_view2.findViewById(R.id.parent_lv);
        pAdapter2 = new PopupAdapter(this, R.layout.popup_item, pList2, -1, -1);
        pLv2.setAdapter(pAdapter2);
        pLv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same steps again, for the list whose id is sent as sort.
                pAdapter2.setPressPostion(position);
                pAdapter2.notifyDataSetChanged();
                popupButtons[2].setText(pList2.get(position));
                popupButtons[2].hidePopup();

                currentCategory3 = position;
                requestData(true);
            }
        });
        popupButtons[2].setPopupView(panel_view2);

        // The defaults give each list a row 0 before any server reply, so the labels and
        // requestData work even if requestCategory fails.
        defaultCategory1.name = "全部分类";
        defaultCategory2.name = "全城";
        defaultCategory3.name = "离我最近";

        popupButtons[0].setText(defaultCategory1.name);
        popupButtons[1].setText(defaultCategory2.name);
        popupButtons[2].setText(defaultCategory3.name);

        category1.add(defaultCategory1);
        category2.add(defaultCategory2);
        category3.add(defaultCategory3);

        // The adapters already exist at this point, which syncFilterList needs.
        syncFilterList();

        // The list view and couponAdapter must exist before requestData, whose callbacks use both.
        updateCouponList();

        // The first requestData call sends no filter keys, since all three indices are still 0.
        requestCategory(1);
        requestCategory(2);
        requestCategory(3);

        requestData(true);
    }

    /**
     * Rebuilds all three popup lists from the category lists and keeps every highlight on the
     * selected row, whichever list changed. currentCategory1..3 and the button texts are left as
     * they are.
     */
    public void syncFilterList() {
        pList0.clear();
        pList1.clear();
        pList2.clear();

        // Names are copied in list order, so popup row n matches categoryN row n and the index the
        // click handler stores.
        for (CategoryData category : category1) {
            pList0.add(category.name);
        }
        for (CategoryData category : category2) {
            pList1.add(category.name);
        }
        for (CategoryData category : category3) {
            pList2.add(category.name);
        }
        // Highlights are set from the stored indices before notifying, so a refilled list keeps
        // showing the chosen row.
        pAdapter0.setPressPostion(currentCategory1);
        pAdapter1.setPressPostion(currentCategory2);
        pAdapter2.setPressPostion(currentCategory3);
        pAdapter0.notifyDataSetChanged();
        pAdapter1.notifyDataSetChanged();
        pAdapter2.notifyDataSetChanged();
    }
    /**
     * Maps flag 1 and 2 to the first two lists and any other value to the third, then rebuilds all
     * three popup lists through syncFilterList.
     */
    public void loadCategory(int flag) {
        List<CategoryData> currentCategory;
        if(flag == 1) {
            currentCategory = category1;
        } else if(flag == 2) {
            currentCategory = category2;
        } else {
            currentCategory = category3;
        }
        syncFilterList();
    }

    /**
     * Asks the server for one button's options. Flag 1, 2 or 3 selects category1, category2 or
     * category3, and any other flag falls to category3. The flag is sent with type 1, and a
     * JSONException from building the request is only printed.
     */
    public void requestCategory(final int flag) {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("flag", flag);
            requestJson.put("type", 1);
            request(Request.Method.GET, "/category/findTopToolBar", requestJson, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    List<CategoryData> currentCategory;
                    if(flag == 1) {
                        currentCategory = category1;
                    } else if(flag == 2) {
                        currentCategory = category2;
                    } else {
                        currentCategory = category3;
                    }
                    // The list is cleared and the default re-added first, so row 0 stays the
                    // default whatever the server returns. A missing data array leaves only the
                    // default, and entries that are not JSON objects are skipped.
                    currentCategory.clear();
                    if(flag == 1) {
                        currentCategory.add(defaultCategory1);
                    } else if(flag == 2) {
                        currentCategory.add(defaultCategory2);
                    } else {
                        currentCategory.add(defaultCategory3);
                    }

                    JSONArray ret = jsonObject.optJSONArray("data");
                    for (int i=0; ret != null && i< ret.length(); i++) {
                        JSONObject categoryJson = ret.optJSONObject(i);
                        if(categoryJson == null)
                            continue;

                        CategoryData couponCategory = new CategoryData(categoryJson);
                        currentCategory.add(couponCategory);
                    }

                    loadCategory(flag);
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    // On failure the list keeps its previous contents.
                    Toast.makeText(CouponListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of coupons. A refresh asks from start 0 and replaces mData. A load-more asks
     * from start = mData.size() and appends; for example, with 20 coupons shown the next page
     * starts at 20.
     */
    public void requestData(final boolean isRefresh){
        try {
            JSONObject requestJson = new JSONObject();
            if(isRefresh) {
                requestJson.put("start", 0);
            } else {
                requestJson.put("start", mData.size());
            }
            requestJson.put("limit", mPageSize);

            // Only a chosen row above 0 adds its id. For example, currentCategory2 = 3 sends area
            // = category2.get(3).id, while 0 leaves area out.
            if(currentCategory1 > 0) {
                requestJson.put("category", category1.get(currentCategory1).id);
            }
            if(currentCategory2 > 0) {
                requestJson.put("area", category2.get(currentCategory2).id);
            }
            if(currentCategory3 > 0) {
                requestJson.put("sort", category3.get(currentCategory3).id);
            }

            request(Request.Method.GET, "/coupon/queryCouponData", requestJson, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Clearing happens only in the callback, so the old rows stay visible until
                    // the reply arrives.
                    if (isRefresh) {
                        mData.clear();
                    }
                    // With a null reply the adapter is not notified, but the indicator still ends
                    // below.
                    if (jsonObject != null) {
                        JSONArray ret = jsonObject.optJSONArray("data");
                        for (int i=0; ret != null && i< ret.length(); i++) {
                            JSONObject couponJson = ret.optJSONObject(i);
                            if(couponJson == null)
                                continue;

                            Coupon coupon = new Coupon(couponJson);
                            mData.add(coupon);
                        }
                        couponAdapter.notifyDataSetChanged();
                    }
                    // Ending the matching indicator in both callbacks lets the list accept the
                    // next pull or load-more.
                    if (isRefresh) {
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(CouponListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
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
     * Shared by requestData, ItemAdapter and the row click handler. Changes to it must be followed
     * by couponAdapter.notifyDataSetChanged.
     */
    List<Coupon> mData = new ArrayList<Coupon>();
    /**
     * 优惠查找结果
     */
    ItemAdapter couponAdapter;

    /**
     * Wires the list: pulling down reloads from the first page, reaching the end loads the next
     * page, and tapping a row opens the detail screen.
     */
    protected void updateCouponList() {
        listView = (PullAndLoadListView)findViewById(R.id.list);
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
                Log.d("PullToRefresh", "Watch");
                // List positions run one ahead of mData, so position 1 opens mData.get(0).
                // Position 0 and positions past the last coupon are ignored.
                int index = position - 1;
                if (index < 0 || index >= mData.size()) {
                    return;
                }
                Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
                intent.putExtra("coupon", mData.get(index));
                startActivity(intent);
            }
        });


        couponAdapter = new ItemAdapter(this);

        listView.setAdapter(couponAdapter);
    }

    /**
     * Reads mData straight from the activity field, so getCount always reflects the current list
     * size.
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
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup group) {
            Coupon coupon = mData.get(i);

            // The child views are looked up once per inflated row and stored as its tag, then
            // reused when the row is recycled.
            ViewHolder mHolder = null;
            if(convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_coupon, group, false);

                mHolder.coupon_cover = (ImageView)convertView.findViewById(R.id.coupon_cover);
                mHolder.orgname = (TextView) convertView.findViewById(R.id.coupon_orgname);
                mHolder.coupon_distance = (TextView) convertView.findViewById(R.id.coupon_distance);
                mHolder.coupon_title = (TextView) convertView.findViewById(R.id.coupon_title);
                mHolder.coupon_price = (TextView) convertView.findViewById(R.id.coupon_price);
                mHolder.coupon_yuanjia = (TextView) convertView.findViewById(R.id.coupon_yuanjia);
                mHolder.category = (TextView) convertView.findViewById(R.id.coupon_category);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Picasso is only called for a non-empty cover URL. Otherwise the placeholder is shown,
            // so a recycled row does not keep the previous coupon's cover.
            if(coupon.getCover() != null && coupon.getCover().length() > 0) {
                Picasso.with(mContext).load(coupon.getCover()).placeholder(R.mipmap.placeholder_campaign).fit().centerCrop().into(mHolder.coupon_cover);
            } else {
                Picasso.with(mContext).cancelRequest(mHolder.coupon_cover);
                mHolder.coupon_cover.setImageResource(R.mipmap.placeholder_campaign);
            }

            // Every text field is set on each call, since a recycled row still carries the
            // previous coupon's text.
            mHolder.orgname.setText(coupon.getOrgname());
            mHolder.coupon_distance.setText(coupon.getLocation().distanceString());

            mHolder.coupon_title.setText(coupon.getTitle());
            mHolder.category.setText(coupon.getCategory());

            // Price type 3 shows the original price next to the discounted one
            Price price = coupon.getMprice();
            // For other types, displayString gives the text and the original-price field is
            // emptied so a recycled row loses its old value. For type 3, the plain price goes to
            // the original-price field and the discount price to the main field.
            if(price.getType() != 3) {
                mHolder.coupon_price.setText(price.displayString());
                mHolder.coupon_yuanjia.setText("");
            } else {
                mHolder.coupon_yuanjia.setText(""+ price.getPrice());
                mHolder.coupon_price.setText("" + price.getDiscount_price());
            }

            return convertView;
        }
    }

    /**
     * Holds one row's child views, found once when the row is inflated.
     */
    private static class ViewHolder {
        ImageView coupon_cover;
        TextView orgname;
        TextView coupon_distance;
        TextView coupon_title;
        TextView coupon_price;
        TextView coupon_yuanjia;
        TextView category;
    }
}
