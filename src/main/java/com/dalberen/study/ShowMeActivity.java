/*
 * Self-introduction screen with a back button and a text field whose live counter shows the
 * current length as n/100.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ShowMeActivity extends BaseActivity {
	EditText show_me_et;
	TextView show_me_size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_me);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMeActivity.this.finish();
			}
		});

		show_me_et = (EditText) findViewById(R.id.show_me_et);
		show_me_size = (TextView) findViewById(R.id.show_me_size);

		show_me_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the length from the field itself rather than from s; 37 characters display
				// as "37/100". The counter is rewritten on every change, deletions included.
				int leng = show_me_et.getText().length();
				show_me_size.setText(leng + "/100");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected String activityName() {
		return "自我介绍";
	}
}
