/*
 * Drives the home screen, the city list and the version update under Robolectric, checking what
 * each screen shows, which screen each tap starts and what the server-side Store records.
 * freshServer runs before every test and resets the Store and the geocoder's locality, so each
 * test starts from the same seeded data and the same located city. Location reaches the app
 * through the shadow LocationManager in fix, and CityGeocoder turns any coordinates into that
 * locality. Background replies are awaited with waitFor rather than a fixed delay.
 */
package com.dalberen.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalberen.study.server.Store;
import com.dalberen.study.util.Util;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The home screen, the update check, location. */
@Config(shadows = HomeTest.CityGeocoder.class)
public class HomeTest extends AppTest {

    /** Geocoder names every place after this locality, as a phone's geocoder would. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself; a test sets it before a
         * fix so every later lookup reports that locality, and freshServer puts it back so one
         * test's change cannot leak into the next.
         */
        static String locality;

        /**
         * Ignores the coordinates and maxResults and returns a single Address, so the located city
         * depends only on locality: after locality becomes 拉萨市, the fix at 29.65, 91.13 still
         * yields 拉萨市.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    /**
     * Resetting the Store undoes setVersion and the other server changes of the previous test; the
     * locality goes back to the one that theCityListsFirstRowShowsTheLocatedCity overwrites.
     */
    @Before
    public void freshServer() {
        Store.get().reset();
        CityGeocoder.locality = "北京市";
    }

    /**
     * commit writes synchronously, so the city is stored before the next start(MainActivity) reads
     * it; without a saved city, home opens the city list instead.
     */
    private static void saveCity(String name, String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("city", Context.MODE_PRIVATE).edit()
                .putString("city", name).putString("cityID", id).commit();
    }

    /**
     * next(activity) is dereferenced directly, so the tapped view must start a screen or this
     * throws.
     */
    private static String opened(Activity activity, int id) {
        click(activity, id);
        return next(activity).getComponent().getClassName();
    }

    /** A network fix, as the phone's location provider reports it. */
    private static void fix(Activity activity, double lat, double lng) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Gives the fix a current time, as a real provider's fix carries.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        // Idling the main looper runs whatever the delivery posted, so the caller's assertions see
        // the fix's effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsTheSavedCityAndEachEntryOpensItsScreen() {
        saveCity("上海", "2");
        MainActivity main = start(MainActivity.class);
        assertEquals("上海", ((TextView) main.findViewById(R.id.main_activity_city)).getText().toString());
        // Starting home loads the saved id into the global Util.city, which later requests read.
        assertEquals("2", Util.city.id);
        // With a city saved, home starts no other screen on its own.
        assertNull(next(main));

        assertEquals(CampaignListActivity.class.getName(), opened(main, R.id.campaign_entry_button));
        assertEquals(CategoryActivity.class.getName(), opened(main, R.id.category_entry_button));
        assertEquals(DashboardActivity.class.getName(), opened(main, R.id.main_dashboard_btn));
        assertEquals(FeaturedCourseListActivity.class.getName(), opened(main, R.id.senior_class_entry_button));
        assertEquals(CouponListActivity.class.getName(), opened(main, R.id.coupon_entry_button));
        assertEquals(CityListActivity.class.getName(), opened(main, R.id.citylist_entry_ll));
        assertEquals(SearchActivity.class.getName(), opened(main, R.id.search_button));

        // This entry shows a toast instead of starting a screen, hence the null next Intent below.
        click(main, R.id.social_entry_button);
        assertEquals("该功能未开放，敬请期待~", toast());
        assertNull(next(main));
    }

    @Test
    public void withoutASavedCityHomeOpensTheCityList() {
        MainActivity main = start(MainActivity.class);
        assertEquals(CityListActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void aSavedLoginIsRestoredOnlyWithItsToken() {
        signIn();
        SharedPreferences setting = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Only a city id is put in the setting store; the city name shown below comes from the
        // restored user.
        setting.edit().putString("cityID", "1").commit();
        // Clearing the in-memory user makes home restore it from what signIn saved, as after a
        // process restart.
        Util.loginUser = null;

        MainActivity main = start(MainActivity.class);
        Map<String, String> user = Store.get().user(MOBILE);
        assertEquals(user.get("id"), Util.loginUser.getId());
        assertEquals(user.get("nickname"), Util.loginUser.getNickname());
        assertEquals(MOBILE, Util.loginUser.getTel());
        // the user's city stands in while no city is saved
        assertEquals("1", Util.city.id);
        assertEquals(user.get("city"), ((TextView) main.findViewById(R.id.main_activity_city)).getText().toString());

        // the saved user without a token stays signed out
        setting.edit().remove("token").commit();
        // Cleared again, so the null below comes from the refused restore and not from the
        // previous run.
        Util.loginUser = null;
        start(MainActivity.class);
        assertNull(Util.loginUser);
    }

    /** Waits until the version check's worker has ended and its reply is handled. */
    private static void waitForVersionCheck(Class<?> screen) {
        // The check's worker is found as a live thread whose class is nested in the screen (its
        // name starts with the screen's name and "$"); once none remains, idling the looper
        // handles the reply it posted. Without this, a test asserting that no dialog appears could
        // pass before the reply had arrived.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeOffersAnotherVersionAndRefusesAFileThatIsNotThisApp() {
        // Mounted storage lets the download run; the next test removes it to reach the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Store now offers 1.2, which differs from the installed 1.0 shown in settings, so the
        // check produces an offer.
        Store.get().setVersion("1.2", "新增课程评价");
        saveCity("北京", "1");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新到版本1.2", shadowOf(offer).getTitle().toString());
        assertEquals("新增课程评价", shadowOf(offer).getMessage().toString());

        // Accepting the offer starts the download, and idling shows its progress dialog, which is
        // then captured as the latest dialog.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> "安装包校验失败".equals(toast()));
        // The progress dialog is dismissed once the check fails, but its views keep their last
        // state: progress equals max and the percentage reads 100%.
        assertFalse(progress.isShowing());
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.pb_dpwnloading);
        assertTrue(bar.getMax() > 0);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("正在下载中，安装包大小：0M", ((TextView) progress.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.dialog_jindu)).getText().toString());
        // No installer screen is started for a file that fails the check.
        assertNull(next(main));
        // The rejected download is deleted from external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
    }

    @Test
    public void withoutStorageTheUpdateSaysSoAndLeavesNoProgressShown() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Store.get().setVersion("1.2", "新增课程评价");
        saveCity("北京", "1");
        start(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SD卡不可用，无法下载", toast());
        // The latest dialog is no longer showing, so the refusal leaves nothing on screen.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void sameVersionPromptsNothing() {
        // The reset Store offers the installed version, so neither check finds anything new.
        saveCity("北京", "1");
        start(MainActivity.class);
        // A dialog that never appears cannot be waited for, so the test waits for the worker to
        // end before asserting there is none.
        waitForVersionCheck(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SettingActivity setting = start(SettingActivity.class);
        // The manual check in settings answers with a toast instead of a dialog.
        click(setting, R.id.check_update);
        waitFor(() -> "已经是最新版本！".equals(toast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsOffersAnotherVersionAndRefusesAFileThatIsNotThisApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store.get().setVersion("1.3", "修复了登录问题");
        SettingActivity setting = start(SettingActivity.class);
        // The installed version appears in the check cell's detail text, the value an offered
        // version is compared against.
        assertEquals("当前版本：1.0", ((TextView) setting.findViewById(R.id.check_update).findViewById(R.id.detail_tv)).getText().toString());
        click(setting, R.id.check_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The settings offer uses its own title, not home's version-bearing one.
        assertEquals("更新", shadowOf(offer).getTitle().toString());
        assertEquals("修复了登录问题", shadowOf(offer).getMessage().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // the same check as home's: the stand-in's file is not signed as this app
        waitFor(() -> "安装包校验失败".equals(toast()));
        assertNull(next(setting));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.pb_dpwnloading);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.dialog_jindu)).getText().toString());
    }

    @Test
    public void aFixAtHomeShowsDistancesAndGoesOutWithRequests() {
        saveCity("北京", "1");
        // The controller is kept so the activity can be destroyed at the end, which start alone
        // would not allow.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        fix(main, 39.9800, 116.3100);
        // The fix is stored unchanged in the globals Util.lat and Util.lng.
        assertEquals(39.98, Util.lat, 1e-9);
        assertEquals(116.31, Util.lng, 1e-9);

        click(main, R.id.senior_class_entry_button);
        // The list is started with the exact Intent home started, so whatever home put in it
        // reaches the list.
        FeaturedCourseListActivity featured = start(FeaturedCourseListActivity.class, next(main));
        ListView list = (ListView) featured.findViewById(R.id.featured_course_list);
        waitForRows(list, 3);
        for (int i = 1; i <= 2; i++) {
            // Each row is built through the adapter, and its distance must read as whole or
            // one-decimal metres or kilometres, such as 850m or 1.2km.
            TextView distance = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.distance);
            assertTrue(distance.getText().toString().matches("\\d+(\\.\\d)?k?m"));
        }
        // the fix goes out with the request: the list's own 离我最近 comes nearest first
        waitFor(() -> "自由泳进阶".equals(text(list, 1, R.id.course_name)));
        // With the fix sent, this course lands in row 5 of the sorted list.
        assertEquals("初中数学提高班", text(list, 5, R.id.course_name));

        // the updates end with the home screen
        home.destroy();
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // No listener remains registered once home is destroyed.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theCityListsFirstRowShowsTheLocatedCity() {
        CityListActivity list = start(CityListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list);
        waitForRows(rows, 10);
        // Before any fix the first row shows the locating text.
        assertEquals("正在定位...", firstRow(rows));

        fix(list, 39.9042, 116.4074);
        // The geocoder's 北京市 is shown as 北京, without the trailing 市; the same holds for 拉萨市 below.
        assertEquals("北京", firstRow(rows));
        clickRow(rows, 0);
        // Picking the located city finishes the list and sets Util.city to that city's id.
        assertTrue(list.isFinishing());
        assertEquals("1", Util.city.id);

        // a located city that the list doesn't hold is shown but can't be picked
        CityGeocoder.locality = "拉萨市";
        CityListActivity again = start(CityListActivity.class);
        ListView againRows = (ListView) again.findViewById(R.id.list);
        waitForRows(againRows, 10);
        fix(again, 29.65, 91.13);
        assertEquals("拉萨", firstRow(againRows));
        clickRow(againRows, 0);
        // The list stays open, because a located city that the list does not hold cannot be
        // picked.
        assertFalse(again.isFinishing());
    }

    /**
     * Row 0 is built through the adapter with no recycled view, so it reflects the adapter's
     * current data after each fix.
     */
    private static String firstRow(ListView rows) {
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.citylist_my_city)).getText().toString();
    }
}
