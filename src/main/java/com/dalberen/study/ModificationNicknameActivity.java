/*
 * Lets the signed-in user change their nickname: the save button rejects an empty field, otherwise
 * requestNickName sends a PUT to /service/user through the inherited request helper. On a reply
 * whose data.msg is "ok" it updates Util.loginUser, saves it with Util.saveLoginUser and closes;
 * any other reply or a network failure only shows a toast.
 */
package com.dalberen.study;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.dalberen.study.util.Util;

import org.json.JSONObject;

public class ModificationNicknameActivity extends BaseActivity {
    private EditText et_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_nickname);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        // The back icon closes the screen without saving anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_nickname = (EditText) findViewById(R.id.reset_get_nickname);

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_nickname.getText().length() == 0) {
                    Toast.makeText(ModificationNicknameActivity.this, "昵称不能为空！", Toast.LENGTH_LONG).show();
                } else {
                    requestNickName();
                }
            }
        });

    }

    public void requestNickName() {
        JSONObject params = new JSONObject();
        try {
            params.put("nickname", et_nickname.getText());
            request(Request.Method.PUT, "/service/user", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Success is judged only by data.msg being exactly "ok"; any other text counts
                    // as failure.
                    if ("ok".equals(jsonObject.optJSONObject("data").optString("msg"))) {
                        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        // The in-memory user changes first so saveLoginUser gets the new nickname.
                        Util.loginUser.setNickname("" + et_nickname.getText());
                        Util.saveLoginUser(ModificationNicknameActivity.this);
                        edit.commit();
                        Toast.makeText(ModificationNicknameActivity.this, "修改成功！", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ModificationNicknameActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    // Shows the message handed over by the request helper as a short toast and
                    // keeps the screen open for another try.
                    Toast.makeText(ModificationNicknameActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String activityName() {
        return "修改昵称";
    }
}
