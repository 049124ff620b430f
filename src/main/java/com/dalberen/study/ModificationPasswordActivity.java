/*
 * Lets the signed-in user change their password: the button checks that the new password is
 * non-empty and matches its repeat, then requestUpdatePass POSTs the old and new values to
 * /service/changepwd with role "user". A reply whose data.msg is "ok" closes the screen with a
 * success toast; any other reply or a network failure shows a toast and keeps the form.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONObject;

public class ModificationPasswordActivity extends BaseActivity {
    private EditText et_getNowPass;
    private EditText et_getNewPass;
    private EditText et_newPassAgain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modificationpassword);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_getNowPass = (EditText) findViewById(R.id.get_nowPass);
        et_getNewPass = (EditText) findViewById(R.id.get_newPass);
        et_newPassAgain = (EditText) findViewById(R.id.get_newPassAgain);

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the new-password fields are checked here; an empty current password still
                // goes to the server to judge.
                if (et_getNewPass.getText().length() < 1) {
                    Toast.makeText(ModificationPasswordActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (!(et_getNewPass.getText() + "").equals(et_newPassAgain.getText() + "")) {
                    Toast.makeText(ModificationPasswordActivity.this, "密码输入不一致！", Toast.LENGTH_LONG).show();
                } else {
                    requestUpdatePass();
                }

            }
        });

    }

    public void requestUpdatePass() {
        JSONObject params = new JSONObject();
        try {
            params.put("role", "user");
            params.put("oldpassword", et_getNowPass.getText() + "");
            params.put("password", et_getNewPass.getText() + "");
            // passwordconfirm is sent from the new-password field, which the click check has
            // already matched against the repeat field.
            params.put("passwordconfirm", et_getNewPass.getText() + "");

            request(Request.Method.POST, "/service/changepwd", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if ("ok".equals(jsonObject.optJSONObject("data").optString("msg"))) {
                        Toast.makeText(ModificationPasswordActivity.this, "修改密码成功！", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ModificationPasswordActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(ModificationPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String activityName() {
        return "修改密码";
    }
}
