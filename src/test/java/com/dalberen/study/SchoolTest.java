/*
 * Drives the school detail screen and the screens it opens, under Robolectric, against the app's
 * Store, which seed resets before every test. Each test reaches the detail the way a user does.
 * school() runs a keyword search and clicks the first school row to capture the Intent. detail()
 * starts SchoolDetailActivity from that Intent and waits for its data. open() clicks a view and
 * checks which screen the resulting Intent targets, so each button can be followed to its screen
 * and that screen's contents asserted.
 */
package com.dalberen.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.study.model.Course;
import com.dalberen.study.model.School;
import com.dalberen.study.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A school's detail and the screens it leads to. */
public class SchoolTest extends AppTest {

    /**
     * Runs before each test so that changes one test makes at the Store, such as a follow toggled
     * at the server, do not carry into the next test.
     */
    @Before
    public void seed() {
        Store.get().reset();
    }

    /**
     * School 2 (启明教育 国贸校区) as the search results open it: 4 coupons, 5 other campuses,
     * 2 photos, 19 comments, courses in 3 categories.
     */
    private static Intent school() {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), CategoryResultActivity.class)
                .putExtra("isFromCategoryListActivity", false).putExtra("keyword", "新概念");
        CategoryResultActivity results = start(CategoryResultActivity.class, search);
        ListView list = (ListView) results.findViewById(R.id.list);
        // The wait for 2 matches the row clicked next: positions 0 and 1 are the board and the
        // filters, so the school rows have to arrive first.
        waitForRows(list, 2);
        row(list, 2).performClick();  // 0 board, 1 filters, 2 the first school
        return next(results);
    }

    private static SchoolDetailActivity detail(Intent school) {
        SchoolDetailActivity detail = start(SchoolDetailActivity.class, school);
        // The test takes the other-campus label gaining its 查看其他校区( prefix as the sign that the
        // school has loaded; assertions made earlier could still see the layout's initial texts.
        waitFor(() -> text(detail, R.id.other_school).startsWith("查看其他校区("));
        return detail;
    }

    /**
     * Fails at once when the click started a different screen than expected, so a miswired button
     * shows up here rather than as a confusing failure inside the next screen.
     */
    private static Intent open(Activity activity, int id, Class<?> screen) {
        click(activity, id);
        Intent intent = next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void schoolDetailShowsTheSchoolAndLeadsToItsScreens() {
        SchoolDetailActivity detail = detail(school());
        assertEquals("启明教育 国贸校区", text(detail, R.id.school_name));
        assertEquals("朝阳区建国门外大街1号", text(detail, R.id.school_address));
        assertEquals("2张", text(detail, R.id.pic_length));
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.coupon_view)).getChildCount());
        assertEquals("学员评论(19)", text(detail, R.id.comment_count_tv));
        assertEquals("查看其他校区(5)", text(detail, R.id.other_school));

        SchoolDetailPicActivity pictures = start(SchoolDetailPicActivity.class, open(detail, R.id.school_pic_btn, SchoolDetailPicActivity.class));
        // The grid's adapter count must agree with the 2张 the detail screen showed for the photos.
        assertEquals(2, ((GridView) pictures.findViewById(R.id.school_pic_grid)).getAdapter().getCount());

        // A controller is kept here, unlike with start, so that recreate can be called on the
        // activity below.
        ActivityController<SchoolCoursesActivity> shown = Robolectric.buildActivity(SchoolCoursesActivity.class,
                open(detail, R.id.course_btn, SchoolCoursesActivity.class)).setup();
        // Four pages: 全部 plus one page per course category, for the school's three categories.
        waitFor(() -> ((ViewPager) shown.get().findViewById(R.id.pager)).getAdapter().getCount() == 4);
        ((ViewPager) shown.get().findViewById(R.id.pager)).setCurrentItem(3);
        shown.recreate();  // a rotation: the pager's pages come back through their empty constructor
        SchoolCoursesActivity courses = shown.get();
        ViewPager pager = (ViewPager) courses.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 4);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        assertEquals("职业技能", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);
        // The tag has the format FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>, so this finds the 职业技能 page's fragment after the recreate.
        ListView tab = (ListView) courses.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView().findViewById(R.id.notification_list);
        waitForRows(tab, 2);
        assertEquals(2 + 1, tab.getAdapter().getCount());  // Java开发工程师, Python数据分析 + footer
        row(tab, 0).performClick();
        Intent course = next(courses);
        // The course intent carries both the course and the school it was opened from as
        // Parcelables; 13 is the id of this tab's first course.
        assertEquals("13", ((Course) course.getParcelableExtra("course")).getId());
        assertEquals("2", ((School) course.getParcelableExtra("currentSchool")).getId());
        // the course's 查看全部 lists the school, then the course's and the school's other campuses, each once
        CourseDetailActivity courseDetail = start(CourseDetailActivity.class, course);
        ListView courseRows = (ListView) courseDetail.findViewById(R.id.list);
        waitForRows(courseRows, 8);
        // Waiting for 8 rows makes sure row 6, whose detail_info_ll opens the campus list, exists
        // before it is clicked.
        row(courseRows, 6).findViewById(R.id.detail_info_ll).performClick();
        ListView campuses = (ListView) start(OtherSchoolActivity.class, next(courseDetail)).findViewById(R.id.notification_list);
        // 1 + 5 is the school itself plus its five other campuses; the course's campuses add no
        // rows because each campus is listed once.
        assertEquals(1 + 5, campuses.getAdapter().getCount());

        OtherSchoolActivity others = start(OtherSchoolActivity.class, open(detail, R.id.other_school_btn, OtherSchoolActivity.class));
        // The detail's own campus button must reach the same list as the course's 查看全部.
        assertEquals(1 + 5, ((ListView) others.findViewById(R.id.notification_list)).getAdapter().getCount());

        Intent comments = open(detail, R.id.comment_section, SchoolCommentListActivity.class);
        SchoolCommentListActivity list = start(SchoolCommentListActivity.class, comments);
        ListView rows = (ListView) list.findViewById(R.id.list);
        waitForRows(rows, 2);
        // 12 is the first page of the 19 comments; the rest would come in through the footer's
        // load more.
        assertEquals(1 + 12 + 1, rows.getAdapter().getCount());  // pull header, first page, footer
    }

    @Test
    public void followingNeedsLoginThenFollowsAndUnfollowsAtTheServer() {
        Intent school = school();
        SchoolDetailActivity detail = detail(school);
        assertEquals("关注", text(detail, R.id.add_guanzhu));
        // Before sign-in the button reads 关注, and tapping it leads to login instead of following.
        open(detail, R.id.add_guanzhu, LoginActivity.class);

        signIn();
        // The count is read from the Store after sign-in, so the checks below are relative to the
        // seeded number rather than a fixed one.
        int follows = Store.get().follows(MOBILE);
        // A new detail screen is started so that it loads the follow state for the signed-in user.
        detail = detail(school);  // the seeded user follows school 2
        assertEquals("取消关注", text(detail, R.id.add_guanzhu));
        click(detail, R.id.add_guanzhu);
        // The button text and the Store count are checked only after the toast, which marks the
        // server's answer to the unfollow.
        waitFor(() -> "取消成功！".equals(toast()));
        assertEquals("关注", text(detail, R.id.add_guanzhu));
        assertEquals(follows - 1, Store.get().follows(MOBILE));
        click(detail, R.id.add_guanzhu);
        waitFor(() -> "关注成功！".equals(toast()));
        assertEquals("取消关注", text(detail, R.id.add_guanzhu));
        assertEquals(follows, Store.get().follows(MOBILE));
        // Two follow toggles must leave the coupons as they were: still 4 views, not rebuilt or
        // doubled.
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.coupon_view)).getChildCount());
    }

    @Test
    public void callDialsTheSchoolAndShareSendsIt() {
        SchoolDetailActivity detail = detail(school());
        click(detail, R.id.call_school_btn);
        // The call button opens a panel inside the detail layout, not a new screen, and the panel
        // lists the school's phone numbers.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dialog_call_service).getVisibility());
        ListView phones = (ListView) detail.findViewById(R.id.tell_list);
        clickRow(phones, 0);
        Intent call = next(detail);
        // ACTION_CALL places the call directly, unlike ACTION_DIAL; picking a number also hides
        // the panel again.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-62550014", call.getDataString());
        assertEquals(View.GONE, detail.findViewById(R.id.dialog_call_service).getVisibility());

        click(detail, R.id.share_button);
        // The started intent is the chooser, and the ACTION_SEND it wraps sits in its
        // EXTRA_INTENT, as Intent.createChooser builds it.
        Intent send = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("启明教育 国贸校区", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("朝阳区建国门外大街1号"));
    }
}
