/*
 * Lists courses grouped by school, opened either from a category list (category and subcategory
 * ids in the intent) or from a search (a keyword in the intent). Three popup filter columns are
 * filled from /category/findTopToolBar, and the picks are kept in categorySelection and
 * subcategorySelection; every committed pick calls requestData(true), which re-queries
 * /course/queryCourseData, and scrolling to the end calls requestData(false) to append the next
 * page. ItemAdapter flattens the schools into rows: a featured-course board or empty placeholder,
 * an inline copy of the filter bar, then a header, course rows and an optional "more" row per
 * school. mData and shouldExpandArray are index-aligned lists that must grow and clear together.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.model.CategoryData;
import com.dalberen.study.model.Course;
import com.dalberen.study.model.Price;
import com.dalberen.study.model.School;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.h57.popupbuttonlibrary.PopupButton;
import pw.h57.popupbuttonlibrary.adapter.PopupAdapter;

/**
 * request, NetworkListener and mPageSize are not declared in this class and are used through
 * BaseActivity.
 */
public class CategoryResultActivity extends BaseActivity {

    /**
     * Each constant's ordinal is an adapter view type: getItemViewType returns the ordinal and
     * getView turns it back with valueOf(int), so constants and switch cases must stay in the same
     * order.
     */
    protected enum ItemType {
        FEATURED_COURSE_BOARD,
        POPUP_BUTTONS,
        ITEM_SCHOOL_INFO,
        ITEM_COURSE_INFO,
        ITEM_MORE_COURSE,
        ZERO_HEIGHT;
        /**
         * Six constants, returned by getViewTypeCount; ListView needs every view type to be below
         * this count.
         */
        private static int size = ItemType.values().length;
        /**
         * Maps an ordinal back to its constant; any number outside 0 to 5 falls to
         * FEATURED_COURSE_BOARD, so a new constant must get its own case here.
         */
        private static ItemType valueOf(int ordinal) {
            switch (ordinal) {
                case 0:
                    return FEATURED_COURSE_BOARD;
                case 1:
                    return POPUP_BUTTONS;
                case 2:
                    return ITEM_SCHOOL_INFO;
                case 3:
                    return ITEM_COURSE_INFO;
                case 4:
                    return ITEM_MORE_COURSE;
                case 5:
                    return ZERO_HEIGHT;
                default:
                    return FEATURED_COURSE_BOARD;
            }
        }
    }

    /**
     * The board's course views are added to top_ll with addView, which accumulates, so the board
     * is filled only on its first bind and this turns false after that.
     */
    private boolean isLoadTop = true;

    /**
     * Sent unchanged with every course query in category mode; set only in that mode.
     */
    String categoryId;
    String subcategoryId;

    /**
     * Sent as the keywords parameter in search mode and shown in the search bar.
     */
    String keyword;

    /**
     * Picks the mode: it decides the column layout, the flags sent to the toolbar service, the
     * query parameters and which columns have a child list.
     */
    boolean isFromCategoryListActivity = true;

    /**
     * Three columns of popup entries. Entry 0 of each column is a local default holding only a
     * name, and selecting position 0 sends no filter parameter for that column.
     */
    private List<List<CategoryData>> categories = new ArrayList<List<CategoryData>>();
    /**
     * Per column, the index of the chosen entry in categories.get(column); 0 is the default entry.
     */
    private int[] categorySelection = new int[3];
    /**
     * Per column, the index of the chosen child under the chosen entry. Child 0 adds no parameter
     * in requestData, and it is reset to 0 whenever a parent is committed.
     */
    private int[] subcategorySelection = new int[3];

    private LayoutInflater inflater;

    /**
     * Featured courses for the board; filled only in category mode by requestListData.
     */
    private List<Course> topList = new ArrayList<Course>();
    /**
     * Loaded schools, in server order; a load-more uses its size as the next start offset.
     */
    List<School> mData = new ArrayList<School>();
    /**
     * One flag per school in mData at the same index; true means all of that school's courses are
     * shown.
     */
    List<Boolean> shouldExpandArray = new ArrayList<Boolean>();

    LoadMoreListView listView;
    ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_result);
        inflater = LayoutInflater.from(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });

        // A missing extra counts as true, so an intent without it opens category mode.
        isFromCategoryListActivity = getIntent().getBooleanExtra("isFromCategoryListActivity", true);
        if (isFromCategoryListActivity) {
            categoryId = getIntent().getStringExtra("category");
            subcategoryId = getIntent().getStringExtra("subcategory");
        } else {
            keyword = getIntent().getStringExtra("keyword");
            // In search mode the search bar shows the keyword that produced these results.
            TextView search_bar_tv = (TextView) findViewById(R.id.search_bar_tv);
            search_bar_tv.setText(keyword);
        }

        listView = (LoadMoreListView) findViewById(R.id.list);
        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);
        // Load-more appends a page starting at mData.size() rather than reloading.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });

        // Row 0 is the board or placeholder and row 1 is the inline filter row. Once row 0 has
        // scrolled off, the activity-level filter bar is shown so the filters stay reachable, and
        // it is hidden again when row 0 comes back.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View filterBar = findViewById(R.id.filter_bar);
                if (firstVisibleItem >= 1) {
                    filterBar.setVisibility(View.VISIBLE);
                } else {
                    filterBar.setVisibility(View.GONE);
                }
            }
        });

        RelativeLayout search_bar = (RelativeLayout) findViewById(R.id.search_bar);
        // Opens a new search. In search mode this screen finishes, so a new search replaces it; in
        // category mode it stays underneath.
        search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryResultActivity.this, SearchActivity.class));
                if (!isFromCategoryListActivity) {
                    finish();
                }
            }
        });

        // Default entries for the columns; only their names are set, and that name is the button
        // label while nothing is picked.
        CategoryData category = new CategoryData();
        CategoryData sort = new CategoryData();
        CategoryData filter = new CategoryData();
        CategoryData area = new CategoryData();

        category.name = "全部分类";
        area.name = "全城";
        sort.name = "智能排序";
        filter.name = "全部类型";

        List<CategoryData> firstColumn = new ArrayList<>();
        List<CategoryData> secondColumn = new ArrayList<>();
        List<CategoryData> thirdColumn = new ArrayList<>();

        // Column order per mode. Category mode has area, sort and filter; search mode has
        // category, area and sort. requestCategory, requestData and the child-list rules in
        // setupPopupButton all rely on this order.
        if (isFromCategoryListActivity) {
            firstColumn.add(area);
            secondColumn.add(sort);
            thirdColumn.add(filter);
        } else {
            firstColumn.add(category);
            secondColumn.add(area);
            thirdColumn.add(sort);
        }
        categories.add(firstColumn);
        categories.add(secondColumn);
        categories.add(thirdColumn);

        // One asynchronous toolbar request per column; each response rebuilds that column's popup.
        for (int i = 0; i < categories.size(); i++) {
            requestCategory(i);
        }

        for (int i = 0; i < 3; i++) {
            categorySelection[i] = 0;
            subcategorySelection[i] = 0;
        }

        // Both requests run at the same time, and each response refreshes the adapter on its own,
        // so they may finish in either order.
        requestData(true);
        requestListData();

        // Popups are built at once with only the default entries, so the buttons show labels
        // before the toolbar responses arrive.
        setupPopupButton(findViewById(R.id.filter_bar), 0);
        setupPopupButton(findViewById(R.id.filter_bar), 1);
        setupPopupButton(findViewById(R.id.filter_bar), 2);
    }

    @Override
    protected String activityName() {
        return "分类结果";
    }

    /**
     * Fetches the entries for one column. Matching the default entries, flag 1 goes with the
     * category column, 2 with area, 3 with sort and 4 with filter, so area is flag 2 in both modes
     * even though it is column 0 in category mode and column 1 in search mode; type is 3 in
     * category mode and 4 in search mode.
     */
    public void requestCategory(final int index) {
        try {
            JSONObject params = new JSONObject();
            if (isFromCategoryListActivity) {
                if (index == 0) {
                    params.put("flag", 2);
                }
                if (index == 1) {
                    params.put("flag", 3);
                }
                if (index == 2) {
                    params.put("flag", 4);
                }

                params.put("type", 3);
            } else {
                if (index == 0) {
                    params.put("flag", 1);
                }
                if (index == 1) {
                    params.put("flag", 2);
                }
                if (index == 2) {
                    params.put("flag", 3);
                }
                params.put("type", 4);
            }

            request(Request.Method.GET, "/category/findTopToolBar", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Keeps the default entry at position 0 and drops earlier server entries, so a
                    // repeated response replaces rather than duplicates the list.
                    List<CategoryData> list = categories.get(index);
                    CategoryData defaultCategory = list.get(0);
                    list.clear();
                    list.add(defaultCategory);

                    JSONArray array = response.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++){
                        JSONObject entryJson = array.optJSONObject(i);
                        // Array items that are not JSON objects are skipped.
                        if (entryJson != null) {
                            CategoryData entry = new CategoryData(entryJson);
                            list.add(entry);
                        }
                    }

                    // Rebuilds the activity-level bar's popup for this column; the inline row
                    // picks up the new entries when notifyDataSetChanged rebinds it.
                    setupPopupButton(findViewById(R.id.filter_bar), index);
                    mAdapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    // On failure the column keeps only its default entry.
                    Toast.makeText(CategoryResultActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one column's popup inside the given view, which is either the activity-level filter
     * bar or the inline filter row. A new panel is inflated on every call, so calling it again
     * replaces the panel, the lists and their listeners with ones built from the current
     * categories and selections.
     */
    protected void setupPopupButton(View view, final int index) {
        // Looks up the button by resource name, so index 2 finds the view with id popupbutton2.
        final PopupButton popupButton = (PopupButton)view.findViewById(getResources().getIdentifier("popupbutton" + index, "id", getPackageName()));
        View popupPanel = inflater.inflate(R.layout.panel_popup, null);
        popupButton.setPopupView(popupPanel);

        final ListView parentListView = (ListView) popupPanel.findViewById(R.id.parent_lv);
        final List<String> parentWordList = new ArrayList<String>();
        final List<CategoryData> categoryDataList = categories.get(index);

        for (CategoryData categoryData : categoryDataList) {
            parentWordList.add(categoryData.name);
        }
        final PopupAdapter parentAdapter = new PopupAdapter(this, R.layout.popup_item, parentWordList, -1, -1);
        parentListView.setAdapter(parentAdapter);
        // Highlights the committed entry, which is 0 until the user picks something.
        parentAdapter.setPressPostion(categorySelection[index]);

        final ListView childListView = (ListView) popupPanel.findViewById(R.id.child_lv);
        // The parent tapped last. A parent with children is stored only with the child picked under
        // it, so a popup closed before that keeps the filter that the results show.
        final int[] pressedParent = {categorySelection[index]};

        // A child list is shown for column 0 in both modes and for column 1 in search mode; these
        // are the area column and, in search mode, the category column.
        boolean showChildLV = false;
        if (index == 0) {
            showChildLV = true;
        }
        if (!isFromCategoryListActivity && index == 1) {
            showChildLV = true;
        }
        // Label for a two-level column: the chosen child's name when the parent has that many
        // children, otherwise the parent's name. For example, with three children and child index
        // 1 the label is the second child's name, and a parent with no children shows its own
        // name.
        if (showChildLV) {
            CategoryData parent = categories.get(index).get(categorySelection[index]);
            if (parent.children != null && parent.children.size() > subcategorySelection[index]) {
                CategoryData categoryData = categories.get(index).get(categorySelection[index]).children.get(subcategorySelection[index]);
                popupButton.setText(categoryData.name);
            } else {
                popupButton.setText(parent.name);
            }
            childListView.setVisibility(View.VISIBLE);
        } else {
            // One-level columns are labelled with the committed entry's name.
            popupButton.setText(parentWordList.get(categorySelection[index]));
            childListView.setVisibility(View.GONE);
        }

        // In a two-level column, tapping a parent that has children only fills the child list and
        // keeps the popup open, and nothing is committed until a child is tapped. A parent without
        // children, and any entry of a one-level column, is committed at once.
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pressedParent[0] = position;
                parentAdapter.setPressPostion(position);
                parentAdapter.notifyDataSetChanged();

                boolean showChildLV = false;
                if (index == 0) {
                    showChildLV = true;
                }
                if (!isFromCategoryListActivity && index == 1) {
                    showChildLV = true;
                }

                if (showChildLV){
                    // Null for entries without children, which includes the default entry at
                    // position 0.
                    List<CategoryData> subCategoryList = categories.get(index).get(position).children;

                    final List<String> childWordList = new ArrayList<String>();
                    final PopupAdapter childAdapter = new PopupAdapter(CategoryResultActivity.this, R.layout.popup_item, childWordList, -1, -1);

                    if (subCategoryList != null && subCategoryList.size() > 0) {
                        for (CategoryData categoryData : subCategoryList){
                            childWordList.add(categoryData.name);
                        }
                        childListView.setAdapter(childAdapter);
                        // A new parent makes the old child index meaningless, so the first child
                        // is marked.
                        childAdapter.setPressPostion(0);
                    }

                    // No children to choose from, so the parent itself is committed and results
                    // reload from the first page.
                    if (childWordList.size() == 0) {
                        categorySelection[index] = position;
                        subcategorySelection[index] = 0;
                        popupButton.setText(parentWordList.get(position));
                        popupButton.hidePopup();
                        requestData(true);
                    }
                } else {
                    // Commits the tapped entry, clears the child pick, closes the popup and
                    // reloads from the first page.
                    categorySelection[index] = position;
                    subcategorySelection[index] = 0;
                    popupButton.setText(parentWordList.get(position));
                    popupButton.hidePopup();
                    requestData(true);
                }
            }
        });

        // Commits the parent tapped last together with this child. Tapping parent 3 and then child
        // 2 stores 3 and 2, and the button shows that child's name.
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categorySelection[index] = pressedParent[0];
                subcategorySelection[index] = position;

                CategoryData categoryData = categories.get(index).get(categorySelection[index]).children.get(subcategorySelection[index]);
                popupButton.setText(categoryData.name);
                popupButton.hidePopup();

                requestData(true);
            }
        });
    }

    /**
     * Loads the featured courses for the board, only in category mode, as one page of up to 999
     * starting at 0 and for the same category and subcategory as the results.
     */
    public void requestListData() {
        if (isFromCategoryListActivity) {
            try {
                JSONObject params = new JSONObject();
                params.put("start", 0);
                params.put("limit", 999);
                params.put("category", categoryId);
                params.put("subcategory", subcategoryId);

                request(Request.Method.GET, "/course/showFeaturedCourseList", params, new NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Cleared first so a repeated response replaces the board's courses
                        // instead of adding to them.
                        topList.clear();
                        JSONArray array = response.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++){
                            JSONObject courseJson = array.optJSONObject(i);
                            if (courseJson != null) {
                                Course course = new Course(courseJson);
                                // Every course loaded here is marked featured.
                                course.setIsFeatured("1");
                                topList.add(course);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int status, String errorMessage) {
                        Toast.makeText(CategoryResultActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries one page of schools. A refresh starts at 0; a load-more starts after the loaded
     * schools, so with 20 schools loaded the request asks for start 20 and limit mPageSize. Filter
     * parameters are added only for columns whose selection is not 0.
     */
    protected void requestData(Boolean isRefresh) {
        Log.d("YiQiX", "request");
        try {
            JSONObject params = new JSONObject();
            if (isRefresh) {
                params.put("start", 0);
            } else {
                params.put("start", mData.size());
            }

            params.put("limit", mPageSize);

            // Category mode: column 0 gives district and, for a child other than 0,
            // businessdistrict; column 1 gives sort; column 2 gives filter.
            if (isFromCategoryListActivity) {
                params.put("category", categoryId);
                params.put("subcategory", subcategoryId);

                if (categorySelection[0] != 0) {
                    CategoryData area = categories.get(0).get(categorySelection[0]);
                    params.put("district", area.id);
                    if (subcategorySelection[0] != 0) {
                        params.put("businessdistrict", area.children.get(subcategorySelection[0]).id);
                    }
                }
                if (categorySelection[1] != 0) {
                    params.put("sort", categories.get(1).get(categorySelection[1]).id);
                }
                if (categorySelection[2] != 0) {
                    params.put("filter", categories.get(2).get(categorySelection[2]).id);
                }

            } else {
                // Search mode: column 0 overrides category and subcategory, column 1 gives
                // district and businessdistrict, and column 2 gives sort.
                params.put("keywords", keyword);
                if (categorySelection[0] != 0) {
                    CategoryData category = categories.get(0).get(categorySelection[0]);
                    params.put("category", category.id);
                    if (subcategorySelection[0] != 0) {
                        params.put("subcategory", category.children.get(subcategorySelection[0]).id);
                    }
                }
                if (categorySelection[1] != 0) {
                    CategoryData area = categories.get(1).get(categorySelection[1]);
                    params.put("district", area.id);
                    if (subcategorySelection[1] != 0) {
                        params.put("businessdistrict", area.children.get(subcategorySelection[1]).id);
                    }
                }
                if (categorySelection[2] != 0) {
                    params.put("sort", categories.get(2).get(categorySelection[2]).id);
                }
            }

            request(Request.Method.GET, "/course/queryCourseData", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray array = response.optJSONArray("data");

                    // A refresh clears both lists before adding. Both branches add one false flag
                    // per school added, so mData and shouldExpandArray keep the same length and
                    // every school starts collapsed.
                    if (isRefresh) {
                        shouldExpandArray.clear();
                        mData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject schoolJson = array.optJSONObject(i);
                            if (schoolJson != null) {
                                School school = new School(schoolJson);
                                mData.add(school);
                                shouldExpandArray.add(false);
                            }
                        }
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject schoolJson = array.optJSONObject(i);
                            if (schoolJson != null) {
                                School school = new School(schoolJson);
                                mData.add(school);
                                shouldExpandArray.add(false);
                            }
                        }
                    }

                    // Rebuilds the activity-level popups so their labels and highlights follow the
                    // committed selections.
                    setupPopupButton(findViewById(R.id.filter_bar), 0);
                    setupPopupButton(findViewById(R.id.filter_bar), 1);
                    setupPopupButton(findViewById(R.id.filter_bar), 2);

                    mAdapter.notifyDataSetChanged();
                    // Called after success and after failure alike, so the list is always told
                    // that the load finished.
                    listView.onLoadMoreComplete();
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(CategoryResultActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    listView.onLoadMoreComplete();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the results into rows: row 0 is the board or an empty placeholder, row 1 the inline
     * filter row, and from row 2 on the rows of each school as counted by rowCount and found by
     * whichCell.
     */
    private class ItemAdapter extends BaseAdapter {
        Context mContext;

        public ItemAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Adds the two fixed rows to the school rows. For example, one collapsed school with
            // five courses (4 rows) and one with a single course (2 rows) give 8. With no rows and
            // no filter set the list is empty, but a filtered search with no results keeps the
            // filter row so the filter can be changed.
            int totalRow = 0;
            for (int i = 0; i < mData.size(); i++) {
                totalRow += rowCount(i);
            }
            if ((totalRow != 0) || (categorySelection[0] != 0) || (categorySelection[1] != 0) || (categorySelection[2] != 0)) {
                return 2 + totalRow;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound through whichCell in getView, not through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return ItemType.size;
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is the board only in category mode with at least five featured courses;
            // otherwise it is the zero-height placeholder.
            int type = 0;
            if (position == 0) {
                if (topList.size() < 5) {
                    type = ItemType.ZERO_HEIGHT.ordinal();
                } else {
                    if (isFromCategoryListActivity) {
                        type = ItemType.FEATURED_COURSE_BOARD.ordinal();
                    } else {
                        type = ItemType.ZERO_HEIGHT.ordinal();
                    }
                }
            } else if (position == 1){
                type = ItemType.POPUP_BUTTONS.ordinal();
            } else {
                CellClassHolder holder = whichCell(position - 2);
                type = holder.type.ordinal();
            }
            return type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // ListView only hands back a recycled view of the same view type, so a non-null
            // convertView already has the layout for this type.
            final ItemType type = ItemType.valueOf(getItemViewType(position));

            if (view == null) {
                switch (type) {
                    case FEATURED_COURSE_BOARD:
                        view =  LayoutInflater.from(mContext).inflate(R.layout.list_item_result_pager, parent, false);
                        break;
                    case POPUP_BUTTONS:
                        view = LayoutInflater.from(mContext).inflate(R.layout.include_filter_bar, parent, false);
                        break;
                    case ITEM_SCHOOL_INFO:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_result_school, parent, false);
                        break;
                    case ITEM_COURSE_INFO:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_result_course, parent, false);
                        break;
                    case ITEM_MORE_COURSE:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_result_expand, parent, false);
                        break;
                    case ZERO_HEIGHT:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_zero_height_view, parent, false);
                        break;
                    default:
                        break;
                }
            }

            switch (type) {
                case FEATURED_COURSE_BOARD:
                    // Filled once per activity, and only when at least five featured courses are
                    // loaded, because only then is row 0 this type.
                    if (isLoadTop) {
                        isLoadTop = false;
                        LayoutInflater inflater = LayoutInflater.from(CategoryResultActivity.this);

                        LinearLayout top_ll = (LinearLayout) view.findViewById(R.id.top_ll);
                        if (topList.size() > 4) {
                            // Walks topList from the end and inserts each view at index 0, so the
                            // row ends in topList order. For example, with courses A..E, E is
                            // added first and A last, landing leftmost. The rank badge follows
                            // topList order, so A, first in the ranking, gets the first badge.
                            for (int i=0; i < topList.size(); i++) {
                                final Course top_course = topList.get(topList.size() -i -1);
                                View v = inflater.inflate(R.layout.list_item_top,null);
                                // The view inserted last lands leftmost, and its padding is
                                // cleared.
                                if (i == topList.size()-1) {
                                    v.setPadding(0,0,0,0);
                                }

                                v.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(CategoryResultActivity.this,CourseDetailActivity.class);
                                        intent.putExtra("course",top_course);
                                        startActivity(intent);
                                    }
                                });

                                top_ll.addView(v,0,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
                                ImageView top_course_logo = (ImageView)v.findViewById(R.id.course_logo);
                                TextView top_course_name = (TextView)v.findViewById(R.id.course_name);
                                ImageView top_course_rank = (ImageView)v.findViewById(R.id.top_count);
                                TextView top_course_grade = (TextView)v.findViewById(R.id.course_grade);
                                top_course_name.setText(top_course.getCourseName());
                                // Names longer than 7 characters are cut to the first 6 plus
                                // "...", so a 9-character name shows 6 characters and the
                                // ellipsis.
                                if (top_course.getCourseName().length()>7)
                                    top_course_name.setText(top_course.getCourseName().substring(0,6)+"...");
                                top_course_grade.setText(""+top_course.getScore());
                                // Courses without album images keep the layout's default image.
                                if (top_course.getAlbum().size()>0)
                                    Picasso.with(mContext).load(top_course.getAlbum().get(0)).into(top_course_logo);
                                if (i == topList.size()-1) {
                                    top_course_rank.setImageDrawable(getResources().getDrawable(R.drawable.the_first));
                                } else if (i == topList.size()-2) {
                                    top_course_rank.setImageDrawable(getResources().getDrawable(R.drawable.the_second));
                                } else {
                                    top_course_rank.setImageDrawable(getResources().getDrawable(R.drawable.the_another));
                                }
                            }
                        }

                    }
                    break;
                case POPUP_BUTTONS:
                    // The inline row is rebound on every getView from the same selections as the
                    // activity-level bar, so both show the same labels.
                    setupPopupButton(view, 0);
                    setupPopupButton(view, 1);
                    setupPopupButton(view, 2);
                    break;
                case ITEM_SCHOOL_INFO: {
                    // Subtracts the two fixed rows to get the row index within the schools.
                    CellClassHolder holder = whichCell(position - 2);
                    final School school = holder.school;

                    ImageView school_logo = (ImageView) view.findViewById(R.id.school_logo);

                    ImageView school_isAuthentication = (ImageView) view.findViewById(R.id.school_isAuthentication);
                    // Only the exact string "0" hides the badge; any other value, null included,
                    // shows it.
                    if ("0".equals(school.getIsAttestation())) {
                        school_isAuthentication.setVisibility(View.GONE);
                    } else {
                        school_isAuthentication.setVisibility(View.VISIBLE);
                    }

                    TextView school_isFavorable = (TextView) view.findViewById(R.id.school_isFavorable);
                    if ("0".equals(school.getIsFavorable())) {
                        school_isFavorable.setVisibility(View.GONE);
                    } else {
                        school_isFavorable.setVisibility(View.VISIBLE);
                    }

                    TextView school_name = (TextView) view.findViewById(R.id.school_name);
                    RatingBar school_rating = (RatingBar) view.findViewById(R.id.school_rating);

                    TextView school_businessArea = (TextView) view.findViewById(R.id.school_businessArea);
                    TextView school_distance = (TextView) view.findViewById(R.id.school_distance);

                    if (school.getLogoUrl() != null && school.getLogoUrl().length() > 0) {
                        Picasso.with(mContext).load(school.getLogoUrl()).placeholder(R.mipmap.placeholder_campaign).into(school_logo);
                    }
                    school_name.setText(school.getName());
                    school_rating.setProgress(school.getRating());
                    String address = school.getAddress();
                    // Addresses longer than 10 characters are cut to the first 8 plus "...", so a
                    // 12-character address shows 8 characters and the ellipsis; 9 or 10 characters
                    // show in full.
                    if (address.length() > 10) {
                        address = address.substring(0,8)+"...";
                    }
                    school_businessArea.setText(address);
                    school_distance.setText(school.getLocation().distanceString());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,SchoolDetailActivity.class);
                            intent.putExtra("school",school);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                }
                case ITEM_COURSE_INFO: {
                    CellClassHolder holder = whichCell(position - 2);
                    final School school = holder.school;
                    final Course course = holder.course;
                    TextView course_name = (TextView) view.findViewById(R.id.course_name);
                    TextView label_a = (TextView) view.findViewById(R.id.label_a);
                    TextView price_xianjia = (TextView) view.findViewById(R.id.price_xianjia);
                    TextView price_qujian = (TextView) view.findViewById(R.id.price_qujian);
                    TextView price_yuanjia = (TextView) view.findViewById(R.id.price_yuanjia);
                    course_name.setText(course.getCourseName());
                    label_a.setText(course.getSubcategoryName());

                    // Featured courses show only the trial label. Otherwise price type 3 shows the
                    // discount price and the original price, and every other type shows
                    // displayString in the range view. The unused views are cleared because a
                    // recycled row would otherwise keep the previous course's text.
                    Price mprices = course.getMprices();
                    if (course.getIsFeatured().equals("1")) {
                        TextView label_b = (TextView) view.findViewById(R.id.label_b);
                        label_b.setVisibility(View.VISIBLE);
                        price_qujian.setText("免费试听");
                        price_xianjia.setText("");
                        price_yuanjia.setText("");
                    } else {
                        TextView label_b = (TextView) view.findViewById(R.id.label_b);
                        label_b.setVisibility(View.GONE);
                        if (mprices.getType() != 3) {
                            price_qujian.setText(mprices.displayString());
                            price_xianjia.setText("");
                            price_yuanjia.setText("");
                        } else {
                            price_xianjia.setText("" + mprices.getDiscount_price());
                            price_yuanjia.setText("" + mprices.getPrice());
                            price_qujian.setText("");
                        }
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,CourseDetailActivity.class);
                            intent.putExtra("course",course);
                            intent.putExtra("currentSchool",school);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                }
                case ITEM_MORE_COURSE: {
                    final CellClassHolder holder = whichCell(position - 2);
                    School school = holder.school;

                    // Two courses are shown when collapsed, so five courses produce a label
                    // counting 3 others.
                    int otherCourseNum = school.getCourses().size() - 2;
                    TextView expand_tv = (TextView) view.findViewById(R.id.expand_tv);
                    expand_tv.setText("查看其它"+otherCourseNum+"个课程");

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expands this school: rowCount now returns one row per course plus
                            // the header, so getCount grows and the rows shift. The flag stays
                            // true until a refresh rebuilds the list.
                            shouldExpandArray.set(holder.schoolIndex, true);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
                default:
                    break;
            }

            return view;
        }

        // A collapsed school with more than two courses shows its header, two courses and a "more" row.
        private int rowCount(int schoolIndex) {
            int rowInSchool = 0;

            School school = mData.get(schoolIndex);

            // Expanded schools and schools with at most two courses get one header row plus one
            // row per course, so two courses give 3 rows and five expanded courses give 6.
            if (!shouldExpandArray.get(schoolIndex) && school.getCourses().size() > 2) {
                rowInSchool = 4;
            } else {
                rowInSchool = 1 + school.getCourses().size();
            }

            return rowInSchool;
        }

        /**
         * Walks the schools in order and subtracts each school's row count until the row falls
         * inside one. Offset 0 is the header, offset 3 of a collapsed school is the "more" row,
         * and any other offset n is course n - 1. With schools of 4 and 2 rows, row 5 becomes
         * offset 1 of the second school, its first course. The row must be below the sum of
         * rowCount, which getCount keeps true.
         */
        private CellClassHolder whichCell(int row) {
            int rowRemain = row;
            int i = 0;
            while (true) {
                School school = mData.get(i);
                int schoolRowCount = rowCount(i);
                if (rowRemain < schoolRowCount) {
                    CellClassHolder holder = new CellClassHolder();
                    holder.school = school;
                    holder.schoolIndex = i;
                    if (rowRemain == 0) {
                        holder.type = ItemType.ITEM_SCHOOL_INFO;
                    } else {
                        // Only a collapsed school with more than two courses has four rows, so
                        // offset 3 can be the "more" row only for such a school.
                        if (!shouldExpandArray.get(i) && rowRemain == 3) {
                            holder.type = ItemType.ITEM_MORE_COURSE;
                        } else {
                            Course course = school.getCourses().get(rowRemain - 1);
                            holder.type = ItemType.ITEM_COURSE_INFO;
                            holder.course = course;
                        }
                    }
                    return holder;
                } else {
                    rowRemain -= schoolRowCount;
                    i++;
                }

            }
        }

        /**
         * Result of whichCell; course is set only for course rows and stays null for header and
         * "more" rows.
         */
        private class CellClassHolder {
            public School school;
            public int schoolIndex;
            public ItemType type;
            public Course course;
        }

    }
}
