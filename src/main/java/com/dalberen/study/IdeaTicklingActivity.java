/*
 * Collects feedback text and a contact email, and rejects empty text or text over 500 characters
 * with a toast. Valid input is sent as JSON through BaseActivity.request to the feedback endpoint.
 * On success the screen thanks the user and closes. On failure it stays open and shows the server
 * message.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class IdeaTicklingActivity extends BaseActivity{
    /**
     * Both fields are read at click time. Only the content field is checked, and the email is sent
     * as typed.
     */
    private EditText editText_content,editText_email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_tickling);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdeaTicklingActivity.this.finish();
            }
        });
        editText_content = (EditText) findViewById(R.id.evaluat_et);
        editText_email = (EditText) findViewById(R.id.evaluat_et2);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length counts UTF-16 chars. Empty input shows a prompt. For over-length input
                // the toast gives the excess, so 520 chars reports 20. Exactly 500 is accepted.
                if(editText_content.getText().toString().length() == 0){
                    Toast.makeText(IdeaTicklingActivity.this,"请输入反馈！",Toast.LENGTH_SHORT).show();
                }else if(editText_content.getText().toString().length() > 500){
                    Toast.makeText(IdeaTicklingActivity.this,"请少于500字！（多"
                            + (editText_content.getText().toString().length() - 500) + "字",Toast.LENGTH_SHORT).show();
                }else
                    feedback();
            }
        });
    }

    // 发送意见反馈
    public void feedback(){
        try {
            JSONObject params = new JSONObject();
            params.put("content",editText_content.getText().toString());
            params.put("email",editText_email.getText().toString());
            // POSTs content and email together. What happens after the reply depends only on which
            // listener method is called.
            this.request(Request.Method.POST, "/feedback/save",params,new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Toast.makeText(IdeaTicklingActivity.this,"提交成功，感谢您的反馈！",Toast.LENGTH_SHORT).show();
                    // Finishes only after a successful reply, so a failed send leaves the typed
                    // text in place for another try.
                    IdeaTicklingActivity.this.finish();
                }

                @Override
                public void onFailure(int sCode, String message) {
                    Toast.makeText(IdeaTicklingActivity.this,message,Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String activityName() {
        // Supplies BaseActivity with this screen's name.
        return "意见反馈";
    }
}
