/*
 * Base of the Robolectric tests. Before each test it resets the static app state, and waitFor
 * pumps the main looper until server replies land. It also wraps common actions: starting screens,
 * clicking, and reading toasts, texts and list rows. signIn logs the seeded user in over HTTP and
 * stores the token and user as the app does, so a test can open signed-in screens directly.
 */
package com.dalberen.study;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.study.model.User;
import com.dalberen.study.util.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: a fresh app state, waiting for the server, a signed-in user. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /** A seeded user of the stand-in server. */
    static final String MOBILE = "13800000001";
    /**
     * The seeded user's password, which AccountTest expects to be unchanged after a refused reset.
     */
    static final String PASSWORD = "123456";

    @Before
    public void freshApp() {
        // the app keeps these in statics, which outlive one test in Robolectric's class loader
        Util.loginUser = null;
        Util.city = null;
        Util.lat = Double.MAX_VALUE;
        Util.lng = Double.MAX_VALUE;
        Util.isThirdPartyLogin = false;
    }

    /** Idles the main looper until the condition holds: replies come from other threads. */
    static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds with a 10 ms sleep each, so about 10 s plus idling time, before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs any callbacks that reply threads have posted, and the condition is
            // checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen that the activity started last, as its Intent. */
    static Intent next(Activity activity) {
        // Robolectric hands out each started Intent once and then drops it, so repeated calls walk
        // the queue and end in null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits until the list holds more than the given rows (headers and footers included). */
    static void waitForRows(ListView list, int rows) {
        // A null adapter counts as not ready yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > rows);
    }

    static void clickRow(ListView list, int position) {
        // Clicks a row as a tap would, passing a freshly made view for it.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    static View row(ListView list, int position) {
        // Builds a new view for the position without a recycled view, so it shows the adapter's
        // current data rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, and a list without one throws
        // NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getAdapter().getItemId(position));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the whole window, starting from its decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** Signs the seeded user in at the server, saved as LoginActivity saves it. */
    static void signIn() {
        try {
            JSONObject body = new JSONObject().put("mobile", MOBILE).put("password", PASSWORD)
                    .put("role", "user").put("channel", "deer");
            JSONObject data = post("/signin", body).getJSONObject("data");
            Context context = RuntimeEnvironment.getApplication();
            // Stored under 'token' in the 'setting' preferences, which is where AccountTest finds
            // the token after a login made through the screen.
            context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("token", data.getString("token")).commit();
            Util.loginUser = new User(data);
            // The user is saved as well, which is what MainActivity restores from after a restart
            // in AccountTest.
            Util.saveLoginUser(context);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.study-app.example/api/v1" + path).openConnection();
        // setDoOutput turns the request into a POST that carries the JSON body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
