/*
 * Shows the user's applications as a paged list fetched from "/service/application/list" and keeps
 * it in step with the detail screen. onCreate wires the toolbar and list, then requestData(true)
 * loads the first page into mData, which the inner ItemAdapter reads directly. Scrolling to the
 * end calls requestData(false) to append the next page. Tapping a row or its detail link opens
 * ApplicationDetailActivity with request code 0; when that screen returns RESULT_OK with an "id"
 * extra, onActivityResult drops the matching entry from mData.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.model.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplicationsActivity extends BaseActivity{
    @Override
    protected String activityName(){
        return "我的报名";
    }

    LoadMoreListView listView;
    ItemAdapter mAdapter;
    /**
     * The one backing list: the adapter renders it, requestData uses its size as the next page
     * offset, and onActivityResult removes entries from it.
     */
    private List<Application> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply);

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
                // Returning false leaves menu clicks unhandled; the listener only logs them.
                return false;
            }
        });



        listView = (LoadMoreListView)findViewById(R.id.campaign_list);

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        requestData(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(MyApplicationsActivity.this, ApplicationDetailActivity.class);
                // Passes the Application object itself as an extra, so Application has to be
                // Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("application", mData.get(position));
                // Request code 0 is the value onActivityResult checks before removing an entry.
                startActivityForResult(intent, 0);


            }
        });

        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);
    }

    /**
     * isRefresh true asks from offset 0 and replaces mData on success; false uses the current
     * count as the offset and appends. Example: with 20 items loaded, a load-more asks for
     * start=20 and limit=mPageSize.
     */
    protected void requestData(final boolean isRefresh){
        try {
            JSONObject params = new JSONObject();
            if (isRefresh) {
                params.put("start", 0);
            } else {
                params.put("start", mData.size());
            }
            params.put("limit", mPageSize);
            request(Request.Method.GET, "/service/application/list", params, new NetworkListener() {

                @Override
                public void onSuccess(JSONObject response) {
                    // Clearing happens only in the success callback, so the old rows stay visible
                    // until the new page arrives and are left untouched if the request fails.
                    if (isRefresh) {
                        mData.clear();
                    }
                    JSONArray dataArray = response.optJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject object = dataArray.optJSONObject(i);
                        // Array entries that are not JSON objects are skipped instead of ending
                        // the page.
                        if (object != null) {
                            Application item = new Application(object);
                            mData.add(item);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Both success and failure end the list's load-more state, so the footer can
                    // trigger another load.
                    listView.onLoadMoreComplete();

                }
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    Toast.makeText(MyApplicationsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    listView.onLoadMoreComplete();
                }
            });

        }catch (JSONException e){
            // Only params.put can throw here, and if it does, no request is sent.
            e.printStackTrace();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 0 counts as a removal; the returned "id" extra
        // names the application to drop.
        if (resultCode == RESULT_OK && requestCode == 0){
            String applicationID = data.getExtras().getString("id");
            for (Application item : mData) {
                if (applicationID.equals(item.getId())) {
                    // The removal inside the for-each is followed at once by break, so iteration
                    // never resumes over the changed list and at most one entry is removed.
                    mData.remove(item);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Row adapter over the outer mData; the click handlers index mData themselves rather than
     * calling getItem or getItemId.
     */
    private class ItemAdapter extends BaseAdapter {

        Context mContext;

        public ItemAdapter(Context context){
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
        public View getView(int position, View convertView, ViewGroup parent){
            // Reuses convertView when the list offers one, so every field below must be set on
            // each bind to avoid showing a previous row's data.
            View view=convertView;
            if(view==null){
                view= LayoutInflater.from(mContext).inflate(R.layout.list_item_myapply,parent,false);
            }

            final Application application=mData.get(position);

            TextView course_name=(TextView)view.findViewById(R.id.apply_item_course_name);
            course_name.setText(application.getCourse().getCourseName());

            TextView arrive_date=(TextView)view.findViewById(R.id.apply_item_arrive_date);
            arrive_date.setText("时间：" + Application.millisToString(application.getArriveDate()));

            TextView school_name=(TextView)view.findViewById(R.id.apply_item_school_name);
            school_name.setText("校区：" + application.getSchool().getName());

            TextView status_text=(TextView)view.findViewById(R.id.apply_item_status);

            // Maps status codes "1" to "6" to labels; any other code sets no text, so a recycled
            // row keeps the status text it showed before.
            if("1".equals(application.getStatus())) {
                status_text.setText("处理中");
            } else if("2".equals(application.getStatus())) {
                status_text.setText("成功");
            }else if("3".equals(application.getStatus())) {
                status_text.setText("已取消");
            }else if("4".equals(application.getStatus())) {
                status_text.setText("待评价");
            }else if("5".equals(application.getStatus())) {
                status_text.setText("已评价");
            }else if("6".equals(application.getStatus())) {
                status_text.setText("已删除");
            }

            TextView check_detail=(TextView)view.findViewById(R.id.apply_item_check_detail);
            // The detail link starts the same request-code-0 flow as a row tap, using the
            // application captured in the final local above.
            check_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyApplicationsActivity.this, ApplicationDetailActivity.class);
                    intent.putExtra("application", application);
                    startActivityForResult(intent, 0);
                }
            });
            return view;
        }
    }
}
