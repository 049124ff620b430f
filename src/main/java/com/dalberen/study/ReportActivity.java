/*
 * Shows a report form. Five category rows behave as one single-choice group: tapping a row shows
 * its mark image and hides the other four. A text box reports its length against a 500-character
 * limit. onCreate sets the layout and back navigation, then calls init, which looks up every view
 * and wires all listeners before any row can be tapped.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ReportActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Each category is a clickable row paired with a mark image. The image's visibility is the
     * only record of which category is chosen.
     */
    private RelativeLayout porn_btn;
    private ImageView porn_img;
    private RelativeLayout cheat_btn;
    private ImageView cheat_img;
    private RelativeLayout advertisement_btn;
    private ImageView advertisement_img;
    private RelativeLayout sensitive_information_btn;
    private ImageView sensitive_information_img;
    private RelativeLayout tort_btn;
    private ImageView tort_img;
    private TextView et_report_size;
    private EditText et_report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        init();
    }

    /**
     * Must run after setContentView, since every lookup reads from the activity_report layout. The
     * listeners use image fields assigned further down, which works because all of init finishes
     * before any click.
     */
    public void init(){


        //==========================色情========================
        porn_btn = (RelativeLayout) findViewById(R.id.porn_btn);
        porn_img = (ImageView) findViewById(R.id.porn_img);
        // Each listener sets all five images explicitly rather than remembering the previous
        // choice. At most one mark is visible after any tap, and tapping the chosen row again
        // keeps it chosen.
        porn_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                porn_img.setVisibility(View.VISIBLE);
                cheat_img.setVisibility(View.GONE);
                advertisement_img.setVisibility(View.GONE);
                sensitive_information_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
            }
        });
        //=============================诈骗=======================
        cheat_btn = (RelativeLayout) findViewById(R.id.cheat_btn);
        cheat_img = (ImageView) findViewById(R.id.cheat_img);
        // Same pattern as the first row, with only the second image visible.
        cheat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                porn_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.VISIBLE);
                advertisement_img.setVisibility(View.GONE);
                sensitive_information_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
            }
        });
        //============================广告===========================
        advertisement_btn = (RelativeLayout) findViewById(R.id.advertisement_btn);
        advertisement_img = (ImageView)findViewById(R.id.advertisement_img);
        // Same pattern, with only the third image visible.
        advertisement_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                porn_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                advertisement_img.setVisibility(View.VISIBLE);
                sensitive_information_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
            }
        });
        //===============================敏感信息=====================
        sensitive_information_btn = (RelativeLayout) findViewById(R.id.sensitive_information_btn);
        sensitive_information_img = (ImageView) findViewById(R.id.sensitive_information_img);
        // Same pattern, with only the fourth image visible.
        sensitive_information_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                porn_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                advertisement_img.setVisibility(View.GONE);
                sensitive_information_img.setVisibility(View.VISIBLE);
                tort_img.setVisibility(View.GONE);
            }
        });
        //===============================侵害权益=====================
        tort_btn = (RelativeLayout) findViewById(R.id.tort_btn);
        tort_img = (ImageView) findViewById(R.id.tort_img);
        // Adding a sixth category means adding a hide line to every listener above as well as a
        // new row like these.
        tort_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                porn_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                advertisement_img.setVisibility(View.GONE);
                sensitive_information_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.VISIBLE);
            }
        });

        // The label keeps its layout text until the first edit, since nothing sets it before then.
        et_report_size = (TextView) findViewById(R.id.et_report_size);
        et_report = (EditText) findViewById(R.id.et_report);
        // Only onTextChanged does work. The other two callbacks are required by TextWatcher and
        // are left empty.
        et_report.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The length is read from the field itself rather than the callback arguments, so
                // it counts the full text after the change.
                int length = et_report.getText().length();
                // Exactly 500 characters shows 500/500 in gray. 503 characters gives an excess of
                // 3 and the over-limit message in the main color. Only the label changes here.
                if(length > 500){
                    int excess = length - 500;
                    et_report_size.setText("您的字数已经超"+excess+"个字！");
                    et_report_size.setTextColor(getResources().getColor(R.color.main_color));
                }else {
                    et_report_size.setText(length+"/500");
                    et_report_size.setTextColor(getResources().getColor(R.color.gray_1));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    @Override
    protected String activityName() {
        return "举报投诉";
    }
}
