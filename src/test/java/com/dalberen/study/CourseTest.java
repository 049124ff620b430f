/*
 * Drives the course screens end to end under Robolectric against the in-process Store, which
 * seed() resets before each test so that counts start from the seeded data. Each test reaches a
 * course the way a user would, through the featured list or a keyword search, and then opens
 * CourseDetailActivity with the resulting intent. Screens launched from there are not run
 * automatically: the test takes the next started intent, starts that activity itself, and later
 * hands its result code back with receiveResult. Assertions check both what the views show and
 * what the Store recorded, such as favourites, applications, uploads and comments.
 */
package com.dalberen.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalberen.study.server.Store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Course detail, sign-up, evaluation, a comment's photos. */
public class CourseTest extends AppTest {

    /**
     * At 19 characters this is long enough to pass the 15-character minimum, and its prefixes of
     * 14 and 15 characters test that boundary from both sides.
     */
    static final String REVIEW = "老师讲解清楚，课堂氛围轻松，收获很大。";

    @Before
    public void seed() {
        // The tests read counts such as favourites(MOBILE) and comments("3") and expect exact
        // values, so the Store must begin each test in its seeded state.
        Store.get().reset();
    }

    /** Featured course 1 (14 comments, schools 1, 2 and 5) as the featured list opens it. */
    private static Intent featuredCourse() {
        // Opens the featured list and clicks row 1, which the javadoc gives as course 1, then
        // returns the intent the click started instead of letting it run.
        FeaturedCourseListActivity featured = start(FeaturedCourseListActivity.class);
        ListView list = (ListView) featured.findViewById(R.id.featured_course_list);
        waitForRows(list, 2);
        clickRow(list, 1);
        return next(featured);
    }

    /** The first course the search results list for the keyword, opened with its school. */
    private static Intent courseFromResults(String keyword) {
        // With isFromCategoryListActivity false the results screen is opened as a keyword search
        // rather than from a category.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), CategoryResultActivity.class)
                .putExtra("isFromCategoryListActivity", false).putExtra("keyword", keyword);
        CategoryResultActivity results = start(CategoryResultActivity.class, search);
        ListView list = (ListView) results.findViewById(R.id.list);
        waitForRows(list, 3);
        row(list, 3).performClick();  // 0 board, 1 filters, 2 school, 3 its first course
        return next(results);
    }

    /** The detail screen once the course and its first comments are shown. */
    private static CourseDetailActivity detail(Intent course) {
        // A course intent from either helper can be passed here more than once: the favourites
        // test does this to reopen the same course after signing in.
        CourseDetailActivity detail = start(CourseDetailActivity.class, course);
        waitForRows(list(detail), 8);  // 8 header rows + comments + the load-more footer
        return detail;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    private static String className(Intent intent) {
        // Compared against X.class.getName() to tell which screen a click would have opened.
        return intent.getComponent().getClassName();
    }

    @Test
    public void courseDetailShowsTheCourseAndPagesItsComments() {
        CourseDetailActivity detail = detail(featuredCourse());
        ListView list = list(detail);
        assertEquals("精品课详情", text(detail, R.id.toolbar_title));
        assertEquals("少儿英语启蒙班", text(row(list, 0), R.id.fcourse_title));
        assertEquals("课程简介", text(row(list, 1), R.id.subtitle));
        assertEquals("王丽", text(row(list, 4), R.id.teacher_name));
        assertEquals("启明教育 中关村校区", text(row(list, 6), R.id.school_name));
        assertEquals("用户评论", text(row(list, 7), R.id.subtitle));
        // 8 header rows, the first page of 12 of course 1's 14 comments, and the load-more footer:
        // 21 rows.
        assertEquals(8 + 12 + 1, list.getAdapter().getCount());

        // The proxy port is read here so the finally block can put it back and the later load in
        // this test, and later tests, can reach the server again.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");  // no network: loading more fails
        try {
            // Index 21 - 2 = 19 is the last comment; index 20 is the footer.
            list.setSelection(list.getAdapter().getCount() - 2);
            waitFor(() -> "无网络".equals(toast()));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // Scrolling back to the top before the second jump to the end means the list moves to its
        // last rows afresh instead of staying where the failed load left it.
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        list.setSelection(list.getAdapter().getCount() - 2);  // the last comment: the footer loads more
        waitForRows(list, 8 + 12 + 1);
        // The second page adds the remaining 2 comments: 8 + 14 + 1 = 23.
        assertEquals(8 + 14 + 1, list.getAdapter().getCount());

        row(list, 2).findViewById(R.id.detail_info_ll).performClick();
        Intent intro = next(detail);
        assertEquals(CommonWebViewActivity.class.getName(), className(intro));
        assertEquals("http://cdn.study-app.example/course-1.html", intro.getStringExtra("url"));
        assertEquals("课程详情", intro.getStringExtra("title"));

        row(list, 6).findViewById(R.id.detail_info_ll).performClick();
        OtherSchoolActivity others = start(OtherSchoolActivity.class, next(detail));
        ListView schools = (ListView) others.findViewById(R.id.notification_list);
        // Course 1 is taught at three schools, so the other-schools list has three rows, and row 2
        // is the last of them.
        assertEquals(3, schools.getAdapter().getCount());
        assertEquals("启明教育 东直门校区", text(row(schools, 2), R.id.school_name));
    }

    @Test
    public void aCourseRatedThreeAndAHalfShowsHalfAStar() {
        FeaturedCourseListActivity featured = start(FeaturedCourseListActivity.class);
        ListView courses = (ListView) featured.findViewById(R.id.featured_course_list);
        waitForRows(courses, 9);
        clickRow(courses, 9);  // course 17: its two comments rate it 3.5
        View cover = row(list(detail(next(featured))), 0);
        // A delta of 0 demands exactly 3.5, so a half star has to be shown rather than a rating
        // rounded to a whole number.
        assertEquals(3.5f, ((RatingBar) cover.findViewById(R.id.fcourse_rating_bar)).getRating(), 0);
        assertEquals("少儿钢琴启蒙", text(cover, R.id.fcourse_title));
    }

    @Test
    public void favouritesNeedLoginThenChangeAtTheServer() {
        Intent course = featuredCourse();
        CourseDetailActivity detail = detail(course);
        click(detail, R.id.add_shoucang);
        // Signed out, the favourite button only sends the user to login and changes nothing in the
        // Store.
        assertEquals(LoginActivity.class.getName(), className(next(detail)));

        signIn();
        // The count is read after signIn and before any toggle, so the two later asserts are
        // relative to the seeded total.
        int favourites = Store.get().favourites(MOBILE);
        detail = detail(course);  // course 1 is among the seeded user's favourites
        // Because course 1 starts as a favourite, the first press removes it and the second adds
        // it back, leaving the total where it began.
        click(detail, R.id.add_shoucang);
        waitFor(() -> "删除成功！".equals(toast()));
        assertEquals(favourites - 1, Store.get().favourites(MOBILE));
        click(detail, R.id.add_shoucang);
        waitFor(() -> "收藏成功！".equals(toast()));
        assertEquals(favourites, Store.get().favourites(MOBILE));
    }

    @Test
    public void shareSendsTheCourseAndTheSchoolCanBeCalled() {
        CourseDetailActivity detail = detail(featuredCourse());
        click(detail, R.id.share_button);
        Intent chooser = next(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, so its subject and text are read from
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("启明教育", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("少儿英语启蒙班"));

        View school = row(list(detail), 6);
        ListView phones = (ListView) detail.findViewById(R.id.tell_list);
        school.findViewById(R.id.call_school).performClick();
        // The call dialog is a view inside the detail layout that is made visible, not a separate
        // Dialog, so it is found by id.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dialog_call_service).getVisibility());
        assertEquals("校区电话", text(detail, R.id.dialog_call_title));
        clickRow(phones, 0);
        Intent call = next(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone row starts ACTION_CALL directly, with no dialer step in between.
        assertEquals("tel:010-62550007", call.getDataString());

        click(detail, R.id.call_service);  // on a featured course: customer service
        assertEquals("客服电话", text(detail, R.id.dialog_call_title));
        click(detail, R.id.confirm_btn);
        assertEquals("tel:400-000-0000", next(detail).getDataString());
        // After the customer-service dialog has been used, opening the school's dialog again must
        // still list the school's phones, so the shared tell_list is filled again for the school.
        school.findViewById(R.id.call_school).performClick();  // the school's phones are still there
        clickRow(phones, 0);
        assertEquals("tel:010-62550007", next(detail).getDataString());
    }

    @Test
    public void signingUpForAFeaturedCourseMarksItSignedUp() {
        signIn();
        int applications = Store.get().applications(MOBILE);
        CourseDetailActivity detail = detail(featuredCourse());
        assertEquals("免费试听", text(detail, R.id.free_try_btn_text));
        click(detail, R.id.free_try_btn);
        Intent form = next(detail);
        SignupOnlineActivity signup = start(SignupOnlineActivity.class, form);
        assertEquals("少儿英语启蒙班", text(signup, R.id.course_name));
        assertEquals("小明", text(signup, R.id.user_name));
        click(signup, R.id.submit_btn);
        // Submitting with no school chosen is refused with a toast, before any date is checked.
        assertEquals("请选择校区", toast());

        click(signup, R.id.school_picker_btn);
        AlertDialog schools = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(schools).clickOnItem(1);
        press(schools, DialogInterface.BUTTON_POSITIVE);
        assertEquals("启明教育 国贸校区", text(signup, R.id.textview_reserve_school));

        click(signup, R.id.time_picker_btn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // no day before today can be picked
        assertEquals(day.format(Calendar.getInstance().getTime()), day.format(picker.getDatePicker().getMinDate()));
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_MONTH, 7);
        // Calendar.MONTH and DatePicker both count months from 0, so the month can be passed
        // through unchanged.
        picker.updateDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DAY_OF_MONTH));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The chosen day is shown in the same yyyy-MM-dd form, e.g. a week after the 3rd of a
        // month shows the 10th.
        assertEquals(day.format(week.getTime()), text(signup, R.id.textview_reserve_time));

        click(signup, R.id.submit_btn);
        waitFor(signup::isFinishing);
        assertEquals(SignupSucceedActivity.class.getName(), className(next(signup)));
        assertEquals(applications + 1, Store.get().applications(MOBILE));
        // Robolectric does not deliver activity results on its own, so the form's result code is
        // handed to the detail screen for the form intent it started.
        shadowOf(detail).receiveResult(form, shadowOf(signup).getResultCode(), null);
        assertEquals("已报名", text(detail, R.id.free_try_btn_text));
        click(detail, R.id.free_try_btn);
        // Once signed up, the button starts nothing, so next() has no intent to return.
        assertNull(next(detail));
    }

    /** Presses a dialog button: the dialog handles it on the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Without idling, the dialog's listener would not yet have run when the caller reads the
        // field it sets.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Indexed by the slot number that addPhoto receives, from 0 to 3.
     */
    private static final int[] SLOTS = {R.id.pic_0, R.id.pic_1, R.id.pic_2, R.id.pic_3};

    /**
     * Picks a photo from the gallery into the given slot and waits for its upload. For the last
     * slot the gallery leaves the file empty and returns the photo's address instead.
     */
    private static void addPhoto(CourseEvaluateActivity evaluate, int slot) throws Exception {
        click(evaluate, SLOTS[slot]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);  // 相册
        Intent pick = shadowOf(evaluate).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // EXTRA_OUTPUT is the temporary file the screen expects the picked photo to be written
        // into.
        Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The widths 8 to 11 make each slot's PNG differ from the others.
        Bitmap.createBitmap(8 + slot, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/" + slot);
        // Slots 0 to 2 fill the temporary file; slot 3 leaves it empty and serves the same bytes
        // from the content URI, so both ways of reading the photo are exercised.
        if (slot < 3) {
            try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
                png.writeTo(out);
            }
        } else {
            shadowOf(evaluate.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        }
        // The picked photo's URI is returned as the result's data, as a gallery pick does.
        shadowOf(evaluate).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());  // the upload's progress dialog
    }

    /**
     * Sets the bars in the order a, b, c, d; bars after the last given value are left as they
     * were, which the validation test uses to leave some unrated.
     */
    private static void rate(CourseEvaluateActivity evaluate, int... stars) {
        int[] bars = {R.id.evaluat_rating_a, R.id.evaluat_rating_b, R.id.evaluat_rating_c, R.id.evaluat_rating_d};
        for (int i = 0; i < stars.length; i++) {
            ((RatingBar) evaluate.findViewById(bars[i])).setRating(stars[i]);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the photos are decoded for real: an empty file gives none
    public void evaluatingWithFourPhotosPutsTheCommentOnTheCourse() throws Exception {
        // Storage is mounted so the evaluation form can create its temporary photo file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent course = courseFromResults("新概念");  // ordinary course 3, one comment
        CourseDetailActivity detail = detail(course);
        click(detail, R.id.call_service);  // on an ordinary course: comment
        // Signed out, the comment button on an ordinary course goes to login like the favourite
        // button.
        assertEquals(LoginActivity.class.getName(), className(next(detail)));
        signIn();
        click(detail, R.id.call_service);
        Intent form = next(detail);
        CourseEvaluateActivity evaluate = start(CourseEvaluateActivity.class, form);
        // without storage the add slot says so instead of crashing on the missing temp file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(evaluate, R.id.pic_0);
        assertEquals("SD卡不可用", toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int slot = 0; slot < 4; slot++) {
            addPhoto(evaluate, slot);
        }
        // One upload for each slot, including slot 3, which was read through the content resolver.
        assertEquals(4, Store.get().uploads().size());
        ImageView fourth = (ImageView) evaluate.findViewById(R.id.pic_3);
        assertTrue(shadowOf(fourth.getDrawable()).getCreatedFromResId() != R.mipmap.add_pic);  // the photo, not "add"
        click(evaluate, R.id.pic_3);  // no fifth slot: the last photo only offers to be deleted
        assertEquals("是否删除？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The negative button keeps the photo, so the comment below is still sent with four
        // images.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        rate(evaluate, 5, 2, 4, 3);  // 总评, 师资水平, 教学态度, 课堂氛围
        ((EditText) evaluate.findViewById(R.id.evaluat_et)).setText(REVIEW);
        click(evaluate, R.id.evaluate_btn);
        waitFor(evaluate::isFinishing);
        assertEquals("提交成功", toast());
        // The newest comment stored for course 3 holds the form's fields as strings.
        Map<String, String> sent = Store.get().latestComment("3");
        assertEquals(REVIEW, sent.get("content"));
        assertEquals("5", sent.get("rating"));
        assertEquals("2", sent.get("teacher_rating"));
        assertEquals("4", sent.get("attitude"));
        assertEquals("3", sent.get("atmosphere"));
        // The photos travel as a JSON array of the four uploads.
        assertEquals(4, new JSONArray(sent.get("images")).length());

        // Handing the evaluation's result to the detail screen is what makes it reload its
        // comments.
        shadowOf(detail).receiveResult(form, shadowOf(evaluate).getResultCode(), null);
        ListView list = list(detail);
        // Course 3 gave 8 + 1 + 1 = 10 rows before; the new comment brings it to 11.
        waitForRows(list, 8 + 1 + 1);
        View comment = row(list, 8);  // newest first
        assertEquals(REVIEW, text(comment, R.id.content_tv));
        assertEquals("小明", text(comment, R.id.nickname_tv));
        // A comment with four photos shows the fourth image view.
        assertEquals(View.VISIBLE, comment.findViewById(R.id.image_3).getVisibility());
    }

    @Test
    public void anEvaluationNeedsEveryRatingAndFifteenToFiveHundredCharacters() {
        signIn();
        // The form is opened directly with a course id, without going through the detail screen.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), CourseEvaluateActivity.class).putExtra("courseID", "3");
        CourseEvaluateActivity evaluate = start(CourseEvaluateActivity.class, form);
        click(evaluate, R.id.evaluate_btn);
        // With nothing rated, the overall rating is the first thing checked.
        assertEquals("总评未评分", toast());
        rate(evaluate, 4, 4);
        click(evaluate, R.id.evaluate_btn);
        // The first two bars are rated, so the check stops at the third, which shows that the
        // ratings are checked in bar order.
        assertEquals("教学态度未评分", toast());
        rate(evaluate, 4, 4, 4, 4);
        EditText content = (EditText) evaluate.findViewById(R.id.evaluat_et);
        content.setText(REVIEW.substring(0, 14));
        // The counter shows how many characters are still needed: 15 - 14 = 1.
        assertEquals("加油！还差1个字哦~", text(evaluate, R.id.evaluat_et_tv));
        click(evaluate, R.id.evaluate_btn);
        assertEquals("您的评论未满15字~", toast());
        // 501 NUL characters each replaced with one character gives a text one over the 500 limit.
        content.setText(new String(new char[501]).replace('\0', '好'));
        click(evaluate, R.id.evaluate_btn);
        assertEquals("您的评论超过500字~", toast());
        // Neither refused submission reached the Store: course 3 still has only its seeded
        // comment.
        assertEquals(1, Store.get().comments("3"));

        content.setText(REVIEW.substring(0, 15));
        // Exactly 15 characters are accepted, so the minimum is inclusive.
        click(evaluate, R.id.evaluate_btn);
        waitFor(evaluate::isFinishing);
        assertEquals(2, Store.get().comments("3"));
    }

    @Test
    public void aCommentPhotoOpensTheGalleryAtThatPage() {
        CourseDetailActivity detail = detail(featuredCourse());
        ListView list = list(detail);
        View comment = null;
        // Comments start at row 8, after the header rows, and the scan stops at the first one that
        // shows photos.
        for (int i = 8; comment == null; i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.image_container).getVisibility() == View.VISIBLE) {
                comment = row;
            }
        }
        // This comment has two photos: the third image view is INVISIBLE rather than GONE, so it
        // still takes up its space in the row.
        assertEquals(View.INVISIBLE, comment.findViewById(R.id.image_2).getVisibility());
        comment.findViewById(R.id.image_1).performClick();
        Intent photos = next(detail);
        // Page numbers count from 0, so clicking the second image opens page 1.
        assertEquals(1, photos.getIntExtra("page", -1));
        assertEquals(2, photos.getStringArrayListExtra("imageUrls").size());
        PhotoGalleryActivity gallery = start(PhotoGalleryActivity.class, photos);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.photo_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The gallery opens at the page it was given, not at the first photo.
        assertEquals(1, pager.getCurrentItem());
    }
}
