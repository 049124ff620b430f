/*
 * Shows and edits the logged-in user's profile. It reads from and writes back to the shared
 * Util.loginUser and the "setting" SharedPreferences file. onCreate runs init, which finds the
 * views and wires the click handlers, then loadUi, which fills the cells; onResume reruns loadUi
 * each time the screen returns. Gender taps and avatar uploads both end in requestUpdateUser,
 * which PUTs the change, refetches the user, stores the changed key and redraws. An avatar goes
 * from camera or gallery, through a crop step, into an upload by BaseActivity, and finally to the
 * onQiNiuUploadSuccess callback.
 */
package com.dalberen.study;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dalberen.study.model.User;
import com.dalberen.study.util.Util;
import com.dalberen.study.view.RightDetailCell;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 个人资料界面
 */
public class PersonalInfoActivity extends BaseActivity implements BaseActivity.QiNiuUploadSuccessListener {

    private RightDetailCell user_tel; // 登录手机号
    private RightDetailCell user_nickname; // 昵称
    private RightDetailCell user_head; // 头像
    private RightDetailCell user_password; //修改密码
    private RightDetailCell user_credit_point; // 积分
    private RightDetailCell user_age; // 年龄
    private RightDetailCell user_constellation; // 星座
    private RightDetailCell user_school; // 学校
    private RightDetailCell other_account_btn;

    /**
     * Overlay offering camera or gallery as the avatar source; only the avatar cell shows it, and
     * only after getTempFile finds mounted storage.
     */
    private LinearLayout dialog_avatar; // 整个dialog
    private TextView dialog_btn_up; // 上面按钮
    private TextView dialog_btn_below; // 下面按钮

    private Button exit_btn; // 退出登录

    private LinearLayout dialog_sex; // 整个dialogSex
    private RelativeLayout dialog_boy_btn; // 男按钮
    private RelativeLayout dialog_girl_btn; // 女按钮
    private ImageView dialog_iv_boy; // 选择男按钮后的对勾
    private ImageView dialog_iv_girl; // 选择女按钮后的对勾
    /**
     * The dialog buttons set this value and requestUpdateUser sends it and maps it back to the sex
     * text; init seeds it from the saved sex.
     */
    private int gender; // 修改的性别，0为男，1为女

    private TextView user_study_number; // 学号
    private FrameLayout fl_study_number; // 背景
    private LinearLayout ll_study_number; // 背景

    /**
     * Request codes for startActivityForResult; onActivityResult tells the camera, gallery and
     * crop results apart only by these three distinct values.
     */
    private final int PICK_FROM_CAMERA = 0;
    private final int PICK_FROM_FILE = 1;
    private final int PIC_CROP = 2;
    /**
     * getTempFile and the gallery branch of onActivityResult both build the path from this name in
     * the external storage root, so the picker's output and the file decoded afterwards are the
     * same file.
     */
    private static final String TEMP_PHOTO_FILE = "avatar.jpg"; // 临时的照片的名称


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        // init must run first, because loadUi dereferences user_head and user_study_number, which
        // only init assigns.
        init();
        loadUi();
    }

    private void loadUi() {
        // 电话
        RightDetailCell user_tel = (RightDetailCell) findViewById(R.id.user_tel);
        String tel = Util.loginUser.getTel();
        // Only an 11-character number is masked, keeping the first three and the last four
        // characters, so 13812345678 shows as 138****5678; any other length leaves the cell's
        // detail text unchanged.
        if (tel.length() == 11) {
            user_tel.setDetailText(tel.substring(0, 3) + "****" + tel.substring(7));
        }

        // 头像
        if (Util.loginUser.getAvatarUrl() != null && Util.loginUser.getAvatarUrl().length() > 0) {
            // Picasso shows the default avatar while loading; with no URL the cell keeps whatever
            // image it already has.
            Picasso.with(this).load(Util.loginUser.getAvatarUrl()).placeholder(R.mipmap.default_avatar).into(user_head.getRightImageView());
        }

        // 昵称
        RightDetailCell user_nickName = (RightDetailCell) findViewById(R.id.user_nickname);
        user_nickName.setDetailText(Util.loginUser.getNickname());

        // 性别
        RightDetailCell user_sex = (RightDetailCell) findViewById(R.id.user_sex);
        // Shows the raw sex text; init derives the dialog checkmarks from the same value.
        user_sex.setDetailText(Util.loginUser.getSex());

        // 所在城市
        RightDetailCell user_city = (RightDetailCell) findViewById(R.id.city_btn);
        // Reads the shared city, which onResume has just persisted when loadUi runs from there.
        user_city.setDetailText(Util.city.name);

        // 学号
        user_study_number.setText(Util.loginUser.getSid());
    }

    /**
     * Looks up the views, attaches the click handlers, seeds the gender checkmarks from the saved
     * sex and, when the launching intent carries isUserHome, switches to the profile layout;
     * Util.loginUser is dereferenced throughout, so it must be non-null when this screen starts.
     */
    public void init() {
        /**
         退出登录按钮
         */
        exit_btn = (Button) findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空保存的用户信息
                Util.loginUser = null;
                Util.jpushID(false, PersonalInfoActivity.this, new Util.JpushIDSuccessListener() {
                    @Override
                    public void onSuccess() {
                    }
                });
                // 清空本地存储的用户信息
                SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.clear();
                edit.commit();
                finish();
            }
        });


        /**
         性别的dialog 设置背景透明度，点击dialog消失
         */
        dialog_sex = (LinearLayout) findViewById(R.id.dialog_sex);
        // Alpha 150 out of 255 makes the overlay background partly see-through; a tap on it,
        // outside the option rows that handle their own clicks, hides it.
        dialog_sex.getBackground().setAlpha(150);
        dialog_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_sex.setVisibility(View.GONE);
            }
        });

        /**
         性别的dialog 设置有背景按钮部分
         */
        dialog_boy_btn = (RelativeLayout) findViewById(R.id.dialog_boy_btn);
        dialog_girl_btn = (RelativeLayout) findViewById(R.id.dialog_girl_btn);
        dialog_iv_boy = (ImageView) findViewById(R.id.dialog_iv_boy);
        dialog_iv_girl = (ImageView) findViewById(R.id.dialog_iv_girl);

        // dialog的男按钮点击事件
        dialog_boy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 0;
                dialog_iv_boy.setVisibility(View.VISIBLE);
                dialog_iv_girl.setVisibility(View.GONE);
                // A null type makes requestUpdateUser send the gender field rather than the
                // avatar. The checkmark changes before the server answers.
                requestUpdateUser(null);
            }
        });
        // dialog的女按钮点击事件
        dialog_girl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                dialog_iv_boy.setVisibility(View.GONE);
                dialog_iv_girl.setVisibility(View.VISIBLE);
                requestUpdateUser(null);
            }
        });


        /**
         性别按钮
         */
        RightDetailCell user_sex = (RightDetailCell) findViewById(R.id.user_sex);
        user_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog is all this does; the checkmark already reflects gender from
                // the seeding at the end of init or from the last tap.
                dialog_sex.setVisibility(View.VISIBLE);
            }
        });


        /**
         其他账户按钮
         */
        RightDetailCell other_account_btn = (RightDetailCell) findViewById(R.id.other_account_btn);
        other_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到其他账号界面
                startActivity(new Intent(PersonalInfoActivity.this, OtherAccountActivity.class));
            }
        });


        /**
         城市列表
         */
        RightDetailCell user_city = (RightDetailCell) findViewById(R.id.city_btn);

        // The empty-string prefix turns a null city name into the text "null" instead of passing
        // null to setDetailText.
        user_city.setDetailText("" + Util.city.name);
        user_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume saves and redisplays Util.city each time this screen returns from the
                // city list.
                startActivity(new Intent(PersonalInfoActivity.this, CityListActivity.class));
            }
        });

        /**
         账户设置部分
         */
        // 登录手机号
        user_tel = (RightDetailCell) findViewById(R.id.user_tel);
        user_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, LookTelActivity.class);
                startActivity(intent);
            }
        });

        // 登录密码
        user_password = (RightDetailCell) findViewById(R.id.user_password);
        user_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalInfoActivity.this, ModificationPasswordActivity.class));
            }
        });
        // Third-party login hides the phone and password cells; the isUserHome branch below hides
        // them too, independently of this check.
        if (Util.isThirdPartyLogin) {
            user_password.setVisibility(View.GONE);
            user_tel.setVisibility(View.GONE);
        }

        //修改昵称
        user_nickname = (RightDetailCell) findViewById(R.id.user_nickname);
        // loadUi sets the same text again on each resume.
        user_nickname.setDetailText(Util.loginUser.getNickname());
        user_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalInfoActivity.this, ModificationNicknameActivity.class));
            }
        });

        // 修改头像
        user_head = (RightDetailCell) findViewById(R.id.user_head);
        if (Util.loginUser.getAvatarUrl() != null && Util.loginUser.getAvatarUrl().length() > 0) {
            // The same loading also runs in loadUi, which runs again on every resume.
            Picasso.with(this).load(Util.loginUser.getAvatarUrl()).placeholder(R.mipmap.default_avatar).into(user_head.getRightImageView());
        }
        user_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the avatar source overlay. Its two buttons hide it again before they
                // start the camera or the gallery, which both need the temp file on the SD card.
                if (getTempFile() == null) {
                    Toast.makeText(PersonalInfoActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog_avatar.setVisibility(View.VISIBLE);
            }
        });

        /**
         账户信息部分
         */
        // 积分
        user_credit_point = (RightDetailCell) findViewById(R.id.user_credit_point);
        user_credit_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, CreditPointActivity.class);
                startActivity(intent);
            }
        });
        // Credit is set only here; loadUi does not refresh it.
        user_credit_point.setDetailText(Util.loginUser.getCredit());


        // 年龄
        user_age = (RightDetailCell) findViewById(R.id.user_age);
        user_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens at today's date. The chosen date is only reported in a Toast
                // together with its sign; it is neither saved nor sent to the server.
                int year;
                int monthOfYear;
                int dayOfMonth;

                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(PersonalInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1 in both the message and
                        // the loadConstellation call; picking 23 August 2000 shows "2000-8-23处女座".
                        String msg = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        Toast.makeText(PersonalInfoActivity.this, msg + loadConstellation(monthOfYear + 1, dayOfMonth), Toast.LENGTH_LONG).show();
                    }
                }, year, monthOfYear, dayOfMonth);
                dialog.show();
            }
        });

        // 星座
        user_constellation = (RightDetailCell) findViewById(R.id.user_xingzuo);
        user_constellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker and Toast as the age cell; this cell also stores nothing.
                int year;
                int monthOfYear;
                int dayOfMonth;

                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(PersonalInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String msg = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        Toast.makeText(PersonalInfoActivity.this, msg + loadConstellation(monthOfYear + 1, dayOfMonth), Toast.LENGTH_LONG).show();
                    }
                }, year, monthOfYear, dayOfMonth);
                dialog.show();
            }
        });

        // 学校
        user_school = (RightDetailCell) findViewById(R.id.user_school);
        user_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalInfoActivity.this, ModificationSchoolActivity.class));
            }
        });

        /**
         * 学号部分
         */
        user_study_number = (TextView) findViewById(R.id.user_study_number);
        // Only the isUserHome branch makes this study-number area visible.
        fl_study_number = (FrameLayout) findViewById(R.id.rl_study_number);
        ll_study_number = (LinearLayout) findViewById(R.id.ll_study_number);
        ll_study_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  // 获取剪切板管理服务的实例
                // Copies the raw sid; loadUi fills the on-screen text from the same getter.
                clipboardManager.setText(Util.loginUser.getSid()); // 给剪切板管理器设置文本内容
                Toast.makeText(PersonalInfoActivity.this, "已复制到剪切板", Toast.LENGTH_LONG).show();
            }
        });

        /**
         修改头像的dialog 设置背景透明度，点击dialog消失
         */
        dialog_avatar = (LinearLayout) findViewById(R.id.dialog);
        // Same half-transparent, tap-to-dismiss behaviour as the sex dialog.
        dialog_avatar.getBackground().setAlpha(150);
        dialog_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_avatar.setVisibility(View.GONE);
            }
        });

        /**
         设置toolbar
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         修改头像的dialog 中上面的照相机按钮
         */
        dialog_btn_up = (TextView) findViewById(R.id.dialog_btn_up);
        dialog_btn_up.setText("照相机");
        dialog_btn_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_avatar.setVisibility(View.GONE);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full photo into the temp file, which the
                // PICK_FROM_CAMERA branch of onActivityResult then hands to the crop activity.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                startActivityForResult(intent, PICK_FROM_CAMERA);
            }
        });

        /**
         修改头像的dialog 中下面的相册按钮
         */
        dialog_btn_below = (TextView) findViewById(R.id.dialog_btn_below);
        dialog_btn_below.setText("相册");
        dialog_btn_below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_avatar.setVisibility(View.GONE);

                // The extras request a square crop (aspect 256:256, that is 1:1) written as a JPEG
                // into the temp file; onActivityResult then decodes that file rather than reading
                // the returned intent.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("aspectX", 256);
                intent.putExtra("aspectY", 256);
                startActivityForResult(intent, PICK_FROM_FILE);
            }
        });

        /**
         设置默认选中项为用户已有的性别
         */
        if (Util.loginUser.getSex().equals("男")) {
            gender = 0;
            dialog_iv_boy.setVisibility(View.VISIBLE);
            dialog_iv_girl.setVisibility(View.GONE);
        } else {
            gender = 1;
            dialog_iv_boy.setVisibility(View.GONE);
            dialog_iv_girl.setVisibility(View.VISIBLE);
        }


        /**
         * 判断当前是否是跳转过来的
         */
        String isUserHome = getIntent().getStringExtra("isUserHome");
        // Any non-null value of the extra switches modes; the text itself is never examined.
        if (isUserHome != null) {
            // The profile layout hides the account and logout controls and shows the study number,
            // age, sign, school and ShowMe cells; the ShowMe cell always reads "未填写" here.
            findViewById(R.id.down_view).setVisibility(View.VISIBLE); // 整个下半部分
            exit_btn.setVisibility(View.GONE); // 登出
            user_tel.setVisibility(View.GONE); // 登录手机号
            user_password.setVisibility(View.GONE); // 登录密码
            user_credit_point.setVisibility(View.GONE); // 积分
            user_city.setVisibility(View.GONE); // 城市
            fl_study_number.setVisibility(View.VISIBLE); //学号区域
            user_age.setVisibility(View.VISIBLE); // 年龄
            user_constellation.setVisibility(View.VISIBLE); // 星座
            user_school.setVisibility(View.VISIBLE); // 学校
            RightDetailCell user_show = (RightDetailCell) findViewById(R.id.user_show);
            user_show.setVisibility(View.VISIBLE); // 晒我
            user_show.setDetailText("未填写");
            user_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PersonalInfoActivity.this, ShowMeActivity.class));
                }
            });
        }
    }


    /**
     * 计算星座名称
     * 摩羯座（12/22--1/19）——水瓶座（1/20--2/18）——
     * 双鱼座（2/19--3/20）——牡羊座（3/21--4/19 ）——
     * 金牛座（4/20--5/20）——双子座（5/21--6/21）——
     * 巨蟹座（6/22--7/22）——狮子座（7/23--8/22）——
     * 处女座（8/23--9/22）——天秤座（9/23--10/23）——
     * 天蝎座（10/24--11/22）——射手座（11/23--12/21）——摩羯座
     */

    public String loadConstellation(int month, int day) {
        // month is 1-based (1..12) and day is not range-checked. Each month splits at one day, and
        // the later part gets the next sign, so month 3 day 20 gives 双鱼座 while day 21 gives 白羊座. A
        // month outside 1..12 leaves the result null, which string concatenation prints as "null".
        String constellation = null;
        switch (month) {
            case 1:
                constellation = day >= 20 ? "水瓶座" : "摩羯座";
                break;
            case 2:
                constellation = day >= 19 ? "双鱼座" : "水瓶座";
                break;
            case 3:
                constellation = day >= 21 ? "白羊座" : "双鱼座";
                break;
            case 4:
                constellation = day >= 20 ? "金牛座" : "白羊座";
                break;
            case 5:
                constellation = day >= 21 ? "双子座" : "金牛座";
                break;
            case 6:
                constellation = day >= 22 ? "巨蟹座" : "双子座";
                break;
            case 7:
                constellation = day >= 23 ? "狮子座" : "巨蟹座";
                break;
            case 8:
                constellation = day >= 23 ? "处女座" : "狮子座";
                break;
            case 9:
                constellation = day >= 23 ? "天秤座" : "处女座";
                break;
            case 10:
                constellation = day >= 24 ? "天蝎座" : "天秤座";
                break;
            case 11:
                constellation = day >= 23 ? "射手座" : "天蝎座";
                break;
            case 12:
                constellation = day >= 22 ? "摩羯座" : "射手座";
                break;
        }
        return constellation;
    }

    /**
     * 请求用户数据
     */
    public void requestUserData() {
        // Sends a GET with an empty body. If the response has a data object, Util.loginUser is
        // replaced with a new User and persisted through Util.saveLoginUser; otherwise only a
        // Toast appears.
        JSONObject params = new JSONObject();
        try {
            request(Request.Method.GET, "/service/userdetail", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (object != null) {
                        Util.loginUser = new User(object);
                        Util.saveLoginUser(PersonalInfoActivity.this);
                    } else {
                        Toast.makeText(PersonalInfoActivity.this, "获取个人信息失败！", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(PersonalInfoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while issuing the request are only printed; the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    /**
     * 请求修改性别（type为空时）或头像
     */
    public void requestUpdateUser(final String type) {
        // A null type sends only the gender as 0 or 1; any non-null type, whatever its text, sends
        // the avatar URL already stored on Util.loginUser instead.
        JSONObject params = new JSONObject();
        try {
            if (type == null) {
                params.put("gender", gender);
            } else {
                params.put("avatar", Util.loginUser.getAvatarUrl());
            }
            request(Request.Method.PUT, "/service/user", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A null response body counts as a failure and only shows a Toast.
                    if (jsonObject != null) {

                        // 存储用户信息到本地
                        final SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();

                        // 已修改成功，再次获取下用户信息吧
                        requestUserData();

                        if (type == null) {
                            // 保存性别
                            if (gender == 0) {
                                Util.loginUser.setSex("男");
                            } else {
                                Util.loginUser.setSex("女");
                            }

                            // Only the changed key is written; the editor is not cleared, so the
                            // other keys in "setting" are kept.
                            edit.putString("userSex", Util.loginUser.getSex());
                        } else {
                            edit.putString("userAvatarUrl", Util.loginUser.getAvatarUrl());
                        }

                        edit.commit();

                        // 更新ui
                        loadUi();
                    } else {
                        Toast.makeText(PersonalInfoActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(PersonalInfoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String activityName() {
        // Name this screen reports to BaseActivity through activityName.
        return "个人资料";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, so the avatar stays as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == PICK_FROM_FILE) {
                // Rebuilds the same external-storage path that getTempFile uses; decodeFile
                // returns null when no decodable image is there, and that value goes to the upload
                // unchanged.
                String filePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;
                Bitmap selectedImage = BitmapFactory.decodeFile(filePath);
                uploadQiNiu(selectedImage, this);

            } else if (requestCode == PICK_FROM_CAMERA) {
                // 从相机返回后，用相机保存的图片进行裁剪
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(getTempUri(), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 256);
                intent.putExtra("aspectY", 256);
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);

                startActivityForResult(intent, PIC_CROP);
            } else if (requestCode == PIC_CROP) {
                // A null intent means no cropped data came back, and nothing is uploaded.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // 得到图片
                    Bitmap thePic = bundle.getParcelable("data");
                    // Passing this activity as the listener routes the uploaded URL to
                    // onQiNiuUploadSuccess.
                    uploadQiNiu(thePic, this);
                }
            }
        }
    }

    private Uri getTempUri() {
        // The avatar cell checks getTempFile for null before the overlay that starts these intents
        // can appear.
        return Uri.fromFile(getTempFile());
    }

    private File getTempFile() {
        // Returns avatar.jpg in the external storage root, creating it empty when absent. An
        // existing file is kept as it is, and an IOException is swallowed, so the returned File
        // may not exist. Null means external storage is not mounted.
        File file;
        // 检查SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        } else {
            file = null;
        }
        return file;
    }

    @Override
    protected void onResume() {
        // 保存用户选择的城市
        if (Util.city != null) {
            SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("city", Util.city.name);
            edit.putString("cityID", Util.city.id);
            edit.commit();
        }

        // Redraws on every return to this screen, which is how later values in Util.loginUser or
        // Util.city appear here.
        loadUi();
        super.onResume();
    }

    @Override
    public void onQiNiuUploadSuccess(String url) {
        // The URL must be set before requestUpdateUser, which sends Util.loginUser's avatar URL.
        Util.loginUser.setAvatarUrl(url);
        requestUpdateUser("修改头像");

        // A null or empty URL is still stored and sent, but the cell image is not reloaded.
        if (url != null && url.length() > 0) {
            Picasso.with(this).load(url).placeholder(R.mipmap.default_avatar).into(user_head.getRightImageView());
        }
    }

}
