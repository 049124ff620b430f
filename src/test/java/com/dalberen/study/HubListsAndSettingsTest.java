/*
 * Exercises the signed-in lists of the personal hub (applications, comments, notifications,
 * followed schools and coupons) together with settings and feedback, checking both the screens and
 * the counts in the server-side Store. signedIn resets the Store before it signs in, so every test
 * sees the same seeded counts; for example 13 follows before a removal and 12 after. Rows are read
 * through the adapter-based helpers, and replies are awaited with waitFor. delivered copies an
 * Intent through a Parcel, so a detail screen gets the same copy a device would give it.
 */
package com.dalberen.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.dalberen.study.model.Application;
import com.dalberen.study.model.Coupon;
import com.dalberen.study.model.School;
import com.dalberen.study.server.Store;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The hub's applications, comments, notifications, followed schools, coupons and settings. */
public class HubListsAndSettingsTest extends AppTest {

    @Before
    public void signedIn() {
        // The reset comes first so that the session signIn creates belongs to freshly seeded data.
        Store.get().reset();
        signIn();
    }

    // ---- my applications ----

    @Test
    public void applicationIsOpenedCancelledAndDeleted() {
        MyApplicationsActivity apps = start(MyApplicationsActivity.class);
        ListView list = (ListView) apps.findViewById(R.id.campaign_list);
        waitForRows(list, 5);
        int rows = list.getAdapter().getCount();
        assertEquals("自由泳进阶", text(list, 1, R.id.apply_item_course_name));
        // The expected statuses of rows 0 to 5 in the seeded order; row 1 is application 13, which
        // is cancelled and deleted below.
        String[] shown = {"已评价", "处理中", "已取消", "处理中", "待评价", "成功"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(list, i, R.id.apply_item_status));
        }

        clickRow(list, 1);
        // A parcelled copy, so the Application read back also proves that it survives parcelling.
        Intent open = delivered(next(apps));
        Application application = open.getParcelableExtra("application");
        assertEquals("13", application.getId());
        ApplicationDetailActivity detail = start(ApplicationDetailActivity.class, open);
        assertEquals("处理中", text(detail, R.id.status_text));
        assertEquals("取消报名", text(detail, R.id.action_btn));

        // First tap cancels: the detail switches to its delete action, and the server records
        // status 3 for application 13.
        click(detail, R.id.action_btn);
        waitFor(() -> "取消报名成功！".equals(toast()));
        assertEquals("已取消", text(detail, R.id.status_text));
        assertEquals("删除记录", text(detail, R.id.action_btn));
        assertEquals("3", Store.get().applicationStatus("13"));

        // the list keeps its own copy, unchanged: opened again from it, cancelling is refused
        clickRow(list, 1);
        // A second detail screen opened from the list's stale copy still offers cancelling, and
        // the server refuses it.
        click(start(ApplicationDetailActivity.class, next(apps)), R.id.action_btn);
        waitFor(() -> "当前状态不能进行此操作取消报名失败".equals(toast()));

        // Second tap on the first detail deletes the record, so the server moves to status 6 and
        // the screen finishes with RESULT_OK.
        click(detail, R.id.action_btn);
        waitFor(detail::isFinishing);
        assertEquals("删除报名成功！", toast());
        assertEquals("6", Store.get().applicationStatus("13"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Robolectric does not pass a finished screen's result back by itself, so the detail's
        // result Intent is handed to the list here.
        shadowOf(apps).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The list drops the deleted row, so the row that followed it, also cancelled, moves up
        // into row 1.
        assertEquals(rows - 1, list.getAdapter().getCount());
        assertEquals("已取消", text(list, 1, R.id.apply_item_status));
    }

    @Test
    public void applicationToReviewOpensTheEvaluationAndTheCommentMarksItReviewed() {
        MyApplicationsActivity apps = start(MyApplicationsActivity.class);
        ListView list = (ListView) apps.findViewById(R.id.campaign_list);
        waitForRows(list, 5);
        // Row 4 is the one waiting for a review, so its detail offers the evaluation instead of
        // cancelling.
        clickRow(list, 4);
        ApplicationDetailActivity detail = start(ApplicationDetailActivity.class, next(apps));
        assertEquals("去评价", text(detail, R.id.action_btn));
        click(detail, R.id.action_btn);
        Intent evaluate = next(detail);
        assertEquals(CourseEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("26", evaluate.getStringExtra("courseID"));

        // The count is taken before submitting, so the check below measures exactly the one new
        // comment for course 26.
        int before = Store.get().comments("26");
        CourseEvaluateActivity form = start(CourseEvaluateActivity.class, evaluate);
        // All four rating bars get a value along with the text before the form is submitted.
        for (int id : new int[] {R.id.evaluat_rating_a, R.id.evaluat_rating_b, R.id.evaluat_rating_c, R.id.evaluat_rating_d}) {
            ((RatingBar) form.findViewById(id)).setRating(4);
        }
        ((TextView) form.findViewById(R.id.evaluat_et)).setText("教练很耐心，三周就学会了换气和蹬腿。");
        click(form, R.id.evaluate_btn);
        waitFor(form::isFinishing);
        assertEquals(before + 1, Store.get().comments("26"));

        // A new list screen loads again from the server, where row 4 now counts as reviewed.
        MyApplicationsActivity again = start(MyApplicationsActivity.class);
        ListView fresh = (ListView) again.findViewById(R.id.campaign_list);
        waitForRows(fresh, 5);
        assertEquals("已评价", text(fresh, 4, R.id.apply_item_status));
    }

    // ---- my comments ----

    @Test
    public void myCommentsListNewestFirstAndAUserWithoutCommentsSeesTheEmptyImage() throws Exception {
        MyEvaluateActivity mine = start(MyEvaluateActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.notification_list);
        waitForRows(list, 3);
        // The newest comment comes first, in row 1, and the older one follows in row 2.
        assertEquals("小班上课互动多，比之前上的大班效果好很多。", text(list, 1, R.id.content_tv));
        assertEquals("青少年篮球训练营", ((TextView) row(list, 1).findViewById(R.id.course_cell).findViewById(R.id.title_tv)).getText().toString());
        assertEquals("内容有点难度，但是老师会课后单独答疑，很负责。", text(list, 2, R.id.content_tv));
        assertEquals(View.GONE, mine.findViewById(R.id.sorry_img).getVisibility());

        // Signing up a second account: the message request makes the server issue the code that
        // Store.code returns, and the signup reply carries that account's token.
        int comments = Store.get().comments("1");
        String mobile = "13900000099";
        new URL("http://api.study-app.example/api/v1/message/" + mobile).openStream().close();
        JSONObject body = new JSONObject().put("mobile", mobile).put("password", PASSWORD)
                .put("verify_code", Store.get().code(mobile)).put("role", "user").put("channel", "deer");
        String token = post("/signup", body).getJSONObject("data").getString("token");
        // Replacing the stored token makes the next screen load as the new account, which has no
        // comments yet.
        mine.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        MyEvaluateActivity none = start(MyEvaluateActivity.class);
        waitFor(() -> none.findViewById(R.id.sorry_img).getVisibility() == View.VISIBLE);
        // a first comment, then a pull on the list: the image goes
        none.request(Request.Method.POST, "/service/course_comment/commitComment", new JSONObject().put("course_id", "1")
                .put("content", "老师讲得很清楚，课后还有不少练习。").put("rating", 5).put("teacher_rating", 5).put("attitude", 5).put("atmosphere", 5), null);
        // The list is pulled only after the server holds the new comment, so the refresh cannot
        // miss it.
        waitFor(() -> Store.get().comments("1") == comments + 1);
        ListView empty = (ListView) none.findViewById(R.id.notification_list);
        // A drag from y 10 to y 310 over 200 ms, a 300 px pull down from the top, which triggers
        // the list's refresh.
        long t = SystemClock.uptimeMillis();
        empty.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        empty.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 310, 0));
        empty.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 310, 0));
        waitForRows(empty, 2);
        assertEquals(View.GONE, none.findViewById(R.id.sorry_img).getVisibility());
    }

    // ---- my notifications ----

    @Test
    public void notificationsOpenTheirLinkAndAreDeletedOneByOneOrAll() {
        MyNotificationsActivity notices = start(MyNotificationsActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.notification_list);
        waitForRows(list, 3);
        // Row 1 carries a link and shows the link mark; row 2 has none.
        assertEquals("节日祝福", text(list, 1, R.id.title));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.url_indicator).getVisibility());
        assertEquals("新课上线", text(list, 2, R.id.title));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.url_indicator).getVisibility());

        clickRow(list, 1);
        Intent link = next(notices);
        // Tapping a linked row opens a web screen with the link's address, and the row's title
        // becomes the toolbar title.
        assertEquals("http://cdn.study-app.example/campaign-13.html", link.getStringExtra("url"));
        CommonWebViewActivity page = start(CommonWebViewActivity.class, link);
        assertEquals("节日祝福", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("http://cdn.study-app.example/campaign-13.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // a notification without a link, and the pull header, open nothing
        clickRow(list, 2);
        clickRow(list, 0);
        assertNull(next(notices));
        // A long press on the header row offers no removal.
        longPress(list, 0);
        assertEquals(View.GONE, notices.findViewById(R.id.dialog_remove_item).getVisibility());

        longPress(list, 2);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.dialog_remove_item).getVisibility());
        // Removing row 2 deletes that notice on the server, leaving 12, and the next notice moves
        // up into row 2.
        click(notices, R.id.remove_item_btn);
        waitFor(() -> "账号安全".equals(text(list, 2, R.id.title)));
        assertEquals(12, Store.get().notices(MOBILE));

        // Emptying asks through a dialog first; only the confirmation clears the server list.
        click(notices, R.id.empty_btn);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.dialog).getVisibility());
        click(notices, R.id.confirm_btn);
        // With no notices left the adapter still holds two rows.
        waitFor(() -> Store.get().notices(MOBILE) == 0 && list.getAdapter().getCount() == 2);
    }

    // ---- my followed schools ----

    @Test
    public void followedSchoolsOpenAndAreUnfollowed() throws Exception {
        MyAttentionActivity attention = start(MyAttentionActivity.class);
        ListView list = (ListView) attention.findViewById(R.id.notification_list);
        waitForRows(list, 3);
        assertEquals("启明教育 中关村校区", text(list, 0, R.id.school_name));
        assertEquals("启明教育 国贸校区", text(list, 1, R.id.school_name));

        clickRow(list, 1);
        Intent open = next(attention);
        assertEquals("2", ((School) open.getParcelableExtra("school")).getId());
        SchoolDetailActivity detail = start(SchoolDetailActivity.class, open);
        waitFor(() -> "启明教育 国贸校区".equals(text(detail, R.id.school_name)));  // from the server's reply

        // tapping beside the button closes the overlay and keeps the school
        longPress(list, 0);
        // A tap on the overlay outside its button only hides it, and the server keeps all 13
        // follows.
        click(attention, R.id.dialog_remove_item);
        assertEquals(View.GONE, attention.findViewById(R.id.dialog_remove_item).getVisibility());
        assertEquals(13, Store.get().follows(MOBILE));

        longPress(list, 0);
        click(attention, R.id.remove_item_btn);
        waitFor(() -> "删除成功！".equals(toast()));
        // After the removal, the school that was in row 1 moves into row 0.
        waitFor(() -> "启明教育 国贸校区".equals(text(list, 0, R.id.school_name)));
        assertEquals(12, Store.get().follows(MOBILE));

        // the last school in view asks for more; the footer stays busy until the reply, so no second ask
        list.setSelection(list.getAdapter().getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());  // no reply runs meanwhile
        // The footer is the adapter's last row, and its first child is the busy indicator.
        View busy = ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
        assertEquals(View.VISIBLE, busy.getVisibility());
        waitFor(() -> busy.getVisibility() == View.GONE);
        // After the reply the list holds 12 + 1 rows and the footer is hidden, so only one page
        // was added.
        assertEquals(12 + 1, list.getAdapter().getCount());

        // followed elsewhere, a school without coupons shows no offer mark
        attention.request(Request.Method.POST, "/service/interest/add", new JSONObject().put("type", 1).put("id", "15"), null);
        waitFor(() -> Store.get().follows(MOBILE) == 13);
        ListView again = (ListView) start(MyAttentionActivity.class).findViewById(R.id.notification_list);
        waitForRows(again, 3);
        // The newly followed school comes first, and it shows no offer mark.
        assertEquals("飞扬体育俱乐部 中关村馆", text(again, 0, R.id.school_name));
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.school_isFavorable).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.school_isFavorable).getVisibility());
    }

    // ---- my coupons ----

    @Test
    public void usableCouponsOpenTheirDetailAndExpiredOnesAreGreyedAndStayShut() {
        MyCouponsActivity coupons = start(MyCouponsActivity.class);
        // The pager creates the tabs after the activity starts, so the test waits until the second
        // one exists.
        waitFor(() -> tab(coupons, 1) != null);
        ListView usable = (ListView) tab(coupons, 0).getView().findViewById(R.id.list);
        ListView expired = (ListView) tab(coupons, 1).getView().findViewById(R.id.list);
        waitForRows(usable, 3);
        waitForRows(expired, 3);
        assertEquals("英语课程立减500元", text(usable, 0, R.id.coupon_context));
        assertEquals("日语试听免费券", text(usable, 1, R.id.coupon_context));
        assertEquals(View.GONE, row(usable, 0).findViewById(R.id.out_time).getVisibility());
        // Both dates are formatted in the default time zone, as the row formats them: the start
        // with its year, the end as month and day only.
        assertEquals("使用期限：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1420070400000L))  // seeded times
                + "~" + new SimpleDateFormat("MM-dd").format(new Date(2145830400000L)), text(usable, 0, R.id.coupon_down));
        assertEquals("亲子游泳赠泳具", text(expired, 0, R.id.coupon_context));
        assertEquals(View.VISIBLE, row(expired, 0).findViewById(R.id.out_time).getVisibility());
        usable.setSelection(usable.getAdapter().getCount() - 2);  // the last coupon: the footer loads more
        waitForRows(usable, 13);
        // The added page brings the list to 13 rows, the new coupon landing in row 12.
        assertEquals("钢琴考级辅导9折", text(usable, 12, R.id.coupon_context));

        clickRow(usable, 1);
        Intent open = next(coupons);
        assertEquals(CouponDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail is told it comes from the user's own coupons, and it receives the coupon as a
        // Parcelable.
        assertTrue(open.getBooleanExtra("fromMyCouponList", false));
        assertEquals("2", ((Coupon) open.getParcelableExtra("coupon")).getId());
        CouponDetailActivity detail = start(CouponDetailActivity.class, open);
        assertEquals("日语试听免费券", text(detail, R.id.coupon_title));

        clickRow(expired, 0);
        // An expired coupon opens nothing.
        assertNull(next(coupons));
    }

    // ---- settings ----

    @Test
    public void settingsLeadToAboutUsAndClearTheCache() throws Exception {
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.about_us_btn);
        AboutUsActivity about = start(AboutUsActivity.class, next(settings));
        click(about, R.id.call_service_btn);
        assertEquals(View.VISIBLE, about.findViewById(R.id.dialog_call_service).getVisibility());
        click(about, R.id.confirm_btn);
        // Confirming in the call dialog starts a direct call to the tel: URI.
        Intent call = next(about);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
        click(about, R.id.user_agreement_btn);
        UserAgreementActivity agreement = start(UserAgreementActivity.class, next(about));
        // The agreement is loaded from the app's assets, not from the network.
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview_agreement)).getLastLoadedUrl());

        // a cached reply, and a file of the image cache
        Cache.Entry reply = new Cache.Entry();
        // A non-empty entry under the key hot in the screen's own Volley cache.
        reply.data = "{}".getBytes();
        settings.mQueue.getCache().put("hot", reply);
        // A file inside the picasso-cache folder under the app's cache directory; the parent
        // folder has to be created first.
        File image = new File(settings.getCacheDir(), "picasso-cache/logo.0");
        image.getParentFile().mkdirs();
        image.createNewFile();
        click(settings, R.id.clean_cache);
        assertEquals("缓存已清除", toast());
        // Clearing removes the cached reply and deletes the image file.
        assertNull(settings.mQueue.getCache().get("hot"));
        assertFalse(image.exists());
    }

    @Test
    public void feedbackMustBeOneTo500Characters() {
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.idea_btn);
        IdeaTicklingActivity feedback = start(IdeaTicklingActivity.class, next(settings));
        TextView content = (TextView) feedback.findViewById(R.id.evaluat_et);
        // With no text the form is refused before anything is sent.
        click(feedback, R.id.ok_btn);
        assertEquals("请输入反馈！", toast());
        content.setText(repeat(501));
        click(feedback, R.id.ok_btn);
        // 501 characters are refused, and the toast names the one extra character; the server
        // still has no feedback.
        assertEquals("请少于500字！（多1字", toast());
        assertEquals(0, Store.get().feedbacks());

        // Exactly 500 characters pass, so the limit includes 500; together with the contact line
        // the form is sent and the screen finishes.
        content.setText(repeat(500));
        ((TextView) feedback.findViewById(R.id.evaluat_et2)).setText("me@example.com");
        click(feedback, R.id.ok_btn);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", toast());
        assertEquals(1, Store.get().feedbacks());
    }

    // ---- helpers ----

    /** What a started screen gets on a device: a copy of the Intent, through a Parcel. */
    private static Intent delivered(Intent intent) {
        // Written and then rewound to position 0 before reading; without the rewind
        // createFromParcel would read from the end of the data.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Parcelable extras such as Application and Coupon are read with this class loader, which
        // can find the app's classes; the framework's default loader cannot.
        copy.setExtrasClassLoader(HubListsAndSettingsTest.class.getClassLoader());
        return copy;
    }

    private static Fragment tab(MyCouponsActivity activity, int position) {
        // The tag under which a FragmentPagerAdapter adds each page: the pager's view id followed
        // by the position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * n copies of one CJK character; each is a single char, so the length is n: 501 is one over
     * the limit and 500 is exactly at it.
     */
    private static String repeat(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append('意');
        }
        return s.toString();
    }
}
