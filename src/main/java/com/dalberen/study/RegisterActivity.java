/*
 * Registers a new account from a phone number, a texted code and a password. Tapping the code
 * label asks the server for a code and starts a background thread that lowers the shared time
 * field once a second and posts what == 1 messages to mHandler, which redraws the label and turns
 * it back on at zero. onDestroy interrupts that thread. Tapping register runs local checks in a
 * fixed order, then calls requestRegister, which posts to /signup and, on success, stores the
 * token, builds and saves the logged-in user, and closes the screen.
 */
package com.dalberen.study;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dalberen.study.model.User;
import com.dalberen.study.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private TextView out_time;
    private EditText user_tel;
    private EditText yan_zhen_ma;
    private EditText user_pass;
    /**
     * Seconds left in the code countdown. The tap handler sets it, the counter thread decrements
     * it, and mHandler reads it on the main thread, which is why it is volatile.
     */
    private volatile int time;
    /**
     * True while no counter thread is running. Only the main thread touches it, through the tap
     * handler and mHandler.
     */
    private boolean time_flag = true;
    private Thread counter;
    /**
     * Built while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage may update views. Only messages with what == 1 are handled.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // On the final tick time is 0, and the button text set below replaces this 0
                // within the same call.
                out_time.setText(time+"");
                if(time<=0){
                    // The counter thread has ended, so the next tap starts a new one.
                    time_flag = true;
                    out_time.setClickable(true);
                    out_time.setText("获取验证码");
                    out_time.setBackgroundColor(getResources().getColor(R.color.main_color));
                }
            }
        }
    };

    @Override
    protected String activityName() {
        return "注册";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        user_tel = (EditText) findViewById(R.id.user_tel);
        yan_zhen_ma = (EditText) findViewById(R.id.yanzhenma);
        user_pass = (EditText) findViewById(R.id.user_pass);

        //注册
        findViewById(R.id.register_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and stop at the first failure, so only one toast shows.
                // With phone and code filled, the password "12345" (5 chars) fails the
                // six-character check, while a 6-char password moves on to the agreement box.
                if (user_tel.getText().length() < 1) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                } else if (yan_zhen_ma.getText().length() < 1) {
                    Toast.makeText(RegisterActivity.this, "请输验证码", Toast.LENGTH_LONG).show();
                } else if (user_pass.getText().length() < 1) {
                    Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_LONG).show();

                } else if (user_pass.getText().length() < 6) {
                    Toast.makeText(RegisterActivity.this, "请输入六位以上的密码！", Toast.LENGTH_LONG).show();
                }
                 else {
                    // The agreement box is read at click time and is only looked at after every
                    // text field has passed.
                    CheckBox check = (CheckBox) findViewById(R.id.register_user_agree);
                    if (!check.isChecked()) {
                        Toast.makeText(RegisterActivity.this, "请先阅读翼起学用户协议", Toast.LENGTH_LONG).show();
                    } else {
                        requestRegister();
                    }
                }
            }
        });

        //用户协议
        findViewById(R.id.user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterActivity.this, UserAgreementActivity.class));
            }
        });

        //获取验证码
        out_time = (TextView) findViewById(R.id.out_time);
        out_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked before the number goes into the code request.
                if(user_tel.getText().length() < 1){
                    Toast.makeText(RegisterActivity.this,"请输入手机号",Toast.LENGTH_LONG).show();
                }else {
                    // Disabling the label keeps further taps from firing more code requests while
                    // the countdown runs. mHandler makes it clickable again at zero.
                    out_time.setClickable(false);
                    out_time.setBackgroundColor(getResources().getColor(R.color.gray_1));
                    requestVerifyCode();
                    // Every accepted tap restarts the count at 60. time_flag lets a tap start a
                    // counter thread only when none is running; the thread ends when the count
                    // runs out or the screen is destroyed.
                    time = 60;
                    if(time_flag) {
                        time_flag = false;
                        counter = new Thread() {
                            @Override
                            public void run() {
                                int left;
                                // time is decremented before each message, so a fresh start posts
                                // 59, 58, … 0, one per second. left keeps the value this pass
                                // produced, and the loop quits after posting 0 or once the thread
                                // is interrupted.
                                do {
                                    left = --time;
                                    Message message = mHandler.obtainMessage();
                                    message.what = 1;
                                    mHandler.sendMessage(message);
                                    // SystemClock.sleep does not throw on interrupt. It finishes
                                    // the wait and leaves the interrupt flag set, and the loop
                                    // condition then sees that flag.
                                    SystemClock.sleep(1000);
                                } while (left > 0 && !isInterrupted());
                            }
                        };
                        counter.start();
                    }
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // counter is null until the first accepted tap. Interrupting it ends the loop after its
        // current sleep, so at most one more message follows.
        if (counter != null) {
            counter.interrupt();
        }
    }

    public void requestRegister() {

        // Each typed value is turned into a String by concatenation, so the JSON carries text
        // rather than Editable objects. role and channel are fixed values.
        JSONObject params = new JSONObject();

        try {
            params.put("role","user");
            params.put("channel","deer");
            params.put("password",""+user_pass.getText());
            params.put("verify_code",""+yan_zhen_ma.getText());
            params.put("mobile",""+user_tel.getText());

            request(Request.Method.POST, "/signup", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    // A non-null "error" field wins over data; registration counts as successful
                    // only when error is absent or null and data is present.
                    String error = response.isNull("error") ? null : response.optString("error");
                    // An error field that is present and not null takes priority. For example, a
                    // response with an error and data only shows the error. A response with a null
                    // error and data registers. A response with neither gets the failure toast.
                    if (error != null) {
                        Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_LONG).show();
                    } else if (data != null) {
                        Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_LONG).show();
                        // 保存token
                        String token = "";
                        // The token is stored under token in the private setting preferences, or
                        // the empty string if data has no token. commit writes synchronously
                        // before the user object is built.
                        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("token", response.optJSONObject("data").optString("token", token));
                        edit.commit();
                        // 初始化登录账户
                        Util.loginUser = new User(data);
                        //注册的时候设置昵称为电话号码
                        Util.loginUser.setNickname(Util.loginUser.getTel());
                        // Called after the nickname is replaced with the phone number, so whatever
                        // it stores includes that change.
                        Util.saveLoginUser(RegisterActivity.this);
                        // The listener is empty, and the screen closes right after without waiting
                        // for this call.
                        Util.jpushID(true, RegisterActivity.this, new Util.JpushIDSuccessListener() {
                            @Override
                            public void onSuccess() {
                            }
                        });
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, "注册失败！", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests a verification code with the phone number in the path, /message/<phone>, and an
     * empty params object. Only data.msg equal to "ok" shows the sent toast; any other value, or no
     * data, stays silent.
     */
    public void requestVerifyCode() {

        //获取验证码
        JSONObject params = new JSONObject();

        // The typed number is appended to the path as is, and params stays empty.
        request(Request.Method.GET, "/message/" + user_tel.getText(), params, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                String ok = data != null ? data.optString("msg","") : "";
                if("ok".equals(ok)){
                    Toast.makeText(RegisterActivity.this,"验证码已发送！",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
