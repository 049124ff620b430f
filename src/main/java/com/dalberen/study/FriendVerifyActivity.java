/*
 * Shows an edit box for a friend verification message and closes the screen from the toolbar back
 * icon or from any editor action.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class FriendVerifyActivity extends ActionBarActivity {


    private EditText friend_verify_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_verify);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        friend_verify_edit = (EditText) findViewById(R.id.friend_verify_edit);
        // Any editor action, such as pressing done, finishes the activity. The typed text is never
        // read here, and returning false leaves further handling to the default.
        friend_verify_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                finish();
                return false;
            }
        });
    }
}
