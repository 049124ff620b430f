/*
 * Shows one course application passed in by the launching page and lets the user act on it
 * according to its status code. The status strings "1" to "5" each pick a status label and a
 * button label. The button's click handler reads the status again on each tap, so it follows any
 * change made earlier on this page. Statuses 1 and 2 cancel through a POST that sets status 3, and
 * statuses 3 and 5 delete through a POST that sets status 6 and then close the page with a result.
 * Status 4 opens the course evaluation page.
 */
package com.dalberen.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dalberen.study.model.Application;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationDetailActivity.this.finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d("Toolbar", "setOnMenuItemClickListener");
                // Returning false leaves the menu click unconsumed, so the handler only logs.
                return false;
            }
        });

        // The page needs an "application" parcelable extra; without it the status check below
        // throws a NullPointerException.
        final Application application = getIntent().getParcelableExtra("application");

        final TextView status_text = (TextView) findViewById(R.id.status_text);
        // A status outside "1" to "5" leaves the label, and below it the button text, at their
        // layout defaults, and the button then does nothing.
        if ("1".equals(application.getStatus())) {
            status_text.setText("处理中");
        } else if ("2".equals(application.getStatus())) {
            status_text.setText("报名成功");
        } else if ("3".equals(application.getStatus())) {
            status_text.setText("已取消");
        } else if ("4".equals(application.getStatus())) {
            status_text.setText("待评价");
        } else if ("5".equals(application.getStatus())) {
            status_text.setText("已评价");
        }
        TextView course_name = (TextView) findViewById(R.id.course_name);
        course_name.setText(application.getCourse().getCourseName());
        TextView school_name = (TextView) findViewById(R.id.school_name);
        school_name.setText("预约校区：" + application.getSchool().getName());
        TextView arrive_date = (TextView) findViewById(R.id.arrive_date);
        arrive_date.setText("到校时间：" + Application.millisToString(application.getArriveDate()));
        TextView user_info = (TextView) findViewById(R.id.user_info);
        user_info.setText(application.getUserName() + "：" + application.getMobileNum());

        final Button action_btn = (Button) findViewById(R.id.action_btn);
        // Cancelled (3) and evaluated (5) records both offer only deletion.
        if ("1".equals(application.getStatus()) || "2".equals(application.getStatus())) {
            action_btn.setText("取消报名");
        } else if ("3".equals(application.getStatus()) || "5".equals(application.getStatus())) {
            action_btn.setText("删除记录");
        } else if ("4".equals(application.getStatus())) {
            action_btn.setText("去评价");
        }
        action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(application.getStatus()) || "2".equals(application.getStatus())) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("id", application.getId());
                        // Cancelling asks the server to move the record to status 3; the local
                        // copy changes only after the server accepts.
                        params.put("status", "3");
                        request(Request.Method.POST, "/service/application/change", params, new NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Toast.makeText(ApplicationDetailActivity.this, "取消报名成功！", Toast.LENGTH_LONG).show();
                                status_text.setText("已取消");
                                action_btn.setText("删除记录");

                                // Updating the in-memory status makes the next tap take the delete
                                // branch, matching the relabelled button; without it a second tap
                                // would send another cancel.
                                application.setStatus("3");
                            }

                            @Override
                            public void onFailure(int error, String errorMessage) {
                                // The server or network message comes first and the fixed failure
                                // text is appended; the status and the button stay unchanged.
                                Toast.makeText(ApplicationDetailActivity.this, errorMessage + "取消报名失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if ("3".equals(application.getStatus())||"5".equals(application.getStatus())) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("id", application.getId());
                        // Status 6 is the value this page sends to delete a record.
                        params.put("status", "6");
                        request(Request.Method.POST, "/service/application/change", params, new NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Toast.makeText(ApplicationDetailActivity.this, "删除报名成功！", Toast.LENGTH_LONG).show();
                                // The result carries the record id so a caller that started this
                                // page for a result can drop that entry; setResult comes before
                                // finish so the result is delivered.
                                Intent resultIntent = new Intent("RESULT");
                                resultIntent.putExtra("id", application.getId());
                                setResult(Activity.RESULT_OK, resultIntent);
                                ApplicationDetailActivity.this.finish();
                            }

                            @Override
                            public void onFailure(int error, String errorMessage) {
                                Toast.makeText(ApplicationDetailActivity.this, errorMessage + "删除报名失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if ("4".equals(application.getStatus())) {
                    Intent intent = new Intent(ApplicationDetailActivity.this, CourseEvaluateActivity.class);
                    // The evaluation page receives only the course id, not the application.
                    intent.putExtra("courseID", application.getCourse().getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected String activityName() {
        return "报名详情";
    }
}
