/*
 * Robolectric tests of the account screens, run against the server whose Store they read and
 * reset. They cover registration with a code and countdown, phone login, the platform logins,
 * password retrieval and reset, an expired or missing token, and a tapped push notification. Each
 * test drives the screens by typing and clicking, then uses waitFor for replies that arrive on
 * other threads. The helpers find the countdown thread, log in through a button and read the
 * 'setting' preferences, which is where the token is kept.
 */
package com.dalberen.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberen.study.server.Store;
import com.dalberen.study.util.Util;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, log in by phone or QQ/WeChat/Weibo, retrieve a password, a 401, a push. */
public class AccountTest extends AppTest {

    /**
     * Not a seeded user: the second register test expects the Store to hold no user for this
     * number after a failed registration.
     */
    private static final String NEW_MOBILE = "13900000009";

    @Before
    public void freshServer() {
        // Runs before each test and after AppTest.freshApp, because JUnit runs superclass @Before
        // methods first, so codes, users and passwords changed by one test do not leak into the
        // next.
        Store.get().reset();
    }

    @Test
    public void registerSendsACodeCountsDownShowsTheAgreementAndLogsTheNewUserIn() throws Exception {
        // Built with a controller rather than start(), so the login screen can later be paused and
        // resumed to see it close.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.login_register_btn);
        // next(login) is the Intent that the register button started, and Robolectric only records
        // it, so the test launches it itself.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, next(login.get())).setup();
        RegisterActivity register = screen.get();
        type(register, R.id.user_tel, NEW_MOBILE);
        // Kept so the test can check further down that this thread stops once the screen is
        // destroyed.
        Thread counter = tapForCode(register);
        waitFor(() -> "验证码已发送！".equals(toast()));
        TextView outTime = (TextView) register.findViewById(R.id.out_time);
        // The code button stays unclickable while the countdown runs.
        assertFalse(outTime.isClickable());
        // the counter thread's first tick may land after the reply
        waitFor(() -> outTime.getText().toString().matches("\\d+"));
        int left = Integer.parseInt(outTime.getText().toString());
        // The number is the seconds left, and a value between 51 and 59 means the countdown has
        // ticked but has not run far.
        assertTrue(left > 50 && left < 60);

        click(register, R.id.user_agreement);
        UserAgreementActivity agreement = start(UserAgreementActivity.class, next(register));
        WebView page = (WebView) agreement.findViewById(R.id.webview_agreement);
        assertEquals("file:///android_asset/agreement.html", shadowOf(page).getLastLoadedUrl());
        // read() returns the first byte, or -1 for an empty stream, so a value above 0 shows the
        // asset exists and has content.
        assertTrue(agreement.getAssets().open("agreement.html").read() > 0);

        // The real code is read straight from the Store, which AppTestRunner keeps outside the
        // sandbox so that the test and the server share it.
        type(register, R.id.yanzhenma, Store.get().code(NEW_MOBILE));
        type(register, R.id.user_pass, "abcdef");
        ((CheckBox) register.findViewById(R.id.register_user_agree)).setChecked(true);
        click(register, R.id.register_register_btn);
        waitFor(register::isFinishing);
        assertEquals("注册成功！", toast());
        assertEquals(NEW_MOBILE, Util.loginUser.getTel());
        assertEquals(NEW_MOBILE, Util.loginUser.getNickname());
        assertTrue(setting().getString("token", "").length() > 0);
        // The server keeps the password exactly as it was typed.
        assertEquals("abcdef", Store.get().user(NEW_MOBILE).get("password"));
        // the countdown ends with the screen
        screen.destroy();
        waitFor(() -> !counter.isAlive());
        // back on the login screen, which closes now that someone is logged in
        login.pause().resume();
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void registerChecksItsFieldsInOrderThenTheAgreementThenTheCode() {
        // Each click checks one more field, and the toasts come in this order: phone, code,
        // password, length (six or more characters), agreement. Only after all of them does the
        // server reject the code.
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.out_time);
        assertEquals("请输入手机号", toast());
        // Tapping the code button without a phone number leaves the button clickable, so no
        // countdown started.
        assertTrue(register.findViewById(R.id.out_time).isClickable());
        click(register, R.id.register_register_btn);
        assertEquals("请输入手机号", toast());
        type(register, R.id.user_tel, NEW_MOBILE);
        click(register, R.id.register_register_btn);
        assertEquals("请输验证码", toast());
        type(register, R.id.yanzhenma, "000000");
        click(register, R.id.register_register_btn);
        assertEquals("请输入密码", toast());
        type(register, R.id.user_pass, "12345");
        click(register, R.id.register_register_btn);
        // Five characters are refused here, and six pass on the next click.
        assertEquals("请输入六位以上的密码！", toast());
        type(register, R.id.user_pass, "123456");
        click(register, R.id.register_register_btn);
        assertEquals("请先阅读翼起学用户协议", toast());

        ((CheckBox) register.findViewById(R.id.register_user_agree)).setChecked(true);
        click(register, R.id.register_register_btn);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(register.isFinishing());
        // A rejected code leaves no user logged in and creates no account.
        assertNull(Util.loginUser);
        assertNull(Store.get().user(NEW_MOBILE));
    }

    @Test
    public void logInWithPhoneAndPasswordClosesAfterThePushIdFailsAndSurvivesARestart() {
        LoginActivity login = logIn("13800000002", "123456");
        // the push-id registration goes to an https address nobody serves: its failure path closes the screen
        waitFor(login::isFinishing);
        assertEquals("登录成功！", toast());
        assertTrue(setting().getString("token", "").length() > 0);

        // Clearing the static user makes MainActivity restore it from what the login saved, which
        // shows it outlives a restart.
        Util.loginUser = null;
        start(MainActivity.class);
        // These fields are those of seeded user 2 in the Store.
        assertEquals("2", Util.loginUser.getId());
        assertEquals("小红", Util.loginUser.getNickname());
        assertEquals("女", Util.loginUser.getSex());
        assertEquals("13800000002", Util.loginUser.getTel());
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
        // With both fields empty, the phone number is checked first.
        LoginActivity login = logIn("", "");
        assertEquals("请输入手机号！", toast());
        type(login, R.id.lofin_user_name, MOBILE);
        click(login, R.id.login_login_btn);
        assertEquals("请输密码！", toast());
        type(login, R.id.lofin_user_pass, "654321");
        click(login, R.id.login_login_btn);
        // The wrong password reaches the server, and the message in its reply is shown as the
        // toast.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(Util.loginUser);
        // No token was saved, so the default empty string comes back.
        assertEquals("", setting().getString("token", ""));
    }

    @Test
    public void logInWithQqWechatOrWeibo() {
        int[] buttons = {R.id.sign_with_qq_btton, R.id.sign_with_wechat_btton, R.id.sign_with_weibo_btton};
        String[] names = {"QQ用户", "微信用户", "微博用户"};
        // Each round starts with no user, so the nickname checked here belongs to the login made
        // by this button.
        for (int i = 0; i < 3; i++) {
            socialLogIn(buttons[i]);
            assertTrue(Util.loginUser.getNickname(), Util.loginUser.getNickname().startsWith(names[i]));
        }
        // the QQ account signs in again; being valid, it is sent once, at once
        socialLogIn(R.id.sign_with_qq_btton);
        // Exactly four toasts means the repeated login added only its own success toast, with no
        // second request behind it.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
    }

    @Test
    public void retrievePasswordSetsANewPassword() {
        String mobile = "13800000003";
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_retrievePassword_btn);
        RetrievePasswordActivity retrieve = start(RetrievePasswordActivity.class, next(login));
        type(retrieve, R.id.user_tel, mobile);
        click(retrieve, R.id.out_time);
        waitFor(() -> "验证码已发送！".equals(toast()));
        type(retrieve, R.id.yanzhenma, Store.get().code(mobile));
        click(retrieve, R.id.retrieve_next_btn);
        // The reset screen starts only after the server has accepted the code, so waitForNext
        // polls for its Intent.
        Intent resetIntent = waitForNext(retrieve);
        assertEquals(ResetPasswordActivity.class.getName(), resetIntent.getComponent().getClassName());
        assertEquals(mobile, resetIntent.getStringExtra("mobile"));

        ResetPasswordActivity reset = start(ResetPasswordActivity.class, resetIntent);
        type(reset, R.id.reset_get_newPass, "newpass1");
        type(reset, R.id.reset_get_newPassAgain, "newpass1");
        click(reset, R.id.retrieve_btn);
        waitFor(reset::isFinishing);
        assertEquals("重置成功，请登录", toast());
        assertEquals("newpass1", Store.get().user(mobile).get("password"));
        // The reset screen ends with RESULT_OK, and feeding that result back to the retrieve
        // screen must close it as well.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        shadowOf(retrieve).receiveResult(resetIntent, Activity.RESULT_OK, null);
        assertTrue(retrieve.isFinishing());
    }

    @Test
    public void retrievePasswordRefusesAWrongCodeAndPasswordsThatDontMatch() {
        // A controller, so the screen can be destroyed later to end its countdown thread.
        ActivityController<RetrievePasswordActivity> screen = Robolectric.buildActivity(RetrievePasswordActivity.class).setup();
        RetrievePasswordActivity retrieve = screen.get();
        click(retrieve, R.id.retrieve_next_btn);
        assertEquals("请输入手机号", toast());
        type(retrieve, R.id.user_tel, MOBILE);
        click(retrieve, R.id.retrieve_next_btn);
        assertEquals("请输入验证码", toast());
        Thread counter = tapForCode(retrieve);
        waitFor(() -> "验证码已发送！".equals(toast()));
        String code = Store.get().code(MOBILE);
        // Any code other than the real one: 111111 when the real code is 000000, and 000000
        // otherwise.
        type(retrieve, R.id.yanzhenma, code.equals("000000") ? "111111" : "000000");
        click(retrieve, R.id.retrieve_next_btn);
        waitFor(() -> "验证码错误".equals(toast()));
        // A rejected code starts no next screen.
        assertNull(next(retrieve));
        // leaving the screen ends its countdown
        screen.destroy();
        waitFor(() -> !counter.isAlive());

        // The reset screen is opened directly, with verify and mobile extras, to test its own
        // checks.
        Intent intent = new Intent(retrieve, ResetPasswordActivity.class)
                .putExtra("verify", code).putExtra("mobile", MOBILE);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, intent);
        click(reset, R.id.retrieve_btn);
        assertEquals("请输入新密码", toast());
        type(reset, R.id.reset_get_newPass, "newpass1");
        click(reset, R.id.retrieve_btn);
        assertEquals("请再次输入新密码", toast());
        type(reset, R.id.reset_get_newPassAgain, "newpass2");
        click(reset, R.id.retrieve_btn);
        assertEquals("两次输入的密码不一致", toast());
        assertFalse(reset.isFinishing());
        // The refused reset leaves the seeded password unchanged.
        assertEquals(PASSWORD, Store.get().user(MOBILE).get("password"));
    }

    @Test
    public void anExpiredOrMissingTokenSaysSoAndOpensTheLogin() {
        signIn();
        // Overwrites the real token with one the server does not accept.
        setting().edit().putString("token", "expired").commit();
        MyNotificationsActivity notices = start(MyNotificationsActivity.class);
        waitFor(() -> "授权凭证过期，请重新登录".equals(toast()));
        assertEquals(LoginActivity.class.getName(), next(notices).getComponent().getClassName());
        // Drains every recorded Intent, so that next() in the second part sees only new ones.
        while (next(notices) != null) {
            // the screen asks twice (onCreate and onResume)
        }

        setting().edit().remove("token").commit();
        MyNotificationsActivity again = start(MyNotificationsActivity.class);
        waitFor(() -> "请登录".equals(toast()));
        Intent loginIntent = next(again);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // the login stays open, and a new sign-in opens the notices
        LoginActivity login = start(LoginActivity.class, loginIntent);
        assertFalse(login.isFinishing());
        type(login, R.id.lofin_user_name, MOBILE);
        type(login, R.id.lofin_user_pass, PASSWORD);
        click(login, R.id.login_login_btn);
        waitFor(login::isFinishing);
        MyNotificationsActivity signedIn = start(MyNotificationsActivity.class);
        // More than 3 rows shows the notices loaded with the fresh token.
        waitForRows((ListView) signedIn.findViewById(R.id.notification_list), 3);
    }

    @Test
    public void aTappedPushNotificationOpensTheSplashWithItsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra("title", "新课程上线").putExtra("course", "3"));
        // Idling the main looper delivers the broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("新课程上线", splash.getStringExtra("title"));
        assertEquals("3", splash.getStringExtra("course"));
        // An activity started from a receiver's context, which is not an activity, must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a push that only arrived, not tapped, opens nothing
        new JPushReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("title", "新课程上线"));
        // The receiver is called directly with a received-only action, and it starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Fills both fields and taps login without waiting, so each caller decides what to wait for.
     */
    private static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.lofin_user_name, mobile);
        type(login, R.id.lofin_user_pass, password);
        click(login, R.id.login_login_btn);
        return login;
    }

    /** Taps the screen's code button and returns the countdown thread that the tap started. */
    private static Thread tapForCode(Activity screen) {
        // Snapshot of the live threads before the tap. The new thread whose class is nested in the
        // screen's class is taken as the countdown.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        click(screen, R.id.out_time);
        // If no such thread started, get() throws NoSuchElementException and the test fails.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getClass().getName().startsWith(screen.getClass().getName() + "$"))
                .findFirst().get();
    }

    /** Signs in through one of the platform buttons. */
    private static void socialLogIn(int button) {
        // Cleared first, so the checks below see the user from this login and not the previous
        // one.
        Util.loginUser = null;
        LoginActivity login = start(LoginActivity.class);
        click(login, button);
        waitFor(login::isFinishing);
        assertEquals("登录成功！", toast());
        // Every platform login must set the third-party flag that freshApp clears.
        assertTrue(Util.isThirdPartyLogin);
        assertTrue(setting().getString("token", "").length() > 0);
    }

    private static Intent waitForNext(Activity activity) {
        // A one-slot array lets the lambda keep the Intent it polled, because next() hands out
        // each started Intent only once.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(activity)) != null);
        return started[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The app's 'setting' preferences, which hold the token and, as BrowseTest shows, the search
     * history.
     */
    private static SharedPreferences setting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }
}
