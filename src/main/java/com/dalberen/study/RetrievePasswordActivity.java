/*
 * The first step of password recovery: the user asks for a code by phone, then submits it for
 * checking. The code button posts to /msgsend and starts the same counter thread and mHandler
 * countdown used on the registration screen, and onDestroy interrupts that thread. The next button
 * posts the phone number and code to /msgcode/check. When data.msg is true, it opens
 * ResetPasswordActivity with both values as extras under request code 200. A RESULT_OK coming back
 * closes this screen as well.
 */
package com.dalberen.study;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity {

    private Button retrieve_next_btn;
    private EditText yanzhenma;
    private EditText user_tel;
    /**
     * A Button here. setClickable(false) blocks its taps while the count runs.
     */
    private Button out_time;
    /**
     * Shared between the counter thread, which decrements it, and mHandler on the main thread,
     * which displays it.
     */
    private volatile int time;
    /**
     * Cleared while a counter thread runs and set back when mHandler sees the count reach zero.
     */
    private boolean time_flag = true;
    private Thread counter;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // At the final tick time is 0, and the button text below replaces the number at
                // once.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);

        init();
    }

    public void init(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        retrieve_next_btn = (Button) findViewById(R.id.retrieve_next_btn);
        yanzhenma = (EditText) findViewById(R.id.yanzhenma);
        user_tel = (EditText) findViewById(R.id.user_tel);
        //获取验证码
        out_time = (Button) findViewById(R.id.out_time);
        out_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(user_tel.getText().length() < 1){
                    Toast.makeText(RetrievePasswordActivity.this,"请输入手机号",Toast.LENGTH_LONG).show();
                }else {
                    // The request is sent before the button is disabled. Both happen in the same
                    // click handler, so no second tap can come between them.
                    requestVerifyCode();
                    out_time.setClickable(false);
                    out_time.setBackgroundColor(getResources().getColor(R.color.gray_1));
                    // Each accepted tap restarts the count at 60. A tap starts a counter thread
                    // only when none is running; the thread ends when the count runs out or the
                    // screen is destroyed.
                    time = 60;
                    if(time_flag) {
                        time_flag = false;
                        counter = new Thread() {
                            @Override
                            public void run() {
                                int left;
                                // For example, after a tap time is 60. The first pass posts 59 and
                                // the last posts 0 about a minute later, and then the loop ends
                                // because left is 0.
                                do {
                                    left = --time;
                                    Message message = mHandler.obtainMessage();
                                    message.what = 1;
                                    mHandler.sendMessage(message);
                                    // The interrupt set by onDestroy is only seen after this sleep
                                    // ends, through the loop condition.
                                    SystemClock.sleep(1000);
                                } while (left > 0 && !isInterrupted());
                            }
                        };
                        counter.start();
                    }
                }
            }
        });


        //下一步
        retrieve_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked. The code itself is judged by the server.
                if(user_tel.getText().length() < 1){
                    Toast.makeText(RetrievePasswordActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else if (yanzhenma.getText().length()<1){
                    Toast.makeText(RetrievePasswordActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();

                }else {

                    JSONObject params = new JSONObject();

                    try {
                        // The Editable objects are stored as is. JSONObject writes values of other
                        // types through toString, so the typed text is what gets sent.
                        params.put("verify_code",yanzhenma.getText());
                        params.put("mobile",user_tel.getText());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request(Request.Method.POST, "/msgcode/check", params, new NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            JSONObject data = response.optJSONObject("data");
                            // A missing data object shows nothing. Otherwise msg must be true,
                            // either as a boolean or as the string "true", which optBoolean also
                            // accepts, before the next screen opens.
                            if(data != null){
                                Boolean isok = data.optBoolean("msg",false);
                                if(!isok) {
                                    Toast.makeText(RetrievePasswordActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                                }else {
                                    Intent intent = new Intent(RetrievePasswordActivity.this, ResetPasswordActivity.class);
                                    // ResetPasswordActivity reads these back under exactly these
                                    // keys, verify and mobile.
                                    intent.putExtra("verify", yanzhenma.getText().toString());
                                    intent.putExtra("mobile", user_tel.getText().toString());
                                    // Request code 200 is not checked in onActivityResult. Only
                                    // the result code matters there.
                                    startActivityForResult(intent, 200);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {

                            Toast.makeText(RetrievePasswordActivity.this,errorMessage,Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK arrives after a successful reset. Leaving the reset screen with back gives
        // RESULT_CANCELED, and this screen stays open.
        if (resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // counter is null until the first accepted tap. Interrupting it stops the loop after its
        // current sleep.
        if (counter != null) {
            counter.interrupt();
        }
    }

    @Override
    protected String activityName() {
        return "找回密码";
    }

    public void requestVerifyCode(){
        //获取验证码
        JSONObject params = new JSONObject();

        try {
            // Unlike the registration screen, this code request is a POST with the number in the
            // body, next to the fixed role and channel.
            params.put("role","user");
            params.put("channel","deer");
            params.put("mobile",user_tel.getText());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(Request.Method.POST, "/msgsend", params, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Any success callback shows the sent toast, and the response body is not read.
                Toast.makeText(RetrievePasswordActivity.this,"验证码已发送！",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.makeText(RetrievePasswordActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
