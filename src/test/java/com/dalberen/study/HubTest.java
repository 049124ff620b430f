/*
 * Tests the personal hub and the screens it opens: the own home page, personal info with its
 * avatar, sex, nickname and password changes, logout, favourites and footprints, each checked
 * against the Store's server-side state. Most tests call signedIn, which signs in and sets the
 * global Util.city as home would, because these screens are started directly without home.
 * Fragments in tabbed screens are looked up by class through fragment and list, so a lookup after
 * recreate finds the new instances. MediaScanner is registered as a content provider for the
 * camera flow, because Robolectric provides none.
 */
package com.dalberen.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalberen.study.model.City;
import com.dalberen.study.server.Store;
import com.dalberen.study.util.Util;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The personal hub, the own home page, personal info, favourites and footprints. */
public class HubTest extends AppTest {

    /**
     * The application context, used for shared preferences and system services outside any one
     * activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshServer() {
        // Each test starts from the seeded server data, so the counts asserted below (25, 24 and
        // so on) hold.
        Store.get().reset();
    }

    @Test
    public void theHubOpensEachPersonalScreen() {
        // A saved city keeps home from opening the city list; otherwise next(main) after the click
        // would return that Intent.
        app.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("city", "北京").putString("cityID", "1").commit();
        signIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_dashboard_btn);
        DashboardActivity hub = start(DashboardActivity.class, next(main));

        // rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.dashboard_home_btn, R.id.dashboard_info_btn, R.id.dashboard_fav_btn,
                R.id.dashboard_footprint_btn, R.id.dashboard_applications_btn, R.id.dashboard_evaluate_btn,
                R.id.dashboard_notifications_btn, R.id.dashboard_attention_btn, R.id.dashboard_coupons_btn,
                R.id.dashboard_setting_btn};
        Class<?>[] screens = {UserHomePagerActivity.class, PersonalInfoActivity.class, MyFavActivity.class,
                MyFootprintActivity.class, MyApplicationsActivity.class, MyEvaluateActivity.class,
                MyNotificationsActivity.class, MyAttentionActivity.class, MyCouponsActivity.class,
                SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(hub, rows[i]);
            Intent opened = next(hub);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (i == 0) {
                // The home-page row marks its screen as the own page with type 1; the info row
                // sends no isUserHome, unlike the home page's route further down.
                assertEquals("1", opened.getStringExtra("type"));
            } else if (i == 1) {
                assertNull(opened.getStringExtra("isUserHome"));
            }
        }
    }

    @Test
    public void withoutAnAccountTheRowsOpenTheLoginFirst() {
        DashboardActivity hub = start(DashboardActivity.class);
        int[] rows = {R.id.dashboard_home_btn, R.id.dashboard_info_btn, R.id.dashboard_fav_btn,
                R.id.dashboard_footprint_btn, R.id.dashboard_applications_btn, R.id.dashboard_evaluate_btn,
                R.id.dashboard_notifications_btn, R.id.dashboard_attention_btn, R.id.dashboard_coupons_btn};
        for (int row : rows) {
            click(hub, row);
            assertEquals(LoginActivity.class.getName(), next(hub).getComponent().getClassName());
        }
        click(hub, R.id.dashboard_setting_btn);
        // Settings opens with or without an account.
        assertEquals(SettingActivity.class.getName(), next(hub).getComponent().getClassName());
    }

    @Test
    public void theOwnHomePageLeadsToPersonalInfoWithTheStudentNumber() {
        signedIn();
        Intent intent = new Intent(app, UserHomePagerActivity.class).putExtra("type", "1");
        UserHomePagerActivity home = start(UserHomePagerActivity.class, intent);
        ListView list = (ListView) home.findViewById(R.id.home_list);
        // Row 0 of the list is the profile header, built here through the adapter.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("小明", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        // the tab row drawn again keeps the pinned tabs' choice
        home.findViewById(R.id.home_select).findViewById(R.id.user_home_select_good).performClick();
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.good_bg).getVisibility());
        // each scroll to the end adds ten rows
        for (int rows = 11; rows <= 21; rows += 10) {
            list.setSelection(rows - 2);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows + 10, list.getAdapter().getCount());
        }

        click(home, R.id.user_home_below_btn);
        Intent opened = next(home);
        assertEquals(PersonalInfoActivity.class.getName(), opened.getComponent().getClassName());
        // Opened from the home page, info receives isUserHome ok, which hides the logout button
        // and the phone and shows the student number.
        assertEquals("ok", opened.getStringExtra("isUserHome"));
        PersonalInfoActivity info = start(PersonalInfoActivity.class, opened);
        // the home page's faded toolbar leaves this screen's orange one opaque
        assertEquals(255, info.findViewById(R.id.toolbar).getBackground().getAlpha());
        assertEquals(View.GONE, info.findViewById(R.id.exit_btn).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.user_tel).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_study_number).getVisibility());
        assertEquals("未填写", detail(info, R.id.user_show));

        click(info, R.id.ll_study_number);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the number cell copies it to the clipboard and confirms with a toast.
        assertEquals("20150001", clipboard.getText().toString());
        assertEquals("已复制到剪切板", toast());
        assertEquals("20150001", text(info, R.id.user_study_number));

        // a restart restores the number with the rest of the signed-in user
        Util.loginUser = null;
        start(MainActivity.class);
        assertEquals("20150001", text(start(PersonalInfoActivity.class, opened), R.id.user_study_number));
    }

    @Test
    public void personalInfoShowsTheProfileAndOpensItsScreens() {
        signedIn();
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        assertEquals("小明", detail(info, R.id.user_nickname));
        assertEquals("男", detail(info, R.id.user_sex));
        // Only the middle four digits are masked in the list; the full number appears on the tel
        // screen below.
        assertEquals("138****0001", detail(info, R.id.user_tel));
        assertEquals("120", detail(info, R.id.user_credit_point));
        assertEquals("北京", detail(info, R.id.city_btn));
        assertEquals(View.VISIBLE, info.findViewById(R.id.exit_btn).getVisibility());

        click(info, R.id.user_nickname);
        assertEquals(ModificationNicknameActivity.class.getName(), next(info).getComponent().getClassName());
        click(info, R.id.user_password);
        assertEquals(ModificationPasswordActivity.class.getName(), next(info).getComponent().getClassName());
        click(info, R.id.city_btn);
        assertEquals(CityListActivity.class.getName(), next(info).getComponent().getClassName());

        click(info, R.id.user_tel);
        LookTelActivity tel = start(LookTelActivity.class, next(info));
        assertEquals("已绑定手机号 : 13800000001", text(tel, R.id.mobile_tv));
        click(info, R.id.user_credit_point);
        CreditPointActivity credit = start(CreditPointActivity.class, next(info));
        assertEquals("120", text(credit, R.id.user_credit_point));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // as the README's start runs: the gallery's photo is decoded for real
    public void anAvatarFromTheCameraIsCroppedAndOneFromTheGalleryIsReadBackBothUploadedAndSaved() throws Exception {
        // Mounted storage gives the camera a file to write to, and the registered provider answers
        // for the media store authority.
        signedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PersonalInfoActivity info = start(PersonalInfoActivity.class);

        click(info, R.id.user_head);
        assertEquals(View.VISIBLE, info.findViewById(R.id.dialog).getVisibility());
        // The upper dialog button picks the camera and hides the dialog.
        click(info, R.id.dialog_btn_up);
        assertEquals(View.GONE, info.findViewById(R.id.dialog).getVisibility());
        IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data, since its output goes to a file; the app then starts the
        // crop.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // return-data makes the crop return the bitmap itself in the data extra, which the result
        // below supplies.
        assertTrue(crop.intent.getBooleanExtra("return-data", false));
        Bitmap cropped = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> Store.get().uploads().size() == 1
                && Store.get().user(MOBILE).get("avatar").endsWith("/" + Store.get().uploads().get(0)));
        // The saved avatar URL is the CDN prefix followed by the uploaded file's name.
        assertEquals("http://cdn.study-app.example/" + Store.get().uploads().get(0), Store.get().user(MOBILE).get("avatar"));

        click(info, R.id.user_head);
        click(info, R.id.dialog_btn_below);
        IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Here the crop flag is the string true, and the gallery's output goes to a file named by
        // EXTRA_OUTPUT rather than coming back in the result.
        assertEquals("true", gallery.intent.getStringExtra("crop"));
        // the gallery writes its crop to the file the app named
        Uri output = gallery.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 64 x 64 PNG stands where the gallery's crop would write it; the result Intent
            // below is empty, so the app has to read this file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
        // saved at the server, and in the signed-in user once the reply is in
        waitFor(() -> Store.get().uploads().size() == 2
                && Store.get().user(MOBILE).get("avatar").endsWith("/" + Store.get().uploads().get(1))
                && Store.get().user(MOBILE).get("avatar").equals(Util.loginUser.getAvatarUrl()));
    }

    @Test
    public void theSexPickerSavesTheSexOnTheServer() {
        signedIn();
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        // The boy mark is visible before anything is picked.
        assertEquals(View.VISIBLE, info.findViewById(R.id.dialog_iv_boy).getVisibility());
        click(info, R.id.user_sex);
        assertEquals(View.VISIBLE, info.findViewById(R.id.dialog_sex).getVisibility());
        click(info, R.id.dialog_girl_btn);
        // Choosing girl saves gender 1 on the server and shows 女 in the sex cell once the reply
        // has arrived.
        waitFor(() -> "1".equals(Store.get().user(MOBILE).get("gender")) && "女".equals(detail(info, R.id.user_sex)));
        // The choice is also kept in the setting store under userSex.
        assertEquals("女", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("userSex", null));
    }

    @Test
    public void aNicknameIsRefusedWhenEmptyAndSavedOtherwise() {
        signedIn();
        ModificationNicknameActivity screen = start(ModificationNicknameActivity.class);
        click(screen, R.id.save_btn);
        // An empty nickname is refused locally, so the server value stays the same.
        assertEquals("昵称不能为空！", toast());
        assertEquals("小明", Store.get().user(MOBILE).get("nickname"));

        ((EditText) screen.findViewById(R.id.reset_get_nickname)).setText("学习达人");
        click(screen, R.id.save_btn);
        waitFor(screen::isFinishing);
        assertEquals("修改成功！", toast());
        assertEquals("学习达人", Store.get().user(MOBILE).get("nickname"));
        // A saved nickname goes to the server and to the setting store under nickName.
        assertEquals("学习达人", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("nickName", null));
    }

    @Test
    public void aPasswordChangeIsCheckedHereAndAtTheServer() {
        signedIn();
        ModificationPasswordActivity screen = start(ModificationPasswordActivity.class);
        // Empty fields and a mismatch between the new password and its repeat are caught locally;
        // a wrong current password is caught only by the server, and the stored password stays
        // unchanged.
        click(screen, R.id.next_btn);
        assertEquals("密码不能为空", toast());
        type(screen, "123456", "654321", "654320");
        click(screen, R.id.next_btn);
        assertEquals("密码输入不一致！", toast());
        type(screen, "111111", "654321", "654321");
        click(screen, R.id.next_btn);
        waitFor(() -> "原密码错误".equals(toast()));
        assertEquals(PASSWORD, Store.get().user(MOBILE).get("password"));

        // With the correct current password the change goes through and the screen finishes.
        type(screen, "123456", "654321", "654321");
        click(screen, R.id.next_btn);
        waitFor(screen::isFinishing);
        assertEquals("修改密码成功！", toast());
        assertEquals("654321", Store.get().user(MOBILE).get("password"));
    }

    @Test
    public void loggingOutUnregistersThePushIdThenClearsTheSession() {
        signedIn();
        // The hub is started first so it can be checked after logout, once the info screen has
        // finished.
        DashboardActivity hub = start(DashboardActivity.class);
        PersonalInfoActivity info = start(PersonalInfoActivity.class);
        // Old log entries are cleared so the search below sees only those written by the logout.
        ShadowLog.clear();
        click(info, R.id.exit_btn);
        assertTrue(info.isFinishing());
        assertNull(Util.loginUser);
        // The stored token is removed or emptied, so it reads as the empty default.
        assertEquals("", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", ""));
        // the unregistration went out with the token, before it was cleared
        assertTrue(ShadowLog.getLogsForTag("YiQiXue").stream().anyMatch(l -> l.msg.startsWith("Unegister JPush:")));

        // With the session gone, the hub sends the info row to login.
        click(hub, R.id.dashboard_info_btn);
        assertEquals(LoginActivity.class.getName(), next(hub).getComponent().getClassName());
    }

    @Test
    public void favouritesListCoursesAndFeaturedCoursesAndALongPressRemovesOne() {
        signedIn();
        MyFavActivity fav = start(MyFavActivity.class);
        // Both tabs are found by fragment class; the course tab's list and the featured tab's list
        // use different ids.
        ListView courses = list(fav, CollectNoBoutiqueFragment.class, R.id.course_list);
        ListView featured = list(fav, CollectBoutiqueFragment.class, R.id.notification_list);
        waitForRows(courses, 12);
        waitForRows(featured, 12);
        assertEquals("新概念英语二册", text(courses, 0, R.id.school_coures_name));
        assertEquals("少儿英语启蒙班", text(featured, 0, R.id.dashboard_course_name));
        assertEquals("雅思冲刺7分班", text(featured, 1, R.id.dashboard_course_name));
        // Selecting near the end makes the footer load one more course, 13 in all.
        courses.setSelection(courses.getAdapter().getCount() - 2);  // the last course: the footer loads more
        waitForRows(courses, 13);
        assertEquals("成人游泳速成", text(courses, 12, R.id.school_coures_name));

        // a long press offers removal; a tap beside the button removes nothing
        longPress(courses, 0);
        // The course tab's removal overlay has ids ending in an underscore; the featured tab uses
        // the ids without it.
        View overlay = fav.findViewById(R.id.dialog_remove_item_);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Tapping the overlay itself hides it without removing anything.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        longPress(courses, 0);
        click(fav, R.id.remove_item_btn_);
        waitFor(() -> "商务英语口语".equals(text(courses, 0, R.id.school_coures_name)));
        assertEquals("删除成功！", toast());
        // Both kinds of favourites share one server count: 26 seeded, 25 after this removal and 24
        // after the featured one.
        assertEquals(25, Store.get().favourites(MOBILE));

        longPress(featured, 1);
        assertEquals(View.VISIBLE, fav.findViewById(R.id.dialog_remove_item).getVisibility());
        click(fav, R.id.remove_item_btn);
        waitFor(() -> "日语N2直通车".equals(text(featured, 1, R.id.dashboard_course_name)));
        // Removing featured row 1 leaves row 0 in place.
        assertEquals("少儿英语启蒙班", text(featured, 0, R.id.dashboard_course_name));
        assertEquals(24, Store.get().favourites(MOBILE));
    }

    @Test
    public void footprintsRemoveOneOfItsKindOrClearAll() {
        signedIn();
        MyFootprintActivity prints = start(MyFootprintActivity.class);
        ListView schools = list(prints, MyFootprintSchoolFragment.class, R.id.notification_list);
        ListView courses = list(prints, MyFootprintCourseFragment.class, R.id.course_list);
        waitForRows(schools, 12);
        waitForRows(courses, 12);
        assertEquals("启明教育 中关村校区", text(schools, 0, R.id.school_name));
        assertEquals("少儿英语启蒙班", text(courses, 0, R.id.dashboard_course_name));
        // Both tabs' last rows are brought into view so each footer loads one more row.
        schools.setSelection(schools.getAdapter().getCount() - 2);  // the last rows: the footers load more
        courses.setSelection(courses.getAdapter().getCount() - 2);
        waitForRows(schools, 13);
        waitForRows(courses, 13);
        assertEquals("飞扬体育俱乐部 中关村馆", text(schools, 12, R.id.school_name));
        assertEquals("自由泳进阶", text(courses, 12, R.id.dashboard_course_name));

        // school 1 goes; course 1 stays
        longPress(schools, 0);
        click(prints, R.id.remove_item_btn_);
        waitFor(() -> "启明教育 国贸校区".equals(text(schools, 0, R.id.school_name)));
        assertEquals("删除成功！", toast());
        // School and course footprints share one server count, so each removal lowers it by one:
        // 25, then 24.
        assertEquals(25, Store.get().footprints(MOBILE));
        longPress(courses, 0);
        assertEquals(View.VISIBLE, prints.findViewById(R.id.dialog_remove_item).getVisibility());
        click(prints, R.id.remove_item_btn);
        waitFor(() -> "雅思冲刺7分班".equals(text(courses, 0, R.id.dashboard_course_name)));
        assertEquals(24, Store.get().footprints(MOBILE));

        // clearing asks first; cancelling keeps them
        click(prints, R.id.empty_btn);
        assertEquals(View.VISIBLE, prints.findViewById(R.id.dialog).getVisibility());
        // Cancelling hides the confirmation and keeps all 24 footprints.
        click(prints, R.id.cancel_btn);
        assertEquals(View.GONE, prints.findViewById(R.id.dialog).getVisibility());
        assertEquals(24, Store.get().footprints(MOBILE));
        click(prints, R.id.empty_btn);
        click(prints, R.id.confirm_btn);
        // The lists are looked up again on every poll; once cleared, each tab's adapter keeps a
        // single row.
        waitFor(() -> Store.get().footprints(MOBILE) == 0
                && list(prints, MyFootprintSchoolFragment.class, R.id.notification_list).getAdapter().getCount() == 1
                && list(prints, MyFootprintCourseFragment.class, R.id.course_list).getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, fragment(prints, MyFootprintCourseFragment.class).getView().findViewById(R.id.sorry_img).getVisibility());
    }

    @Test
    public void featuredFavouritesHideTheEmptyImageWhenOneComesAndKeepTheirKindWhenRecreated() throws Exception {
        // A second seeded account signs in through the API directly, and only its token is stored
        // before the screen starts.
        JSONObject body = new JSONObject().put("mobile", "13800000002").put("password", PASSWORD).put("role", "user").put("channel", "deer");
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("token", post("/signin", body).getJSONObject("data").getString("token")).commit();
        ActivityController<MyFavActivity> favs = Robolectric.buildActivity(MyFavActivity.class).setup();
        ListView featured = list(favs.get(), CollectBoutiqueFragment.class, R.id.notification_list);
        waitForRows(featured, 1);
        longPress(featured, 0);
        // Removing the only listed featured favourite leaves that tab empty, which shows its
        // image.
        click(favs.get(), R.id.remove_item_btn);
        View empty = fragment(favs.get(), CollectBoutiqueFragment.class).getView().findViewById(R.id.sorry_img);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        favs.get().request(Request.Method.POST, "/service/collection/add", new JSONObject().put("courseid", "17").put("type", 2), null);
        // The added favourite brings this account's server count to 2.
        waitFor(() -> Store.get().favourites("13800000002") == 2);
        favs.pause().resume();  // back from elsewhere: the list reloads
        waitForRows(featured, 1);
        assertEquals(View.GONE, empty.getVisibility());

        favs.recreate();  // a rotation: the tabs are re-created and still list one kind each
        // recreate replaces the fragments, so the list is looked up again instead of reusing
        // featured.
        ListView again = list(favs.get(), CollectBoutiqueFragment.class, R.id.notification_list);
        waitForRows(again, 1);
        assertEquals("少儿钢琴启蒙", text(again, 0, R.id.dashboard_course_name));
        // Two adapter rows: the listed course and one more row.
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void aRecreatedFootprintScreenStillListsCourses() {
        signedIn();
        ActivityController<MyFootprintActivity> prints = Robolectric.buildActivity(MyFootprintActivity.class).setup();
        // The footprint screen is recreated right after setup, before any list is read.
        prints.recreate();  // a rotation: the tabs are re-created
        ListView courses = list(prints.get(), MyFootprintCourseFragment.class, R.id.course_list);
        waitForRows(courses, 12);
        assertEquals("少儿英语启蒙班", text(courses, 0, R.id.dashboard_course_name));
    }

    /**
     * The device's media scanner, which a camera Intent's file Uri passes on its way out (target SDK
     * below 30); Robolectric has none. It finds nothing, so the file Uri goes out as it is.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // An empty Bundle, so the caller gets a reply that holds nothing.
            return new Bundle();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signed in, with the city that home restores. */
    private static void signedIn() {
        signIn();
        // Home would set Util.city at start; these tests open their screens directly, so the city
        // is set by hand.
        Util.city = new City();
        Util.city.id = "1";
        Util.city.name = "北京";
    }

    /**
     * Reads the detail text inside a settings-style cell, such as the value shown beside a label.
     */
    private static String detail(Activity activity, int cell) {
        return ((TextView) activity.findViewById(cell).findViewById(R.id.detail_tv)).getText().toString();
    }

    /**
     * Fills the current password, the new password and its repeat, in that order.
     */
    private static void type(ModificationPasswordActivity screen, String now, String next, String again) {
        ((EditText) screen.findViewById(R.id.get_nowPass)).setText(now);
        ((EditText) screen.findViewById(R.id.get_newPass)).setText(next);
        ((EditText) screen.findViewById(R.id.get_newPassAgain)).setText(again);
    }

    private static Fragment fragment(FragmentActivity activity, Class<?> type) {
        // Returns the first fragment of the given class that the manager holds, so it finds the
        // current instance after a recreate.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // A missing tab fails the test with an AssertionError naming the class.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(FragmentActivity activity, Class<?> type, int id) {
        // Needs the fragment's view to exist, so it can only be called after the tab has been
        // created.
        return (ListView) fragment(activity, type).getView().findViewById(id);
    }
}
