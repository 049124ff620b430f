/*
 * Shows one school's detail screen, starting from the School passed in the launching Intent and
 * then redrawing it from a server fetch. onCreate wires every listener through init, then
 * requestSchoolData fetches the full record, replaces mSchool and calls upUi to fill the views.
 * The follow and unfollow requests change mSchool's followed flag and call upUi again, so that one
 * method rebuilds the coupon row, the follow button and every other view. Click handlers read
 * mSchool when they are clicked, not when they are set, so after the fetch they pass the fetched
 * record to the screens they open.
 */
package com.dalberen.study;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.volley.Request;
import com.dalberen.study.model.Comment;
import com.dalberen.study.model.Coupon;
import com.dalberen.study.model.Price;
import com.dalberen.study.model.School;
import com.dalberen.study.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDetailActivity extends BaseActivity {

    TextView add_guanzhu;
    public LinearLayout dialog_call_school;
    public ImageView call_school_btn;
    public TelAdapter tel_adapter;
    /**
     * Starts as an empty list so the phone adapter reports zero rows until upUi replaces it with
     * the school's phones.
     */
    public List<String> tel_data = new ArrayList<>();
    public ListView tel_list;
    public School mSchool;
    public List<School> schoolList = new ArrayList<>();
    List<Coupon> couponlist = new ArrayList<Coupon>();
    public Coupon firstCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail);
        // Until requestSchoolData succeeds, this parcelled School is the only data, and the
        // request uses its id.
        mSchool = getIntent().getParcelableExtra("school");
        // init runs before the request so that listeners and the phone adapter exist by the time
        // the response calls upUi, which needs tel_adapter to be set.
        init();
        requestSchoolData();
    }

    /**
     * Rebuilds the screen from mSchool and may run several times: after the detail fetch and after
     * each follow or unfollow success.
     */
    public void upUi() {
        couponlist = mSchool.getCouponlist();
        LinearLayout coupon_view = (LinearLayout) findViewById(R.id.coupon_view);
        // Clears earlier coupon rows so a repeat call after a follow change does not add them
        // twice.
        coupon_view.removeAllViews();
        for (int i = 0; i < couponlist.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final Coupon coupon = couponlist.get(i);
            // Each row is a new inflation, so hiding yuanjia below never carries over to another
            // coupon or a later call.
            View view = inflater.inflate(R.layout.item_shcool_coupon, null);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SchoolDetailActivity.this, CouponDetailActivity.class);
                    intent.putExtra("coupon", coupon);
                    startActivity(intent);
                }
            });
            ImageView coupon_logo = (ImageView) view.findViewById(R.id.coupon_logo);
            Picasso.with(this).load(coupon.getIcon()).placeholder(R.mipmap.placeholder_campaign).fit().centerCrop().into(coupon_logo);
            TextView coupon_test = (TextView) view.findViewById(R.id.coupon_test);
            coupon_test.setText(coupon.getTitle());
            TextView yuanjia = (TextView) view.findViewById(R.id.coupon_yuanjia);
            TextView xianjia = (TextView) view.findViewById(R.id.coupon_xianjia);
            Price price = coupon.getMprice();
            // Price type 3 shows both the original and the discounted amount; any other type hides
            // the original and shows the price's own display string.
            if (price.getType() == 3) {
                yuanjia.setText(price.getPrice() + "");
                xianjia.setText(price.getDiscount_price() + "");
            } else {
                yuanjia.setVisibility(View.GONE);
                xianjia.setText(price.displayString());
            }
            TextView coupon_category = (TextView) view.findViewById(R.id.coupon_category);
            coupon_category.setText(coupon.getCategory());
            // True only while the sixth coupon is added, so the coupon_down view is hidden when
            // the school has six or more coupons.
            if (i == 5) {
                findViewById(R.id.coupon_down).setVisibility(View.GONE);
            }
            // Inserting at index 0 puts each row before the earlier ones, so the order is
            // reversed: coupons A, B, C appear as C, B, A.
            coupon_view.addView(view, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        }
        add_guanzhu = (TextView) findViewById(R.id.add_guanzhu);
        // The follow button's colour, text and listener all depend on this flag; the request
        // methods flip the flag and call upUi, which swaps the listener between add and delete.
        if (mSchool.getHas_followed().equals("1")) {
            add_guanzhu.setBackgroundColor(getResources().getColor(R.color.guanzhu));
            add_guanzhu.setText("取消关注");
            add_guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no logged-in user the login screen opens and no request is sent.
                    if (Util.loginUser == null) {
                        startActivity(new Intent(SchoolDetailActivity.this, LoginActivity.class));
                        return;
                    }
                    requestDeleteGuanzhu();
                }
            });

        } else {
            add_guanzhu.setBackgroundColor(getResources().getColor(R.color.Orange));
            add_guanzhu.setText("关注");
            add_guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.loginUser == null) {
                        startActivity(new Intent(SchoolDetailActivity.this, LoginActivity.class));
                        return;
                    }
                    requestAddGuanzhu();
                }
            });
        }
        findViewById(R.id.man_ivew).setVisibility(View.VISIBLE);
        // Reassigning the field is enough, because TelAdapter reads tel_data on every call rather
        // than keeping its own copy.
        tel_data = mSchool.getPhones();
        tel_adapter.notifyDataSetChanged();
        TextView school_name = (TextView) findViewById(R.id.school_name);
        // Names longer than 10 characters get a smaller font; a 12-character name is drawn at size
        // 16, while shorter names keep the layout's size.
        if (mSchool.getName().length() > 10) {
            school_name.setTextSize(16);
        }
        school_name.setText(mSchool.getName());
        //认证图标的显示
        ImageView school_isCertification = (ImageView) findViewById(R.id.school_isCertification);
        // Only the value "0" hides the icon; any other value leaves it as the layout defines it.
        if (mSchool.getIsAttestation().equals("0")) {
            school_isCertification.setVisibility(View.GONE);
        }
        ImageView school_pics = (ImageView) findViewById(R.id.school_pic_btn);
        // The first album image is loaded only if the album has an entry and that entry is a
        // non-empty string; otherwise the view keeps whatever the layout set.
        if (mSchool.getAlbum().size() > 0 && mSchool.getAlbum().get(0).length() > 0) {
            Picasso.with(this).load(mSchool.getAlbum().get(0)).placeholder(R.mipmap.placeholder_campaign).into(school_pics);
        }
        //图片的数量
        TextView pic_length = ((TextView) findViewById(R.id.pic_length));
        // Drawable alpha runs from 0 to 255, so 150 makes the count label's background partly
        // see-through.
        pic_length.getBackground().setAlpha(150);
        pic_length.setText(mSchool.getAlbum().size() + "张");
        //星级评价
        RatingBar school_rating = (RatingBar) findViewById(R.id.school_rating);
        school_rating.setProgress(mSchool.getRating());
        //分数
        TextView school_grade = (TextView) findViewById(R.id.school_grade);
        school_grade.setText(mSchool.getScore());
        //地址
        TextView school_address = (TextView) findViewById(R.id.school_address);
        school_address.setText(mSchool.getAddress());
        TextView school_html = (TextView) findViewById(R.id.school_html_text);
        school_html.setText(Html.fromHtml(mSchool.getDescription()));
        //评论
        View comment_section = findViewById(R.id.comment_section);
        // With no comments the section is hidden; otherwise it shows the single comment the School
        // carries together with the total count.
        if (mSchool.getComment_count() == 0) {
            comment_section.setVisibility(View.GONE);
        } else {
            Comment comment = mSchool.getComment();
            TextView comment_user_name = (TextView) findViewById(R.id.comment_count_user_name);
            comment_user_name.setText(comment.getUser().getNickname());
            TextView comment_time = (TextView) findViewById(R.id.comment_time);
            comment_time.setText(comment.getPublishTimeDisplay());
            TextView comment_text = (TextView) findViewById(R.id.comment_text);
            comment_text.setText(comment.getComment());
            RatingBar comment_rating = (RatingBar) findViewById(R.id.comment_rating);
            comment_rating.setRating(comment.getStarRating());
            TextView comment_category = (TextView) findViewById(R.id.comment_categry);
            comment_category.setText(comment.getCourse().getEducationType());
            TextView comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);
            comment_count_tv.setText("学员评论(" + mSchool.getComment_count() + ")");
            comment_section.setVisibility(View.VISIBLE);
            comment_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SchoolDetailActivity.this, SchoolCommentListActivity.class);
                    // Passes only the school id; the comment list screen is given nothing else
                    // from here.
                    intent.putExtra("schoolID", mSchool.getId());
                    startActivity(intent);
                }
            });
        }
        TextView other_school = (TextView) findViewById(R.id.other_school);
        other_school.setText("查看其他校区(" + mSchool.getSchoollist().size() + ")");
    }

    /**
     * Sends a POST with type 1 and the school id, and counts it a success only when the response's
     * data object has msg "ok" and code "1".
     */
    public void requestAddGuanzhu() {
        try {
            JSONObject params = new JSONObject();
            params.put("type", 1);
            params.put("id", mSchool.getId());
            request(Request.Method.POST, "/service/interest/add", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing data object turns both values into empty strings, which fails the
                    // check below and shows the failure toast.
                    String msg = data == null ? "" : data.optString("msg");
                    String code = data == null ? "" : data.optString("code");
                    if (msg.equals("ok") && code.equals("1")) {
                        Toast.makeText(SchoolDetailActivity.this, "关注成功！", Toast.LENGTH_LONG).show();
                        mSchool.setHas_followed("1");
                        // upUi redraws the whole screen, which also rebinds the follow button to
                        // the delete request.
                        upUi();
                    } else {
                        Toast.makeText(SchoolDetailActivity.this, "关注失败！", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    // Network or server failures only show the error text; mSchool and the views
                    // stay unchanged.
                    Toast.makeText(SchoolDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full school by id with a GET and redraws the screen from the result.
     */
    public void requestSchoolData() {//id为机构id
        try {
            JSONObject params = new JSONObject();
            params.put("id", mSchool.getId());
            request(Request.Method.GET, "/school/findSchoolDetailById", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    // If the response has no data object the School from the Intent is kept and
                    // the screen is still drawn from it.
                    if (object != null) {
                        mSchool = new School(object);
                    }
                    // An empty coupon list hides both coupon views here; upUi's loop then adds
                    // nothing.
                    if (mSchool.getCouponlist().size() == 0) {
                        findViewById(R.id.coupon_view).setVisibility(View.GONE);
                        findViewById(R.id.coupon_down).setVisibility(View.GONE);
                    }
                    upUi();
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(SchoolDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Hides the dialog_below view when the screen opens; nothing in this class shows it again.
        findViewById(R.id.dialog_below).setVisibility(View.GONE);
        tel_adapter = new TelAdapter();
        tel_list = (ListView) findViewById(R.id.tell_list);
        tel_list.setAdapter(tel_adapter);
        tel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping a number hides the overlay, then dials the chosen number with
                // ACTION_CALL and a "tel:" URI built from tel_data at that position.
                dialog_call_school.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tel_data.get(position)));
                startActivity(intent);
            }
        });
        // The overlay is assigned after the list listener above, which is fine because that
        // listener reads it only when a row is clicked.
        dialog_call_school = (LinearLayout) findViewById(R.id.dialog_call_service);
        dialog_call_school.getBackground().setAlpha(150);
        // Tapping anywhere on the overlay itself hides it again.
        dialog_call_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_call_school.setVisibility(View.GONE);
            }
        });
        call_school_btn = (ImageView) findViewById(R.id.call_school_btn);
        call_school_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call button only shows the overlay; the number list inside it is filled by
                // upUi.
                dialog_call_school.setVisibility(View.VISIBLE);
            }
        });
        ImageView school_detail_btn = (ImageView) findViewById(R.id.school_pic_btn);
        school_detail_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SchoolDetailActivity.this, SchoolDetailPicActivity.class);
                // Passes mSchool as it is at click time, so before the fetch returns this is the
                // School from the Intent.
                intent.putExtra("school", mSchool);
                startActivity(intent);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolDetailActivity.this.finish();
            }
        });
        shareSetting();
        ImageButton course_btn = (ImageButton) findViewById(R.id.course_btn);
        course_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SchoolDetailActivity.this, SchoolCoursesActivity.class);
                // The same School is sent under two keys, "school" and "currentSchool".
                intent.putExtra("school", mSchool);
                intent.putExtra("currentSchool", mSchool);
                startActivity(intent);
            }
        });
        findViewById(R.id.other_school_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SchoolDetailActivity.this, OtherSchoolActivity.class);
                intent.putExtra("currentSchool", mSchool);
                startActivity(intent);
            }
        });
    }


    //取消关注
    public void requestDeleteGuanzhu() {
        try {
            JSONObject params = new JSONObject();
            request(Request.Method.DELETE, "/service/interest/" + mSchool.getId(), params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (object != null) {
                        String msg = object.optString("msg", "");
                        // A reply without msg "ok", or without a data object, changes nothing and
                        // shows no message.
                        if (msg.equals("ok")) {
                            Toast.makeText(SchoolDetailActivity.this, "取消成功！", Toast.LENGTH_LONG).show();
                            mSchool.setHas_followed("0");
                            upUi();
                        }
                    }
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(SchoolDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected String activityName() {
        return "校区详情";
    }

    /**
     * Lists the phone numbers in the call overlay, reading the activity's tel_data field on every
     * call so that upUi's reassignment shows after notifyDataSetChanged.
     */
    public class TelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tel_data.size();
        }

        @Override
        public Object getItem(int position) {
            return tel_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, because the numbers carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and convertView is never reused.
            View view = LayoutInflater.from(SchoolDetailActivity.this).inflate(R.layout.item_tel_list, null);
            TextView tel = (TextView) view.findViewById(R.id.tv_tel);
            tel.setText(tel_data.get(position));
            return view;
        }
    }

    /**
     * Makes the share button open the share panel with the school's name, a star line, its shared
     * URL and its logo, all read from mSchool at click time.
     */
    protected void shareSetting() {
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OnekeyShare oks = new OnekeyShare();
                oks.setTitle(mSchool.getName());
                String content = "";
                // Builds one star per rating point; a rating of 4 and score "4.5" give "★★★★ 4.5"
                // followed by a newline and the address.
                for (int i = 0; i < mSchool.getRating(); i++) {
                    content += "★";
                }
                final String shareText = content + " " + mSchool.getScore() + "\n" + mSchool.getAddress();
                oks.setText(shareText);
                oks.setUrl(mSchool.getSharedUrl());
                oks.setTitleUrl(mSchool.getSharedUrl());
                oks.setImageUrl(mSchool.getLogoUrl());
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                        if ("Wechat".equals(platform.getName())) {
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                        if ("WechatMoments".equals(platform.getName())) {
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                        if ("SinaWeibo".equals(platform.getName())) {
                            paramsToShare.setText("这家培训机构不错哦！一起去看看吧~" + mSchool.getName() + " " + mSchool.getAddress());
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                        if ("QQ".equals(platform.getName())) {
                            paramsToShare.setText(shareText);
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                    }
                });
                oks.show(SchoolDetailActivity.this);
            }
        });
    }
}
