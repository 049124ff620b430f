/*
 * Shows a paged list of courses that the user narrows with three single-level popup filters, and
 * opens a course's detail screen on tap. Each filter has three parts: a CategoryData list whose
 * index 0 is a local default entry, a label list fed to its PopupAdapter, and a selected index.
 * syncFilterList copies the names from each category list into its label list. onCreate builds the
 * popups, seeds the defaults and binds the list view, then asks the server for the three category
 * lists and the first course page. Picking a filter entry, pulling to refresh and scrolling to
 * load more all go through requestListData, which fills mData for ItemAdapter.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.dalberen.study.model.CategoryData;
import com.dalberen.study.model.Course;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.h57.popupbuttonlibrary.PopupButton;
import pw.h57.popupbuttonlibrary.adapter.PopupAdapter;

public class FeaturedCourseListActivity extends BaseActivity {
    /**
     * Filter entries for the three popups, in button order. Index 0 is always the default entry
     * created in onCreate, and server entries follow it.
     */
    List<CategoryData> category1 = new ArrayList<>();
    List<CategoryData> category2 = new ArrayList<>();
    List<CategoryData> category3 = new ArrayList<>();
    CategoryData defaultCategory1 = new CategoryData();
    CategoryData defaultCategory2 = new CategoryData();
    CategoryData defaultCategory3 = new CategoryData();

    /**
     * Selected index into each category list. 0 means the default entry, which requestListData
     * treats as no filter.
     */
    int currentCategory1 = 0;
    int currentCategory2 = 0;
    int currentCategory3 = 0;


    public enum FilterType{
        Filter_Course_Stage,         // 课程阶段
        Filter_Location_Distance,    // 离我距离
        Filter_Smart_Sorting,        // 智能排序
        Filters_NUM
    }

    /**
     * These exact list objects are handed to the adapters in onCreate, so they are final and
     * syncFilterList refills them in place rather than replacing them.
     */
    final List<String> pList0 = new ArrayList<String>();             //用于初始化popupbutton0
    final List<String> pList1 = new ArrayList<String>();            //用于初始化popupbutton1
    final List<String> pList2 = new ArrayList<String>();               //用于初始化popupbutton2
    private LayoutInflater inflater;
    private List<String> cValues;

    PopupButton popupButtons[] = new PopupButton[3];                    //三个下拉列表

    PopupAdapter pAdapter0, pAdapter1, pAdapter2;  //下拉列表的adapter



    @Override
    protected String activityName() {
        return "精品课列表";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_course_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        inflater = LayoutInflater.from(this);

        popupButtons[0] = (PopupButton) findViewById(R.id.popupbutton0);
        // Each panel uses only its parent list; hiding child_lv leaves a single-level menu.
        View popupPanel0 = inflater.inflate(R.layout.panel_popup, null);
        popupPanel0.findViewById(R.id.child_lv).setVisibility(View.GONE);
        ListView pLv0 = (ListView) popupPanel0.findViewById(R.id.parent_lv);
        pAdapter0 = new PopupAdapter(this, R.layout.popup_item, pList0, -1, -1);
        pLv0.setAdapter(pAdapter0);
        pLv0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Highlight the picked row and show its label on the button before closing the
                // popup.
                pAdapter0.setPressPostion(position);
                pAdapter0.notifyDataSetChanged();
                popupButtons[0].setText(pList0.get(position));
                popupButtons[0].hidePopup();

                // Store the index and reload from start 0, since the pages already shown were
                // fetched under the old filter.
                currentCategory1 = position;
                requestListData(true);

            }

        });
        popupButtons[0].setPopupView(popupPanel0);


        popupButtons[1] = (PopupButton) findViewById(R.id.popupbutton1);
        View popupPanel1 = inflater.inflate(R.layout.panel_popup, null);
        popupPanel1.findViewById(R.id.child_lv).setVisibility(View.GONE);
        ListView pLv1 = (ListView) popupPanel1.findViewById(R.id.parent_lv);
        pAdapter1 = new PopupAdapter(this, R.layout.popup_item, pList1, -1, -1);
        pLv1.setAdapter(pAdapter1);
        pLv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pAdapter1.setPressPostion(position);
                pAdapter1.notifyDataSetChanged();
                popupButtons[1].setText(pList1.get(position));
                popupButtons[1].hidePopup();

                currentCategory2 = position;
                requestListData(true);
            }
        });
        popupButtons[1].setPopupView(popupPanel1);

        popupButtons[2] = (PopupButton) findViewById(R.id.popupbutton2);
        View popupPanel2 = inflater.inflate(R.layout.panel_popup, null);
        popupPanel2.findViewById(R.id.child_lv).setVisibility(View.GONE);
        ListView pLv2 = (ListView) popupPanel2.findViewById(R.id.parent_lv);
        pAdapter2 = new PopupAdapter(this, R.layout.popup_item, pList2, -1, -1);
        pLv2.setAdapter(pAdapter2);
        pLv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pAdapter2.setPressPostion(position);
                pAdapter2.notifyDataSetChanged();
                popupButtons[2].setText(pList2.get(position));
                popupButtons[2].hidePopup();

                currentCategory3 = position;
                requestListData(true);

            }
        });
        popupButtons[2].setPopupView(popupPanel2);

        // The defaults sit at index 0 of each list, so a fresh screen shows their labels and sends
        // no filter keys.
        defaultCategory1.name = "全部分类";
        defaultCategory2.name = "全城";
        defaultCategory3.name = "离我最近";

        popupButtons[0].setText(defaultCategory1.name);
        popupButtons[1].setText(defaultCategory2.name);
        popupButtons[2].setText(defaultCategory3.name);

        category1.add(defaultCategory1);
        category2.add(defaultCategory2);
        category3.add(defaultCategory3);

        // Must follow the adapter setup above, since syncFilterList calls into pAdapter0 to
        // pAdapter2.
        syncFilterList();

        // Binds listView and dataAdapter before any request is sent, because the response
        // callbacks use both.
        updateFeaturedCourseList();

        // The three category replies arrive independently; each one replaces only its own list,
        // then relabels all three popups.
        requestCategory(1);
        requestCategory(2);
        requestCategory(3);

        requestListData(true);
    }

    /**
     * Fetches one page of courses with the current filters. A refresh asks from start 0 and
     * replaces mData, while a load-more asks from mData.size() and appends. For example, with 20
     * courses shown, the next load-more sends start 20 with limit mPageSize.
     */
    public void requestListData(final boolean isRefresh) {
        try{
            JSONObject body = new JSONObject();
            if(isRefresh){
                body.put("start", 0);
            }else{
                body.put("start", mData.size());
            }
            body.put("limit", mPageSize);

            // Only a non-default selection adds its key. For example, currentCategory2 = 3 sends
            // area = category2.get(3).id, while 0 sends no area at all.
            if(currentCategory1>0){
                body.put("category", category1.get(currentCategory1).id);
            }
            if(currentCategory2>0){
                body.put("area", category2.get(currentCategory2).id);
            }
            if(currentCategory3>0){
                body.put("sort", category3.get(currentCategory3).id);
            }

            request(Request.Method.GET, "/course/findMenuList", body, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The list is cleared only on refresh, and only inside the callback, so the
                    // old rows stay visible until the new page arrives.
                    if(isRefresh){
                        mData.clear();
                    }
                    JSONArray results = response.optJSONArray("data");
                    for(int i=0; i<results.length(); i++){
                        JSONObject jsonObject = results.optJSONObject(i);
                        // Entries that are not JSON objects are skipped rather than turned into
                        // courses.
                        if(jsonObject == null){
                            continue;
                        }
                        Course data = new Course(jsonObject);
                        mData.add(data);
                    }
                    dataAdapter.notifyDataSetChanged();
                    // Ends whichever indicator started this request, pull-to-refresh or load-more,
                    // as told by isRefresh.
                    if(isRefresh){
                        listView.onRefreshComplete();
                    }else{
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // On failure mData is left as it was; the message is shown and the matching
                    // indicator is still ended.
                    Toast.makeText(FeaturedCourseListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    if(isRefresh){
                        listView.onRefreshComplete();
                    }else{
                        listView.onLoadMoreComplete();
                    }
                }
            });
        }catch(JSONException ex){
            // If building the body throws, the stack trace is printed and no request is sent.
            ex.printStackTrace();
        }

    }

    /**
     * Rebuilds the popup labels from category1..3 and keeps each highlight on the selected
     * entry. The adapters must already exist, so this cannot run before they are built in
     * onCreate.
     */
    public void syncFilterList(){
        // Cleared and refilled rather than replaced, because the adapters were built around these
        // list objects.
        pList0.clear();
        pList1.clear();
        pList2.clear();

        for(CategoryData data : category1){
            pList0.add(data.name);
        }
        for(CategoryData data : category2){
            pList1.add(data.name);
        }
        for(CategoryData data : category3){
            pList2.add(data.name);
        }

        // Restore each highlight from the stored index, since the label lists were just rebuilt.
        pAdapter0.setPressPostion(currentCategory1);
        pAdapter1.setPressPostion(currentCategory2);
        pAdapter2.setPressPostion(currentCategory3);

        pAdapter0.notifyDataSetChanged();
        pAdapter1.notifyDataSetChanged();
        pAdapter2.notifyDataSetChanged();
    }

    /**
     * Called after a category reply. It ends in syncFilterList, which relabels all three popups,
     * not only the one named by flag.
     */
    public void loadCategory(int flag){
        List<CategoryData> list;
        if(flag==1){
            list = category1;
        }else if(flag==2){
            list = category2;
        }else{
            list = category3;
        }

        syncFilterList();
    }

    /**
     * Loads the entries for one filter. Flag 1, 2 or 3 picks category1, category2 or category3,
     * and any other value falls to category3. The type is always 2. The reply replaces that list
     * with the default kept at index 0, and the selected indexes are left as they were.
     */
    public void requestCategory(final int flag){
        try{
            JSONObject body = new JSONObject();
            body.put("flag", flag);
            body.put("type", 2);
            request(Request.Method.GET, "/category/findTopToolBar", body, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    List<CategoryData> list;
                    if(flag==1){
                        list = category1;
                    }else if(flag==2){
                        list = category2;
                    }else{
                        list = category3;
                    }
                    // Clear, then re-add the default first, so index 0 keeps meaning no filter.
                    // For example, a reply with 4 entries leaves 5 in the list, with the server
                    // entries at 1 to 4.
                    list.clear();
                    if(flag == 1){
                        list.add(defaultCategory1);
                    }else if(flag == 2){
                        list.add(defaultCategory2);
                    }else{
                        list.add(defaultCategory3);
                    }
                    JSONArray result = response.optJSONArray("data");
                    for(int i=0; i<result.length(); i++){
                        JSONObject jsonObject = result.optJSONObject(i);
                        if(jsonObject == null){
                            continue;
                        }
                        CategoryData categoryData = new CategoryData(jsonObject);
                        list.add(categoryData);
                    }
                    loadCategory(flag);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // On failure the list keeps its earlier entries, which include at least the
                    // default.
                    Toast.makeText(FeaturedCourseListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }


    /**
     * Renders mData as rows. getItem and getItemId return fixed placeholders, so the click handler
     * reads mData itself.
     */
    private class ItemAdapter extends BaseAdapter{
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
        public View getView(int position, View view, ViewGroup parent) {
            // Inflate only when no recycled row is given; otherwise the reused row is refilled
            // below.
            if(view == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_featured_course, parent, false);
            }
            Course data = mData.get(position);

            ImageView logo = (ImageView)view.findViewById(R.id.logo);
            // Show the first album image. Without one, cancel any Picasso load still aimed at this
            // reused ImageView so it cannot replace the placeholder.
            if(data.getAlbum().size()>0){
                Picasso.with(mContext).load(data.getAlbum().get(0)).into(logo);
            }else{
                Picasso.with(mContext).cancelRequest(logo);
                logo.setImageResource(R.mipmap.placeholder);
            }

            TextView schoolName = (TextView)view.findViewById(R.id.school_name);
            schoolName.setText(data.getSchoolName());

            TextView courseName = (TextView)view.findViewById(R.id.course_name);
            courseName.setText(data.getCourseName());

            TextView distance = (TextView)view.findViewById(R.id.distance);
            if(data.getLocation() != null){
                distance.setText(data.getLocation().distanceString());
            }

            TextView score = (TextView) view.findViewById(R.id.score);
            // Concatenating with "" makes a string. If the score were passed to setText as an int,
            // the int overload would read it as a resource id.
            score.setText("" + data.getScore());

            TextView education_type = (TextView) view.findViewById(R.id.education_type);
            education_type.setText(data.getEducationType());

            RatingBar ratingBar = (RatingBar)view.findViewById(R.id.rating_bar);
            ratingBar.setRating(data.getStarLevel());

            return view;
        }
    }

    PullAndLoadListView listView;
    PullAndLoadListView datalistView;
    ItemAdapter dataAdapter;

    /**
     * Course rows shared by requestListData, which fills it, and by ItemAdapter and the click
     * handler, which read it.
     */
    List<Course> mData = new ArrayList<>();
    /**
     * Binds the course list: a pull-to-refresh reloads from start 0, and a load-more asks for the
     * page after what mData holds.
     */
    protected void updateFeaturedCourseList(){
        listView = (PullAndLoadListView)findViewById(R.id.featured_course_list);
        dataAdapter = new ItemAdapter(FeaturedCourseListActivity.this);
        listView.setAdapter(dataAdapter);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestListData(true);
            }
        });
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestListData(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions run one ahead of mData, so position 1 is mData.get(0); position 0
                // and any out-of-range row are ignored.
                int index = position - 1;
                if (index < 0 || index >= mData.size()) {
                    return;
                }
                Course data = mData.get(index);

                Intent intent = new Intent(FeaturedCourseListActivity.this, CourseDetailActivity.class);
                // The whole Course object is put into the intent under the key course.
                intent.putExtra("course", data);
                startActivity(intent);
            }
        });
    }
}
