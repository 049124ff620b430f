/*
 * Shows an editable school field under a toolbar whose back icon closes the screen; pressing save
 * with an empty field shows a warning toast.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ModificationSchoolActivity extends BaseActivity {
    private EditText et_school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_school);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The field is looked up by the reset_get_nickname ID, so this layout must declare a view
        // with that ID.
        et_school = (EditText) findViewById(R.id.reset_get_nickname);

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_school.getText().length() == 0) {
                    Toast.makeText(ModificationSchoolActivity.this, "学校！", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    public void requestSchool() {

    }

    @Override
    protected String activityName() {
        return "修改学校";
    }
}
