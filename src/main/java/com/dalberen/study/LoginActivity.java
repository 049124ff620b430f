/*
 * Logs a user in either with mobile and password through /signin, or through QQ, WeChat or Weibo
 * via ShareSDK and then /oauth/signin. Both paths treat a reply with a non-null error as a
 * failure. On success they store the user in Util and save the token to the private "setting"
 * preferences. The screen then closes once Util.jpushID reports success. onResume also closes the
 * screen whenever Util.loginUser is already set.
 */
package com.dalberen.study;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.dalberen.study.model.User;
import com.dalberen.study.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener so that ShareSDK's authorization callbacks arrive in
 * onComplete, onError and onCancel.
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener {
    private TextView login_register_btn,login_retrievePassword_btn;
    private Button login_login_btn;
    /**
     * Private "setting" preferences. After a successful login they hold the "token" value.
     */
    SharedPreferences sp;
    private EditText login_userName,login_userPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = this.getSharedPreferences("setting", this.MODE_PRIVATE);
        init();
    }
    public void init(){
        login_login_btn = (Button) findViewById(R.id.login_login_btn);
        // The listener reads the edit texts that are looked up just below. That order is fine,
        // because a click can only happen after init returns.
        login_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only rejects empty fields. Whitespace or a malformed number passes through to
                // the server.
                if(login_userName.getText().length() < 1){
                    Toast.makeText(LoginActivity.this,"请输入手机号！",Toast.LENGTH_LONG).show();
                    return;
                }else if(login_userPass.getText().length() < 1){
                    Toast.makeText(LoginActivity.this,"请输密码！",Toast.LENGTH_LONG).show();
                    return;
                }
                requestLogin();
            }
        });
        login_userName = (EditText) findViewById(R.id.lofin_user_name);
        login_userPass = (EditText) findViewById(R.id.lofin_user_pass);
        login_retrievePassword_btn = (TextView) findViewById(R.id.login_retrievePassword_btn);
        login_retrievePassword_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this,RetrievePasswordActivity.class));
            }
        });
        login_register_btn = (TextView) findViewById(R.id.login_register_btn);
        login_register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        View sign_with_qq_btton = findViewById(R.id.sign_with_qq_btton);
        sign_with_qq_btton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform qq = ShareSDK.getPlatform(LoginActivity.this, QQ.NAME);
                authorize(qq);
            }
        });
        View sign_with_wechat_btton = findViewById(R.id.sign_with_wechat_btton);
        sign_with_wechat_btton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform wechat = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
                authorize(wechat);
            }
        });
        View sign_with_weibo_btton = findViewById(R.id.sign_with_weibo_btton);
        sign_with_weibo_btton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);
                authorize(weibo);
            }
        });
    }
    public void requestLogin(){
        JSONObject params = new JSONObject();
        try {
            // role and channel are fixed values. Appending "" turns each Editable into its String
            // text.
            params.put("role", "user");
            params.put("channel","deer");
            params.put("password",login_userPass.getText() + "");
            params.put("mobile", login_userName.getText() + "");
            this.request(Request.Method.POST, "/signin", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A reply that carries a non-null "error" counts as a failure even though it
                    // arrived in onSuccess. A missing or null error reads as
                    // success.
                    String error = jsonObject.isNull("error") ? null : jsonObject.optString("error");
                    if(error != null){
                        Toast.makeText(LoginActivity.this,error,Toast.LENGTH_LONG).show();
                    }else{
                        // isThirdPartyLogin is false for phone and password login and true for
                        // third-party login.
                        Util.isThirdPartyLogin = false;
                        // data supplies both the User object and the token string saved below.
                        JSONObject obj = jsonObject.optJSONObject("data");
                        Util.loginUser = new User(obj);
                        Util.saveLoginUser(LoginActivity.this);

                        SharedPreferences.Editor editor = sp.edit();
                        // An absent token is stored as "". commit writes synchronously before
                        // jpushID is called.
                        editor.putString("token", jsonObject.optJSONObject("data").optString("token",""));
                        Toast.makeText(LoginActivity.this,"登录成功！",Toast.LENGTH_LONG).show();
                        Util.saveLoginUser(LoginActivity.this);
                        editor.commit();
                        // The screen closes only through this callback. If it does not fire,
                        // onResume still finishes the screen later because loginUser is now set.
                        Util.jpushID(true,LoginActivity.this,new Util.JpushIDSuccessListener() {
                            @Override
                            public void onSuccess() {
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int sCode, String message) {
                    Toast.makeText(LoginActivity.this,message,Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the identity that ShareSDK stored on the platform, not the callback's map. A null user
     * id aborts with a failure toast and sends nothing.
     */
    public void uploadUser(Platform platform){
        String uid = platform.getDb().getUserId();
        if(uid != null){
            String otherName      = platform.getDb().getUserName();
            String thirdpartyIcon = platform.getDb().getUserIcon();
            if(!thirdpartyIcon.startsWith("http")){
            }
            String token = platform.getDb().getToken();
            // Any platform name other than the three checked below keeps 0, the same code as
            // Weibo.
            int type = 0;// 1 微信 2 QQ 0 微博
            if(Wechat.NAME.equals(platform.getName())){
                type = 1;
            }
            if(SinaWeibo.NAME.equals(platform.getName())){
                type = 0;
            }
            if(QQ.NAME.equals(platform.getName())){
                type = 2;
            }
            JSONObject params = new JSONObject();
            try {
                // The server receives the platform's own uid and token plus the numeric platform
                // type.
                params.put("uid", uid);
                params.put("token", token);
                params.put("type", type);
                // The success branch mirrors requestLogin but sets isThirdPartyLogin to true.
                this.request(Request.Method.POST, "/oauth/signin", params, new NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String error = jsonObject.isNull("error") ? null : jsonObject.optString("error");
                        if(error != null){
                            Toast.makeText(LoginActivity.this,error,Toast.LENGTH_LONG).show();
                        }else{
                            Util.isThirdPartyLogin = true;
                            JSONObject obj = jsonObject.optJSONObject("data");
                            Util.loginUser = new User(obj);
                            Util.saveLoginUser(LoginActivity.this);


                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("token", jsonObject.optJSONObject("data").optString("token",""));
                            Toast.makeText(LoginActivity.this,"登录成功！",Toast.LENGTH_LONG).show();
                            Util.saveLoginUser(LoginActivity.this);
                            editor.commit();


                            Util.jpushID(true,LoginActivity.this,new Util.JpushIDSuccessListener() {
                                @Override
                                public void onSuccess() {
                                    finish();
                                }
                            });
                        }
                    }
                    @Override
                    public void onFailure(int sCode, String message) {
                        Toast.makeText(LoginActivity.this,message,Toast.LENGTH_LONG).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(LoginActivity.this,"社会化登录失败！",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected String activityName() {
        return "用户登录";
    }
    /**
     * An already valid platform is sent to uploadUser at once and no further. Otherwise showUser
     * asks for the profile, and the result comes back through onComplete or onError.
     */
    private void authorize(Platform plat) {
        // A platform that is already authorized skips the ShareSDK round trip and goes straight to
        // the server login.
        if (plat.isValid()) {
            uploadUser(plat);
            return;
        }
        // The listener must be set before showUser so that its result reaches this activity.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning here after a login completed elsewhere closes this
        // screen at once.
        if (Util.loginUser != null){
            finish();
        }
        super.onResume();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The hashMap is ignored. uploadUser reads the stored platform data instead.
        uploadUser(platform);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // The throwable is dropped, so every platform error shows the same failure toast.
        Toast.makeText(LoginActivity.this,"社会化登录失败！",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
