/*
 * Runs the online sign-up form for one course, passed in through the launching intent. It
 * pre-fills name, phone and gender from the logged-in user, then lets the user pick a school from
 * the course's list and an arrival date from today onward. The picks are held in `mSchoolId` and
 * `mArriveDate`, and each uses an empty or zero value to mean "not picked yet". On submit the form
 * is checked in a fixed order and the first problem is shown as a toast. If all checks pass, the
 * data is POSTed, and on success the success screen opens and this one closes with `RESULT_OK`.
 */
package com.dalberen.study;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dalberen.study.model.Course;
import com.dalberen.study.model.School;
import com.dalberen.study.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupOnlineActivity  extends BaseActivity {

    /**
     * These two boxes act as one gender choice. Each click listener checks its own box and clears
     * the other, so after a click or the login pre-fill exactly one is checked.
     */
    private CheckBox female_box;
    private CheckBox male_box;

    /**
     * Set from the "course" extra in `onCreate`. Its id is sent on submit, and its school list
     * supplies both the picker names and the ids.
     */
    Course mCourse;

    /**
     * Empty means no school has been confirmed yet, and submit refuses to send.
     */
    private String mSchoolId = "";
    /**
     * Zero means no date has been picked yet, and submit refuses to send.
     */
    private long mArriveDate = 0;

    @Override
    protected String activityName() {
        return "在线报名";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_online);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        female_box = (CheckBox)findViewById(R.id.checkBox_female);
        male_box = (CheckBox)findViewById(R.id.checkBox_male);
        female_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               female_box.setChecked(true);
                male_box.setChecked(false);
            }
        });

        male_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                male_box.setChecked(true);
                female_box.setChecked(false);
            }
        });


        // The launching intent must carry a non-null course under "course", because the next line
        // and the rest of `onCreate` dereference it straight away.
        mCourse = getIntent().getParcelableExtra("course");

        Log.d("YiQiXue", "" + mCourse.getSchoolList().size());

        TextView course_name = (TextView) findViewById(R.id.course_name);
        course_name.setText(mCourse.getCourseName());
        TextView education_type = (TextView) findViewById(R.id.education_type);
        education_type.setText(mCourse.getEducationType());

        // Pre-fill runs only when someone is logged in; otherwise the fields keep their layout
        // defaults.
        if(Util.loginUser != null) {
            final EditText user_phone_edit = (EditText) findViewById(R.id.user_phone_num);
            final EditText user_name_edit = (EditText) findViewById(R.id.user_name);
            user_name_edit.setText(Util.loginUser.getNickname());

            user_phone_edit.setText(Util.loginUser.getTel());
            // A stored sex of "0" or "男" selects male, and any other value, including null,
            // selects female.
            if("0".equals(Util.loginUser.getSex()) || "男".equals(Util.loginUser.getSex())) {
                male_box.setChecked(true);
                female_box.setChecked(false);
            }else {
                male_box.setChecked(false);
                female_box.setChecked(true);

            }
        }
        findViewById(R.id.time_picker_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 获取当前时间
                Calendar calendar = Calendar.getInstance();
                // The dialog opens on today's date, taken from the `Calendar` instance above.
                DatePickerDialog dateDialog = new DatePickerDialog(
                        SignupOnlineActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                TextView timeText = (TextView) findViewById(R.id.textview_reserve_time);
                                // `DatePicker` months are zero-based, so choosing March arrives as
                                // 2 and is shown as month 3.
                                timeText.setText(getHumanReadableDate(year, monthOfYear + 1, dayOfMonth));
                                // Only year, month and day are overwritten. The time-of-day fields
                                // keep the current time from `getInstance()` before the value is
                                // turned into millis.
                                Calendar picked = Calendar.getInstance();
                                picked.set(year, monthOfYear, dayOfMonth);
                                mArriveDate = Util.calendarToMillis(picked);
                            }

                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Setting the minimum to one second before now keeps past days out of the picker
                // while today stays selectable.
                dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dateDialog.show();
            }
        });

        // Names are built in school-list order, so a dialog index can later look up the matching
        // school id by position.
        List<String> schoolNameList = new ArrayList<>();
        for(School s: mCourse.getSchoolList()) {
            schoolNameList.add(s.getName());
        }
        final String[] schoolNameArray = schoolNameList.toArray(new String[0]);

        findViewById(R.id.school_picker_btn).setOnClickListener(new View.OnClickListener() {
            // These fields live on the listener, so they outlast a single dialog. `onClick` resets
            // them each time the picker opens, so an earlier pick does not carry over.
            String schoolPickString = "请选择";
            int pickIndex = -1;
            TextView schoolTextView = (TextView) findViewById(R.id.textview_reserve_school);

            @Override
            public void onClick(View v) {
                pickIndex =0;
                schoolPickString = "请选择";
                new AlertDialog.Builder(SignupOnlineActivity.this)
                        .setTitle("请选择预约校区")
                        .setSingleChoiceItems(schoolNameArray, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        schoolPickString = schoolNameArray[which];
                                        pickIndex = which;
                                    }
                                }
                        )
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // If the user confirms without tapping an item, the text
                                        // is still the "请选择" placeholder. Because item 0 is
                                        // pre-checked and `pickIndex` was reset to 0, the first
                                        // school's name is shown and its id stored.
                                        if ("请选择".equals(schoolPickString)) {
                                            schoolPickString = schoolNameArray[0];
                                        }
                                        schoolTextView.setText(schoolPickString);
                                        // `pickIndex` is an index into `schoolNameArray`, which
                                        // matches `mCourse.getSchoolList()` position by position.
                                        mSchoolId = mCourse.getSchoolList().get(pickIndex).getId();
                                    }
                                })
                        .show();
            }
        });



        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();

                try{

                    final EditText user_phone_edit = (EditText) findViewById(R.id.user_phone_num);
                    final EditText user_name_edit = (EditText) findViewById(R.id.user_name);

                    // The arrival date is sent as its decimal string in millis, and gender as "1"
                    // for female or "0" for male.
                    params.put("course_id", mCourse.getId());
                    params.put("arrive_date", mArriveDate + "");
                    params.put("school_id", mSchoolId);
                    params.put("name", user_name_edit.getText());
                    params.put("gender", female_box.isChecked() ? "1" : "0");
                    params.put("mobile", user_phone_edit.getText());

                    // Checks run top to bottom and stop at the first failure, so only one toast
                    // shows per tap. Text fields are checked before school and date.
                    if (params.optString("name").length() == 0) {
                        Toast.makeText(SignupOnlineActivity.this, "姓名不可为空", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (params.optString("gender").length() == 0) {
                        Toast.makeText(SignupOnlineActivity.this, "性别不可为空", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (params.optString("mobile").length() == 0) {
                        Toast.makeText(SignupOnlineActivity.this, "电话号码不可为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(!(female_box.isChecked()||male_box.isChecked())) {
                        Toast.makeText(SignupOnlineActivity.this, "请选择性别", Toast.LENGTH_LONG).show();
                        return;

                    }

                    if(mSchoolId.length() == 0) {
                        Toast.makeText(SignupOnlineActivity.this, "请选择校区", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(mArriveDate == 0) {
                        Toast.makeText(SignupOnlineActivity.this, "请选择开学时间", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The request goes through the base activity's `request` helper. The screen
                    // stays open on failure so the user can retry.
                    request(Request.Method.POST, "/service/application/add", params, new NetworkListener(){
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            startActivity(new Intent(SignupOnlineActivity.this, SignupSucceedActivity.class));
                            // The result is set before `finish()` so the caller sees `RESULT_OK`
                            // while the success screen is shown on top.
                            setResult(RESULT_OK, null);
                            finish();
                        }

                        @Override
                        public void onFailure(int status, String errorMessage) {
                            Toast.makeText(SignupOnlineActivity.this, errorMessage + "报名失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });




    }

    /**
     * Builds an unpadded "year-month-day" string and sends it through a "yyyy-MM-dd" parse and
     * format round trip. For example, month 3 and day 5 come out as "-03-05".
     */
    public String getHumanReadableDate(int newYear, int newMonth, int newDay) {

        String clickedDate = newYear + "-" + newMonth + "-" + newDay;
        // 格式化指定日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = sdf.parse(clickedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(date);
    }
}
