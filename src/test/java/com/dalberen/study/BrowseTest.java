/*
 * Robolectric tests of finding courses. They cover the city list with its side index and filter
 * box, the search screen's hot words and history, the category screen, and the result list with
 * its ranking board, school and course rows, popup filters and paging. The Store is reset before
 * each test, because searching changes the hot words. Helpers build the result screen's Intent for
 * browsing or for a search, read school names from the wrapped adapter, and drive the three
 * PopupButton filters through the latest popup window.
 */
package com.dalberen.study;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.study.model.City;
import com.dalberen.study.model.Course;
import com.dalberen.study.model.School;
import com.dalberen.study.server.Store;
import com.dalberen.study.util.Util;
import com.dalberen.study.view.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pw.h57.popupbuttonlibrary.PopupButton;

/** The city list, search, categories and the results. */
public class BrowseTest extends AppTest {

    /**
     * The filter row's buttons by column: area, sort and filter when browsing, and category, area
     * and sort after a search.
     */
    private static final int[] BUTTONS = {R.id.popupbutton0, R.id.popupbutton1, R.id.popupbutton2};

    @Before
    public void freshStore() {
        // a search counts its keyword as hot
        Store.get().reset();
    }

    @Test
    public void cityListPicksTheCityThatHomeShowsAndSaves() {
        // A controller, so the home screen can be resumed after a city is picked.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // next(home) is the Intent that home started during setup, while no city was chosen.
        CityListActivity cities = start(CityListActivity.class, next(home.get()));
        ListView list = (ListView) cities.findViewById(R.id.list);
        waitForRows(list, 4);
        // the located row, the hot header, two rows of three hot cities, then 15 cities by letter
        assertEquals(19, list.getAdapter().getCount());
        assertEquals("热门城市", text(list, 1, R.id.subtitle));
        assertEquals("北京", text(list, 2, R.id.title0));
        assertEquals("成都", text(list, 3, R.id.title2));
        // A row shows its letter header only when it starts a new letter: 北京 opens b, 长沙 opens c,
        // and row 6 shares row 5's letter.
        assertEquals(asList("北京", "b"), asList(text(list, 4, R.id.title), text(list, 4, R.id.section_title)));
        assertEquals(asList("长沙", "c"), asList(text(list, 5, R.id.title), text(list, 5, R.id.section_title)));
        assertEquals(View.GONE, row(list, 6).findViewById(R.id.section_header).getVisibility());

        // Back is refused while no city has been chosen.
        cities.onBackPressed();
        assertEquals("请选择一个城市", toast());
        assertFalse(cities.isFinishing());

        // Position 13 is 上海, the same row the side-bar test reaches through its s entry.
        clickRow(list, 13);
        assertTrue(cities.isFinishing());
        home.pause().resume();
        assertEquals("上海", ((TextView) home.get().findViewById(R.id.main_activity_city)).getText().toString());
        SharedPreferences saved = home.get().getSharedPreferences("city", Context.MODE_PRIVATE);
        // The choice is saved as a name and an id in the 'city' preferences.
        assertEquals(asList("上海", "2"), asList(saved.getString("city", null), saved.getString("cityID", null)));
    }

    @Test
    public void sideIndexHotLabelsAndSearchBoxPickCities() {
        CityListActivity cities = start(CityListActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.list);
        waitForRows(list, 4);
        SideBar bar = (SideBar) cities.findViewById(R.id.sideBar);
        // 热门 b c d g h n q s t w x
        touch(bar, 8, 12);
        // SideBar turns the touch into (int)(y / height * 12), which gives (int)8.5 = 8, the s
        // entry, and the adapter's SectionIndexer maps s to row 13.
        assertEquals(13, list.getFirstVisiblePosition());
        assertEquals("上海", text(list, 13, R.id.title));
        // Index 0 is the hot-city label, and its first character maps to the hot header at row 1.
        touch(bar, 0, 12);
        assertEquals(1, list.getFirstVisiblePosition());

        // Tapping the middle name in the second hot row picks that city directly.
        row(list, 3).findViewById(R.id.title1).performClick();
        assertEquals("杭州", Util.city.name);

        EditText box = (EditText) cities.findViewById(R.id.search_city);
        assertEquals("输入城市名", box.getHint().toString());  // the filter matches names only
        box.setText("东京");
        // Once there is text, the filter drops the located and hot rows and lists only matching
        // cities.
        assertEquals(0, list.getAdapter().getCount());
        box.setText("州");
        assertEquals(asList("广州", "杭州", "苏州"), asList(text(list, 0, R.id.title), text(list, 1, R.id.title), text(list, 2, R.id.title)));
        clickRow(list, 2);
        assertEquals(asList("12", "苏州"), asList(Util.city.id, Util.city.name));
        box.setText("");
        // Clearing the box brings back all 19 rows.
        assertEquals(19, list.getAdapter().getCount());
    }

    @Test
    public void searchOffersHotWordsAndOpensTheResults() {
        SearchActivity search = start(SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.list);
        // A row count of 0 waits only for an adapter that is not empty.
        waitForRows(list, 0);
        // 9 hot words in three rows, the history header, no history, the clear row
        assertEquals(6, list.getAdapter().getCount());
        // The hot words sit in rows 1 to 3, three per row in title0 to title2.
        assertEquals(asList("英语", "钢琴", "篮球"), asList(text(list, 1, R.id.title0), text(list, 1, R.id.title1), text(list, 3, R.id.title2)));
        row(list, 1).findViewById(R.id.title1).performClick();
        // Tapping a hot word opens the results for it and closes the search screen.
        assertResults(search, "钢琴");
        assertTrue(search.isFinishing());

        SearchActivity again = start(SearchActivity.class);
        EditText box = (EditText) again.findViewById(R.id.search_edit_text);
        box.setText("水彩");
        // IME_ACTION_GO from the keyboard searches for the typed text.
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertResults(again, "水彩");
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsUntilCleared() {
        // Five searches, with 钢琴 twice, each one on a new screen.
        for (String word : asList("钢琴", "少儿英语", "篮球", "钢琴", "少儿")) {
            SearchActivity search = start(SearchActivity.class);
            EditText box = (EditText) search.findViewById(R.id.search_edit_text);
            box.setText(word);
            box.onEditorAction(EditorInfo.IME_ACTION_GO);
        }
        SearchActivity search = start(SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.list);
        // the history shows at once, the hot words when they arrive
        waitForRows(list, 7);
        // 10 rows: the 6 of an empty history plus 4 distinct words.
        assertEquals(10, list.getAdapter().getCount());
        // "少儿" leaves the longer "少儿英语" as it is
        assertEquals(asList("少儿", "钢琴", "篮球", "少儿英语"), asList(text(list, 5, R.id.keyword), text(list, 6, R.id.keyword), text(list, 7, R.id.keyword), text(list, 8, R.id.keyword)));
        // The oldest entry comes last, at row 8, and tapping it searches for it again.
        row(list, 8).performClick();
        assertResults(search, "少儿英语");

        // Row 9 is the clear row: it sets the stored history to an empty string and takes the list
        // back to 6 rows.
        row(list, 9).performClick();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("", search.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("searchHistory", null));
    }

    @Test
    public void categoriesShowSubcategoriesThatOpenTheResults() {
        CategoryActivity categories = start(CategoryActivity.class);
        ListView list = (ListView) categories.findViewById(R.id.category_list);
        GridView grid = (GridView) categories.findViewById(R.id.category_grid);
        // The category list fills from the server, and the grid shows the subcategories of the
        // first category.
        waitForRows(list, 0);
        assertEquals(asList("外语", "艺术", "体育", "升学辅导", "职业技能"), texts(list, R.id.category_name));
        assertEquals(asList("英语", "日语", "韩语"), texts(grid, R.id.category_name));

        clickRow(list, 2);
        // Picking the third category reloads the grid, so the test waits for its new names.
        waitFor(() -> texts(grid, R.id.category_name).equals(asList("游泳", "篮球", "跆拳道")));
        // Tapping the second subcategory passes category 3 and subcategory 302.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent results = next(categories);
        assertEquals(CategoryResultActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(results.getBooleanExtra("isFromCategoryListActivity", false));
        assertEquals(asList("3", "302"), asList(results.getStringExtra("category"), results.getStringExtra("subcategory")));
    }

    @Test
    public void resultsShowSchoolsCoursesAndTheBoardAndOpenThem() {
        CategoryResultActivity results = start(CategoryResultActivity.class, browse("1", "101"));
        ListView list = (ListView) results.findViewById(R.id.list);
        // Row 0's ranking board exists only once the reply has filled it with course views.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.top_ll) != null);
        ViewGroup board = (ViewGroup) list.getChildAt(0).findViewById(R.id.top_ll);
        assertEquals(5, board.getChildCount());
        assertEquals("少儿英语启蒙班", ((TextView) board.getChildAt(0).findViewById(R.id.course_name)).getText().toString());
        // the ranking's first course, leftmost, has the first badge
        assertEquals(R.drawable.the_first, shadowOf(((ImageView) board.getChildAt(0).findViewById(R.id.top_count)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.the_second, shadowOf(((ImageView) board.getChildAt(1).findViewById(R.id.top_count)).getDrawable()).getCreatedFromResId());
        // Tapping a board entry opens that course, carrying its id and its featured flag.
        board.getChildAt(0).performClick();
        Course top = next(results).getParcelableExtra("course");
        assertEquals(asList("1", "1"), asList(top.getId(), top.getIsFeatured()));

        // Five schools for subcategory 101 in city 1, in the order the server returns them.
        assertEquals(asList("启明教育 中关村校区", "启明教育 国贸校区", "启明教育 西单校区", "启明教育 望京校区", "启明教育 东直门校区"), schools(list));
        assertEquals(asList("少儿英语启蒙班", "免费试听"), asList(text(list, 3, R.id.course_name), text(list, 3, R.id.price_qujian)));
        assertEquals(asList("新概念英语二册", "¥3200"), asList(text(list, 7, R.id.course_name), text(list, 7, R.id.price_qujian)));
        // Row 14 is the expand row of a school with two hidden courses, and tapping it puts the
        // first hidden course into that row.
        assertEquals("查看其它2个课程", text(list, 14, R.id.expand_tv));
        row(list, 14).performClick();
        assertEquals("剑桥少儿英语", text(list, 14, R.id.course_name));
        // a school's badge shows again on a row that a school without it used before
        View recycled = adapter(list).getView(8, null, list);
        // Row 8's school has no badge and row 2's has one, so reusing row 8's view for row 2 must
        // turn the badge back on.
        assertEquals(View.GONE, recycled.findViewById(R.id.school_isAuthentication).getVisibility());
        assertEquals(View.VISIBLE, adapter(list).getView(2, recycled, list).findViewById(R.id.school_isAuthentication).getVisibility());

        row(list, 2).performClick();
        Intent school = next(results);
        assertEquals(SchoolDetailActivity.class.getName(), school.getComponent().getClassName());
        // Row 2 is the header of the first school, id 1.
        assertEquals("1", ((School) school.getParcelableExtra("school")).getId());
        row(list, 7).performClick();
        Intent course = next(results);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("3", ((Course) course.getParcelableExtra("course")).getId());
        // Row 7's course carries its school, id 2, as currentSchool.
        assertEquals("2", ((School) course.getParcelableExtra("currentSchool")).getId());
    }

    @Test
    public void browseFiltersAreAreaSortAndFilter() {
        CategoryResultActivity results = start(CategoryResultActivity.class, browse("1", "101"));
        ListView list = (ListView) results.findViewById(R.id.list);
        // More than two rows means the two rows before the results plus at least one school.
        waitForRows(list, 2);
        // Area column, district 2, area 2: only one school is left.
        pick(list, 0, 2, 2);
        waitFor(() -> schools(list).equals(asList("启明教育 望京校区")));
        assertEquals("望京", button(list, 0).getText().toString());
        // Area 0 of the same district widens the list to two schools.
        pick(list, 0, 2, 0);
        waitFor(() -> schools(list).equals(asList("启明教育 国贸校区", "启明教育 望京校区")));
        // District 0 picked without a child brings back all five schools.
        pick(list, 0, 0, -1);
        waitFor(() -> schools(list).size() == 5);
        // a district closed without one of its areas changes no filter
        pick(list, 0, 2, -1);
        // Hiding the popup by hand leaves it without making a choice.
        button(list, 0).hidePopup();
        // Sort entry 3 reorders the same five schools.
        pick(list, 1, 3, -1);
        waitFor(() -> schools(list).equals(asList("启明教育 西单校区", "启明教育 东直门校区", "启明教育 中关村校区", "启明教育 国贸校区", "启明教育 望京校区")));
        // Filter entry 2 keeps three schools, still in the chosen sort order.
        pick(list, 2, 2, -1);
        waitFor(() -> schools(list).equals(asList("启明教育 东直门校区", "启明教育 中关村校区", "启明教育 国贸校区")));
        // Each button's label shows the current choice for its column.
        assertEquals(asList("全城", "价格最低", "认证"), asList(button(list, 0).getText().toString(), button(list, 1).getText().toString(), button(list, 2).getText().toString()));
    }

    @Test
    public void searchFiltersAreCategoryAreaAndSort() {
        CategoryResultActivity results = start(CategoryResultActivity.class, search("英语"));
        ListView list = (ListView) results.findViewById(R.id.list);
        waitForRows(list, 2);
        assertEquals("英语", ((TextView) results.findViewById(R.id.search_bar_tv)).getText().toString());
        // An English-language search matches six schools.
        assertEquals(6, schools(list).size());
        // nothing matches: the filter row stays, to change the filter
        pick(list, 0, 1, 3);
        // Only the two rows that come before the results remain.
        waitFor(() -> adapter(list).getCount() == 2);
        pick(list, 0, 0, -1);
        waitFor(() -> schools(list).size() == 6);
        // Area 1, child 0 narrows the list to one school, and area 0 afterwards undoes it.
        pick(list, 1, 1, 0);
        waitFor(() -> schools(list).equals(asList("启明教育 中关村校区")));
        pick(list, 1, 0, -1);
        waitFor(() -> schools(list).size() == 6);
        // Sort entry 3 orders all six schools.
        pick(list, 2, 3, -1);
        waitFor(() -> schools(list).equals(asList("启明教育 西单校区", "启明教育 东直门校区", "启明教育 中关村校区", "启明教育 国贸校区", "启明教育 望京校区", "启明教育 陆家嘴校区")));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // an empty search lists every school: 16, in pages of 12
        CategoryResultActivity results = start(CategoryResultActivity.class, search(""));
        ListView list = (ListView) results.findViewById(R.id.list);
        waitForRows(list, 2);
        assertEquals(12, schools(list).size());
        int rows = list.getAdapter().getCount();
        // Selecting the second-to-last row scrolls close to the end, which asks the server for the
        // next page.
        list.setSelection(rows - 2);
        waitFor(() -> list.getAdapter().getCount() > rows);
        assertEquals(16, schools(list).size());
        // The separate filter bar is visible after the scroll.
        assertEquals(View.VISIBLE, results.findViewById(R.id.filter_bar).getVisibility());
        // The four new schools follow the first twelve, at indexes 12 to 15.
        assertEquals(asList("飞扬体育俱乐部 望京馆", "飞扬体育俱乐部 东直门馆"), asList(schools(list).get(12), schools(list).get(15)));
    }

    /**
     * Browsing reads Util.city, so it is set to city 1 before the screen starts.
     */
    private static Intent browse(String category, String subcategory) {
        City beijing = new City();
        beijing.id = "1";
        beijing.name = "北京";
        Util.city = beijing;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryResultActivity.class);
        intent.putExtra("isFromCategoryListActivity", true);
        intent.putExtra("category", category);
        intent.putExtra("subcategory", subcategory);
        return intent;
    }

    /**
     * A search Intent sets no city, and an empty keyword lists every school.
     */
    private static Intent search(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryResultActivity.class);
        intent.putExtra("isFromCategoryListActivity", false);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    private static void assertResults(SearchActivity search, String keyword) {
        Intent results = next(search);
        assertEquals(CategoryResultActivity.class.getName(), results.getComponent().getClassName());
        // The default of true makes a missing extra fail the check.
        assertFalse(results.getBooleanExtra("isFromCategoryListActivity", true));
        assertEquals(keyword, results.getStringExtra("keyword"));
    }

    /** The text of one view in each row, each row freshly drawn by the adapter. */
    private static List<String> texts(android.widget.AbsListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static BaseAdapter adapter(ListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter, and the wrapped one counts
        // positions without the list's own headers and footers.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The school names of the result rows. */
    private static List<String> schools(ListView list) {
        List<String> names = new ArrayList<String>();
        BaseAdapter adapter = adapter(list);
        // Starts at 2, past the two rows before the results, and keeps only school rows, chosen by
        // view type.
        for (int i = 2; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == CategoryResultActivity.ItemType.ITEM_SCHOOL_INFO.ordinal()) {
                names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.school_name)).getText().toString());
            }
        }
        return names;
    }

    /** A filter button of the filter row at list position 1. */
    private static PopupButton button(ListView list, int column) {
        // getChildAt counts only visible children, so the first visible position is subtracted to
        // reach list position 1, which must be on screen.
        return (PopupButton) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(BUTTONS[column]);
    }

    /** Taps a filter button and picks an entry in its popup, and a child entry unless child is -1. */
    private static void pick(ListView list, int column, int parent, int child) {
        // hidePopup first, so each round opens a fresh popup. The loop ends once the parent list
        // holds more than one entry.
        waitFor(() -> {
            button(list, column).hidePopup();
            button(list, column).performClick();
            return popupList(R.id.parent_lv).getAdapter().getCount() > 1;
        });
        clickRow(popupList(R.id.parent_lv), parent);
        if (child >= 0) {
            clickRow(popupList(R.id.child_lv), child);
        }
        // Idling runs the reload that the pick started, and callers then use waitFor to see the
        // new rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView popupList(int id) {
        // Both lists live in the popup window that Robolectric saw open last.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Touches the side index at the middle of one of its keywords. */
    private static void touch(SideBar bar, int index, int keywords) {
        // y is the middle of row index out of keywords equal rows. For example, index 8 of 12
        // lands at 8.5/12 of the height.
        float y = bar.getHeight() * (index + 0.5f) / keywords;
        // Only ACTION_DOWN is sent, because SideBar already scrolls on a down event.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
