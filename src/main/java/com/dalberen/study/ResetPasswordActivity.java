/*
 * Lets the user set a new password after the phone code has been checked by
 * RetrievePasswordActivity, which passes mobile and verify as intent extras. The submit button
 * checks both password fields and posts them, with those extras, to /user/findpwd. On success it
 * returns RESULT_OK, which makes RetrievePasswordActivity finish too, so both screens close
 * together.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    private EditText reset_newPass;
    private EditText reset_newPassAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        init();

    }

    public void init(){

        reset_newPass = (EditText) findViewById(R.id.reset_get_newPass);
        reset_newPassAgain = (EditText) findViewById(R.id.reset_get_newPassAgain);
        findViewById(R.id.retrieve_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first failure. The match test compares both texts as
                // Strings, so "abc123" and "abc123 " count as different.
                if(reset_newPass.length() < 1){

                    Toast.makeText(ResetPasswordActivity.this,"请输入新密码",Toast.LENGTH_SHORT).show();
                }else if (reset_newPassAgain.length()<1){
                    Toast.makeText(ResetPasswordActivity.this,"请再次输入新密码",Toast.LENGTH_SHORT).show();
                }else if (!(reset_newPass.getText() + "").equals(reset_newPassAgain.getText() + "")) {
                    Toast.makeText(ResetPasswordActivity.this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                } else {

                    JSONObject params = new JSONObject();

                    try {
                        // getStringExtra gives null when an extra is absent, and putting null
                        // removes the key instead of sending it.
                        params.put("mobile",getIntent().getStringExtra("mobile"));
                        params.put("verify_code",getIntent().getStringExtra("verify"));
                        params.put("role","user");
                        params.put("channel","deer");
                        params.put("password",reset_newPass.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("YiQiXue",getIntent().getStringExtra("mobile"));
                    // The response body is not inspected, so any onSuccess call counts as a
                    // completed reset.
                    request(Request.Method.POST, "/user/findpwd", params, new NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Toast.makeText(ResetPasswordActivity.this,"重置成功，请登录",Toast.LENGTH_SHORT).show();
                            // RESULT_OK is the value RetrievePasswordActivity's onActivityResult
                            // waits for before closing itself.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {

                            Toast.makeText(ResetPasswordActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected String activityName() {
        return "重置密码";
    }
}
