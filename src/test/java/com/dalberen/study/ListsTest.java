/*
 * Drives three paged lists through their UI. Each test waits for a 12-row first page, scrolls to
 * the end to load another page, and pulls down to reload just the first page. It then opens a
 * row's detail screen, and the course and coupon lists also narrow their results through three
 * filter popups. The helpers at the bottom turn scrolls, drags and popup picks into main-looper
 * work. They count rows without the pull header and the load-more footer, which take adapter
 * positions 0 and count minus one.
 */
package com.dalberen.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalberen.study.model.City;
import com.dalberen.study.model.Coupon;
import com.dalberen.study.model.Course;
import com.dalberen.study.util.Util;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Featured courses, coupons and campaigns, each a pull-and-load list. */
public class ListsTest extends AppTest {

    @Before
    public void inBeijing() {
        // home opens these lists once a city is chosen
        Util.city = new City();
        // The static city is replaced before every test, so no test sees a city left over from
        // another.
        Util.city.id = "1";
        Util.city.name = "北京";
    }

    @Test
    public void featuredCoursesPageRefreshFilterAndOpenACourse() {
        FeaturedCourseListActivity activity = start(FeaturedCourseListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.featured_course_list);
        // rows drops the header and footer, so 12 here means exactly one page of data.
        waitFor(() -> rows(list) == 12);
        // Position 1 is the first data row because the pull header takes position 0.
        assertEquals("少儿英语启蒙班", text(list, 1, R.id.course_name));
        assertEquals("启明教育", text(list, 1, R.id.school_name));
        assertEquals("外语", text(list, 1, R.id.education_type));

        scrollToEnd(list);
        waitFor(() -> rows(list) > 12);
        // With the header at 0 and page one at 1 to 12, position 13 is the first row of the second
        // page.
        assertEquals("少儿游泳培训", text(list, 13, R.id.course_name));

        pull(list);
        // A pull replaces the rows instead of adding to them, so the count falls back to exactly
        // 12.
        waitFor(() -> rows(list) == 12);

        pick(activity, R.id.popupbutton0, "艺术");
        waitFor(() -> rows(list) == 4);
        assertEquals("少儿钢琴启蒙", text(list, 1, R.id.course_name));

        clickRow(list, 1);
        Intent course = next(activity);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        // The tapped row's course travels as a parcelable extra under the key "course".
        assertEquals("17", ((Course) course.getParcelableExtra("course")).getId());

        // area and sort go out with the category; back to all categories, area and sort stay
        pick(activity, R.id.popupbutton1, "东城区");
        waitFor(() -> rows(list) == 2);
        pick(activity, R.id.popupbutton2, "价格最低");
        // Sorting keeps the count, so the wait watches the first name to know the sorted page has
        // arrived.
        waitFor(() -> text(list, 1, R.id.course_name).equals("少儿中国舞"));
        assertEquals("少儿钢琴启蒙", text(list, 2, R.id.course_name));
        pick(activity, R.id.popupbutton0, "全部分类");
        // Six rows remain because the district and sort still apply after the category is reset.
        waitFor(() -> rows(list) == 6);
        assertEquals("自由泳进阶", text(list, 1, R.id.course_name));
    }

    @Test
    public void couponsPageRefreshFilterAndOpenACouponAndItsSchools() {
        CouponListActivity activity = start(CouponListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> rows(list) == 12);
        assertEquals("英语课程立减500元", text(list, 1, R.id.coupon_title));
        assertEquals("启明教育", text(list, 1, R.id.coupon_orgname));
        assertEquals("2300", text(list, 1, R.id.coupon_price));
        assertEquals("2800", text(list, 1, R.id.coupon_yuanjia));
        // a row that showed a cover shows the placeholder for a coupon without one
        waitFor(() -> width(list, R.id.coupon_cover) > 0 && width(list, R.id.coupon_cover) != 160);
        View shown = list.getChildAt(1);
        // Adapter position 2 maps to data index 1 because the header holds position 0.
        activity.mData.get(1).setCover("");
        // Rebinding the same recycled row view checks that a coupon without a cover gets the
        // placeholder, not the previous picture.
        list.getAdapter().getView(2, shown, list);
        assertEquals(160, width(list, R.id.coupon_cover));

        scrollToEnd(list);
        waitFor(() -> rows(list) > 12);
        assertEquals("钢琴考级辅导9折", text(list, 13, R.id.coupon_title));

        pull(list);
        waitFor(() -> rows(list) == 12);

        pick(activity, R.id.popupbutton0, "艺术");
        waitFor(() -> rows(list) == 5);
        assertEquals("钢琴体验课免费", text(list, 1, R.id.coupon_title));
        assertEquals("免费", text(list, 1, R.id.coupon_price));

        clickRow(list, 1);
        Intent detail = next(activity);
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        CouponDetailActivity coupon = start(CouponDetailActivity.class, detail);
        assertEquals("钢琴体验课免费", text(coupon, R.id.coupon_title));
        assertEquals("博雅艺术学校", text(coupon, R.id.coupon_orgname));
        assertEquals("免费", text(coupon, R.id.coupon_price));
        assertEquals("每人限领一张，不与其他优惠同享", text(coupon, R.id.coupon_explain));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The expected dates are formatted in the default time zone, so they match a screen that
        // formats in that same zone.
        assertEquals(day.format(new Date(1420070400000L)) + " - " + day.format(new Date(2145830400000L)),
                text(coupon, R.id.coupon_time));

        click(coupon, R.id.coupon_schools_btn);
        Intent schools = next(coupon);
        assertEquals("5", ((Coupon) schools.getParcelableExtra("coupon")).getId());
        // This school list has no header, so its rows start at position 0.
        ListView schoolList = (ListView) start(OtherSchoolActivity.class, schools).findViewById(R.id.notification_list);
        assertEquals(2, schoolList.getAdapter().getCount());
        assertEquals("博雅艺术学校 五道口校区", text(schoolList, 0, R.id.school_name));
        assertEquals("博雅艺术学校 王府井校区", text(schoolList, 1, R.id.school_name));

        pick(activity, R.id.popupbutton1, "东城区");
        waitFor(() -> rows(list) == 3);
        pick(activity, R.id.popupbutton2, "价格最低");
        // The wait keys on row 2 because the sort changes order, not count.
        waitFor(() -> text(list, 2, R.id.coupon_title).equals("寒假美术班特价"));
        assertEquals("钢琴体验课免费", text(list, 1, R.id.coupon_title));
        assertEquals("舞蹈课赠舞蹈服", text(list, 3, R.id.coupon_title));
        pick(activity, R.id.popupbutton0, "全部分类");
        waitFor(() -> rows(list) == 6);
    }

    @Test
    public void campaignsPageRefreshAndOpenACampaign() {
        CampaignListActivity activity = start(CampaignListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.campaign_list);
        waitFor(() -> rows(list) == 12);
        scrollToEnd(list);
        waitFor(() -> rows(list) > 12);
        pull(list);
        waitFor(() -> rows(list) == 12);

        clickRow(list, 1);
        Intent intent = next(activity);
        assertEquals(CampaignDetailActivity.class.getName(), intent.getComponent().getClassName());

        CampaignDetailActivity detail = start(CampaignDetailActivity.class, intent);
        assertEquals("年终感恩回馈", text(detail, R.id.campaign_title));
        WebView page = (WebView) detail.findViewById(R.id.web_view);
        assertEquals("http://cdn.study-app.example/campaign-14.html", shadowOf(page).getLastLoadedUrl());
        ImageView banner = (ImageView) detail.findViewById(R.id.campaign_banner);
        // the server's banner is 640 wide, the placeholder 160
        waitFor(() -> banner.getDrawable().getIntrinsicWidth() == 640);
    }

    @Test
    public void tapsOnThePullHeaderOrTheFooterOpenNothing() {
        ListView[] lists = {
                list(start(FeaturedCourseListActivity.class), R.id.featured_course_list),
                list(start(CouponListActivity.class), R.id.list),
                list(start(CampaignListActivity.class), R.id.campaign_list)};
        for (ListView list : lists) {
            waitFor(() -> rows(list) == 12);
            // Position 0 is the pull header and 13 the footer after a 12-row page. Tapping either
            // must start nothing, which the null below checks.
            clickRow(list, 0);
            clickRow(list, 13);
            assertNull(next((Activity) list.getContext()));
        }
    }

    /**
     * The width of the picture in the first row on screen, 0 while there is none. Picasso hands
     * pictures over in batches 200 ms apart, so the clock moves on.
     */
    private static int width(ListView list, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Child 1 is the first data row on screen while the list is at its top, since child 0 is
        // the header.
        Drawable picture = ((ImageView) list.getChildAt(1).findViewById(id)).getDrawable();
        return picture == null ? 0 : picture.getIntrinsicWidth();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Data rows: the list also holds the pull header and the load-more footer. */
    private static int rows(ListView list) {
        // A list without an adapter yet counts as 0 rows, so waits can poll before setup finishes.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    /** Scrolls down to the end, which asks for the next page. */
    private static void scrollToEnd(ListView list) {
        // The loop stops after 20 half-screen scrolls, so a list that never reaches its end still
        // ends the loop. Idling after each scroll lets the scroll listener ask for the next page.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Scrolls back up and drags the list down from its top. */
    private static void pull(ListView list) {
        // The pull only starts a refresh from the top, so the list is first scrolled back to
        // position 0.
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long t = SystemClock.uptimeMillis();
        // The down event lands near the top, at y 10.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The move drags 300 pixels down over 100 ms, so the header is pulled far enough to
        // release into a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 310, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    /** Opens the filter popup under the button and taps the entry, once the server has sent it. */
    private static void pick(Activity activity, int button, String entry) {
        click(activity, button);
        // The popup is not part of the activity's views, so it is taken from the application's
        // shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView entries = (ListView) popup.getContentView().findViewById(R.id.parent_lv);
        // The entries come from the server, so the wanted label may only appear some time after
        // the popup opens.
        waitFor(() -> indexOf(entries, entry) >= 0);
        clickRow(entries, indexOf(entries, entry));
        assertFalse(popup.isShowing());
        // After a pick the popup closes and the button shows the chosen label.
        assertEquals(entry, ((Button) activity.findViewById(button)).getText().toString());
    }

    private static int indexOf(ListView entries, String entry) {
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Items are compared by equals with the label, so only items equal to that string
            // match.
            if (entry.equals(entries.getAdapter().getItem(i))) {
                return i;
            }
        }
        // Returning -1 keeps the wait in pick polling until the entry arrives.
        return -1;
    }
}
