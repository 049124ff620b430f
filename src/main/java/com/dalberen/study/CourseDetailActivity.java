/*
 * Shows the detail screen for one course. The Course passed in the launching Intent supplies the
 * id, and a fresh copy from the server replaces it once the detail request succeeds. A single list
 * draws the cover, intro, teacher, school and comment rows from that shared mCourse and from
 * mCommentList, which is filled page by page from a separate endpoint. The list stays empty until
 * isDataAvailable is set by the detail reply. The bottom toolbar and the phone dialog branch on
 * the course's featured flag: "0" offers a campus call and commenting, while other values offer
 * online signup and a call to customer service. A favourite button adds or removes a collection
 * entry and redraws itself from has_favourited, and a share button builds a star-rating text for
 * the sharing sheet.
 */
package com.dalberen.study;

import android.content.Context;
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
import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.model.Comment;
import com.dalberen.study.model.Course;
import com.dalberen.study.model.School;
import com.dalberen.study.util.Util;
import com.dalberen.study.viewholder.CommentViewholder;
import com.dalberen.study.viewholder.SchoolViewholder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a Parcelable "course" extra, which onCreate reads before issuing any request, and
 * optionally a "currentSchool" extra. Results from the evaluation screen (request code 0) and the
 * signup screen (request code 1) come back through onActivityResult.
 */
public class CourseDetailActivity extends BaseActivity {
    /**
     * Gates ItemAdapter.getCount: while it is false the list has zero rows, so getView never reads
     * mCourse before the detail reply has been handled.
     */
    private boolean isDataAvailable = false; /* 课程数据是否已加载 */
    /**
     * Replaced in onCreate by the Intent extra and again by each successful detail reply, so click
     * handlers read whichever copy is current at click time.
     */
    private Course mCourse = new Course();
    /**
     * Kept in server order. List row p (p >= 8) shows mCommentList.get(p - 8), and the list's size
     * is the offset sent for the next page.
     */
    private List<Comment> mCommentList = new ArrayList<>();

    private LoadMoreListView listView;
    ItemAdapter mAdapter;

    /**
     * When present, the school row shows this school instead of the course's first school, and it
     * is forwarded to OtherSchoolActivity.
     */
    private School mCurrentSchool; // 从Intent获得的当前学校
    /**
     * Sent as "type" by requestShoucang; it is set once in onCreate from the Intent course's
     * featured flag.
     */
    private int collectionType; // 收藏类型 2为精品课
    private LinearLayout dialog_context;
    private TextView call_cancel_btn;
    private TextView call_confirm_btn;
    /**
     * Full-screen dimmed overlay that holds the phone dialog; a tap on it outside the content area
     * closes it.
     */
    private LinearLayout dialog_call_service;
    private ImageView call_service_btn;
    private ImageView call_service;
    private ImageButton call_school_btn;
    private ImageView fav_button; // 收藏button
    private TextView dialog_call_title;
    ImageView shoucang_btn;//收藏按钮
    private ListView tel_lv;
    private TelAdapter telAdapter;
    /**
     * Backing list for TelAdapter. The adapter reads this field on every call, so callService can
     * swap in a new list object as long as notifyDataSetChanged follows.
     */
    private List<String> tel_data = new ArrayList<>();

    private ImageView free_try_btn_bg;
    private TextView free_try_btn_text;
    /**
     * Hidden until the detail reply arrives; updateToolbar then shows it with the texts and icons
     * for the course type.
     */
    private View course_toolbar; // 底部快速导航bar

    @Override
    protected String activityName() {
        return "课程详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        shoucang_btn = (ImageView) findViewById(R.id.add_shoucang);
        course_toolbar = findViewById(R.id.course_toolbar);
        // Hidden at start so its buttons never show labels for a course type that has not been
        // confirmed by the server yet.
        course_toolbar.setVisibility(View.GONE);
        // Seeds the dialog with the fixed service number, so the list already has a row before
        // either button fills it.
        tel_data.clear();
        tel_data.add("400-000-0000");
        telAdapter = new TelAdapter();
        tel_lv = (ListView) findViewById(R.id.tell_list);
        tel_lv.setAdapter(telAdapter);
        /* 拨打客服电话 */
        dialog_call_service = (LinearLayout) findViewById(R.id.dialog_call_service);
        // 给view设置背景颜色和透明度，0-255，数数值越小越透明。
        dialog_call_service.getBackground().setAlpha(150);
        // A tap on the dimmed area dismisses the dialog; the content area's own empty listener
        // stops taps inside it from reaching here.
        dialog_call_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_call_service.setVisibility(View.GONE);

            }
        });
        // 拦截对话框内容区的点击，避免关闭对话框
        findViewById(R.id.dialog_context).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog_call_title = (TextView) findViewById(R.id.dialog_call_title);
        call_service_btn = (ImageView) findViewById(R.id.call_service);
        // The same image view is rebound by updateToolbar. For an ordinary course ("0") it starts
        // the comment flow. For any other course it refills the dialog with the single service
        // number, shows the confirm/cancel row and waits for the confirm button.
        call_service_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCourse.getIsFeatured().equals("0")) {
                    comment();
                } else {
                    // The list is rebuilt here because callService may have left campus numbers in
                    // it.
                    tel_data.clear();
                    tel_data.add("400-000-0000");
                    telAdapter.notifyDataSetChanged();
                    dialog_call_title.setText("客服电话");
                    dialog_call_service.setVisibility(View.VISIBLE);
                    // dialog_below holds the cancel and confirm buttons. callService hides it,
                    // because there each row dials when tapped.
                    findViewById(R.id.dialog_below).setVisibility(View.VISIBLE);
                }
            }
        });

        tel_lv = (ListView) findViewById(R.id.tell_list);
        call_cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        call_cancel_btn.setOnClickListener(new View.OnClickListener() {
            //取消
            @Override
            public void onClick(View v) {
                dialog_call_service.setVisibility(View.GONE);
            }
        });
        call_confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        call_confirm_btn.setOnClickListener(new View.OnClickListener() {
            //确认
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once instead of opening the dialer, which Android permits
                // only when the app holds the phone-call permission.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:400-000-0000"));
                startActivity(intent);
                // The dialog closes after the call intent has been handed off.
                dialog_call_service.setVisibility(View.GONE);
            }
        });
        /* call service */

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon closes this screen and returns to the caller.
                finish();
            }
        });

        // 添加底部快速导航bar 在数据加载完毕后自动显示
        free_try_btn_bg = (ImageView) findViewById(R.id.free_try_btn_bg);
        fav_button = (ImageView) findViewById(R.id.add_shoucang);
        free_try_btn_text = (TextView) findViewById(R.id.free_try_btn_text);
        call_service = (ImageView) findViewById(R.id.call_service);


        listView = (LoadMoreListView) findViewById(R.id.list);
        // Reaching the end of the list requests the next page of comments, using the current
        // comment count as the start offset.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestComments(false);
            }
        });

        mAdapter = new ItemAdapter(this);
        listView.setAdapter(mAdapter);

        // Main bottom button. An ordinary course ("0") opens the campus phone dialog. Other
        // courses open SignupOnlineActivity with request code 1, unless the label already reads
        // "已报名"; onActivityResult sets that label after a successful signup, so a second signup is
        // not started from here.
        findViewById(R.id.free_try_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCourse.getIsFeatured().equals("0")) {   //普通课程
                    callService();
                } else {    //精品课
                    if (!"已报名".equals(free_try_btn_text.getText())) {
                        Intent intent = new Intent(CourseDetailActivity.this, SignupOnlineActivity.class);
                        intent.putExtra("course", mCourse);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });



        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured in a final local so that the customize callback, which runs later, uses
                // the course that was current when the share sheet opened.
                final Course course=mCourse;
                OnekeyShare oks=new OnekeyShare();
                oks.setTitle(course.getSchoolName());
                oks.setTitleUrl(course.getSharedUrl());
                String content="";
                // One ★ per whole star, because getStarLevel() is cast to int. For example, a
                // level of 3.7 with score 8.5 gives "★★★ 8.5", then a newline and the course name.
                for(int index=0;index<(int)course.getStarLevel();index++){
                    content+="★";
                }
                content+=" "+course.getScore();
               final String shareText=content+"\n"+course.getCourseName();
                oks.setText(shareText);
                oks.setUrl(course.getSharedUrl());
                // The school logo URL is used as the share image, and the course's shared URL
                // serves as both the title link and the page link.
                oks.setImageUrl(course.getSchoolLogo());
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                        // Each listed platform shares as a web page. Sina Weibo also gets its own
                        // text, and QQ gets the star line plus course name.
                        if ("Wechat".equals(platform.getName())){
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                        if ("WechatMoments".equals(platform.getName())){
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                        if ("SinaWeibo".equals(platform.getName())){
                            paramsToShare.setText("这课程不错，快来看看："+course.getSchoolName()+" "+course.getCourseName());
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                        if ("QQ".equals(platform.getName())){
                            paramsToShare.setText(shareText);
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }
                    }
                });
                oks.show(CourseDetailActivity.this);

            }
        });

        // This extra must be present. Its id drives both requests below, and its featured flag
        // picks the title and collection type before the server copy arrives.
        mCourse = getIntent().getParcelableExtra("course");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // Only "1" counts as featured here. collectionType is the type sent by
        // requestShoucang: 2 for featured, 1 otherwise.
        if (mCourse.getIsFeatured().equals("1")) {
            toolbar_title.setText("精品课详情");
            collectionType = 2;
        } else {
            toolbar_title.setText("课程详情");
            collectionType = 1;

        }

        mCurrentSchool = getIntent().getParcelableExtra("currentSchool");
        /* 请求课程数据接口数据 */
        requestCourseData();
        /* 加载评论数据 */
        requestComments(true);

    }

    /**
     * Redraws the favourite button from has_favourited. "1" gives the filled icon and a listener
     * that removes the entry; any other value gives the empty icon and a listener that adds one.
     * Each listener calls upUi right after sending its request, so the icon still shows the old
     * flag until the reply's onSuccess updates the flag and calls upUi again.
     */
    public void upUi(){
        if(mCourse.getHas_favourited().equals("1")){

            shoucang_btn.setImageResource(R.mipmap.fav_button);
            shoucang_btn.setOnClickListener(new View.OnClickListener() {
                //删除收藏
                @Override
                public void onClick(View v) {
                    deleteShoucang();
                    upUi();
                }
            });

        }else{
            shoucang_btn.setImageResource(R.mipmap.not_fav_button);
            shoucang_btn.setOnClickListener(new View.OnClickListener() {
                //请求收藏
                @Override
                public void onClick(View v) {
                    requestShoucang();
                    upUi();
                }
            });
        }
    }

    /**
     * Runs once the detail reply has been handled. Ordinary courses ("0") get the red
     * phone-consult button and the comment icon; every other value gets the orange free-trial
     * button and the customer service icon. These match the branches taken by the click handlers
     * set up in onCreate.
     */
    private void updateToolbar() {
        // 这个在课程数据加载完才显示
        course_toolbar.setVisibility(View.VISIBLE);
        if (mCourse.getIsFeatured().equals("0")) {  //普通课
            free_try_btn_bg.setImageResource(R.drawable.rectangle_red_long_btn);
            free_try_btn_text.setText("电话咨询");
            call_service.setImageResource(R.mipmap.comment_button);
        } else { //精品课
            free_try_btn_bg.setImageResource(R.drawable.rectangle_orange_long_btn);
            free_try_btn_text.setText("免费试听");
            call_service.setImageResource(R.mipmap.customer_service_button);
        }
    }

    /**
     * A refresh asks from offset 0 and clears the list when the reply arrives. A load-more uses
     * the current list size, so with 20 comments loaded it sends start=20 and limit=mPageSize, and
     * the new page is appended after them.
     */
    public void requestComments(final boolean isRefresh) { //请求评论列表数据
        try {
            JSONObject params = new JSONObject();
            if (isRefresh) {
                params.put("start", 0);
            } else {
                params.put("start", mCommentList.size());
            }
            params.put("course_id", mCourse.getId());
            params.put("limit", mPageSize);
            request(Request.Method.GET, "/course/course_comment", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The old comments are cleared only once the new page has arrived, so a failed
                    // refresh keeps the rows already shown.
                    if (isRefresh) {
                        mCommentList.clear();
                    }
                    // Entries that are not JSON objects are skipped. Every other entry becomes a
                    // Comment appended in reply order.
                    JSONArray array = jsonObject.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            Comment comment = new Comment(object);
                            mCommentList.add(comment);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Ends the load-more footer state, so the list can ask for another page on its
                    // next scroll to the end.
                    listView.onLoadMoreComplete();
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(CourseDetailActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                    listView.onLoadMoreComplete();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On refresh, the load-more state is reset here whatever the callbacks do. On load-more,
        // it is reset when the reply or the failure arrives.
        if (isRefresh) {
            listView.onLoadMoreComplete();
        }
    }

    /**
     * Signed-out users are sent to the login screen instead. Signed-in users get the evaluation
     * screen with request code 0, and a RESULT_OK from it reloads comments from the start.
     */
    public void comment() {    //评论
        if (Util.loginUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(CourseDetailActivity.this, CourseEvaluateActivity.class);
            intent.putExtra("courseID", mCourse.getId());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Only RESULT_OK is acted on. Code 0 (evaluation) refreshes the comment list. Code 1 (signup)
     * sets the main button label to "已报名", which its click handler checks before starting another
     * signup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                requestComments(true);
            } else if (requestCode == 1){
                ((TextView)findViewById(R.id.free_try_btn_text)).setText("已报名");
            }
        }
    }

    /* 删除收藏 */
    public void deleteShoucang(){
        // The type is 1 for an ordinary course ("0") and 2 otherwise. The course id goes in the
        // request path rather than in the params.
        try {
            JSONObject params = new JSONObject();
            if(mCourse.getIsFeatured().equals("0")){
                params.put("type",1);
            }else{
                params.put("type",2);
            }

            request(Request.Method.DELETE, "/service/collection/"+mCourse.getId(), params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (object != null) {
                        String code=object.optString("code","");
                        // Only a data.code of "1" counts as removed. The flag is then cleared and
                        // the button redrawn; any other code leaves state and icon unchanged, with
                        // no message.
                        if(code.equals("1")){
                            Toast.makeText(CourseDetailActivity.this,"删除成功！",Toast.LENGTH_LONG).show();
                            mCourse.setHas_favourited("0");
                            upUi();
                        }

                    }

                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(CourseDetailActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                    System.out.println("---------------"+errorMessage);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 收藏 */
    public void requestShoucang(){
        // Signed-out users are sent to login and no request is made, so the flag and icon stay as
        // they were.
        if (Util.loginUser == null){
            startActivity(new Intent(this,LoginActivity.class));
        }else {
            JSONObject params = new JSONObject();
            try {
                // Sends the type fixed in onCreate along with the course id; the reply's data.code
                // decides the outcome.
                params.put("type",collectionType);
                params.put("courseid",mCourse.getId());
                request(Request.Method.POST, "/service/collection/add", params, new NetworkListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject obj = jsonObject.optJSONObject("data");
                        String msg = obj.optString("code");
                        // Any code other than "1" is reported as a failure and leaves
                        // has_favourited unchanged.
                        if(msg!=null&&msg.equals("1")){
                            Toast.makeText(CourseDetailActivity.this,"收藏成功！",Toast.LENGTH_LONG).show();
                            mCourse.setHas_favourited("1");
                            upUi();

                        }else{
                            Toast.makeText(CourseDetailActivity.this,"收藏失败！",Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(int status, String errorMessage) {
                        Toast.makeText(CourseDetailActivity.this,errorMessage+"收藏失败",Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the full course by id. When the reply carries a "data" object, mCourse is replaced
     * by the parsed course and the favourite button is redrawn. isDataAvailable, the toolbar and
     * the list are updated even without "data", in which case the Intent course is what gets
     * shown. On failure the list stays empty and the toolbar stays hidden.
     */
    public void requestCourseData() { //请求课程数据接口数据

        try {
            JSONObject params = new JSONObject();
            params.put("id", mCourse.getId());
            request(Request.Method.GET, "/course/findCourseDetailById", params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (object != null) {
                        // Replacing the object, rather than updating fields, means every handler
                        // that reads mCourse afterwards sees the server copy, including its school
                        // list and teacher.
                        mCourse = new Course(object);
                        upUi();
                    }
                    isDataAvailable = true;
                    updateToolbar();
                    mAdapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(CourseDetailActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the dialog with the phone numbers of the course's first school, or of an empty School
     * when the course lists none. It hides the confirm/cancel row and makes each row dial its own
     * number.
     */
    public void callService() { //拨打电话
        dialog_call_title.setText("校区电话");
        dialog_call_service.setVisibility(View.VISIBLE);
        if (mCourse.getSchoolList().size() > 0) {
            // Copying into a new ArrayList keeps the dialog's list separate from the list the
            // School returned.
            tel_data = new ArrayList<>(mCourse.getSchoolList().get(0).getPhones());
        } else {
            tel_data = new School().getPhones();
        }
        telAdapter.notifyDataSetChanged();
        findViewById(R.id.dialog_below).setVisibility(View.GONE);
        // The tapped position indexes tel_data as it is at tap time, which matches the rows
        // TelAdapter drew from the same field.
        tel_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent callIntent = new Intent();
                callIntent.setAction(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + tel_data.get(position)));
                startActivity(callIntent);
                dialog_call_service.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Rows for the phone dialog, one per string in tel_data, always read through the activity's
     * current field.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call builds a new row for the number at that
            // position.
            convertView = LayoutInflater.from(CourseDetailActivity.this)
                    .inflate(R.layout.item_tel_list, null);
            TextView tel = (TextView) convertView.findViewById(R.id.tv_tel);
            tel.setText(tel_data.get(position));
            return convertView;
        }
    }


    /**
     * {@link ItemAdapter#getViewTypeCount()}方法传值
     */
    protected enum ItemType {
        /**
         * Declaration order fixes each ordinal. getItemViewType returns ordinals and valueOf(int)
         * maps them back, so any reordering must keep valueOf's cases in step.
         */
        COVER_SECTION_FEATURED,
        SUBTITLE_SECTION,
        INTRO_SECTION,
        TEACHER_SECTION,
        SCHOOL_SECTION,
        COMMENT_SECTION,
        COVER_SECTION,
        ZERO_HEIGHT_SECTION;

        /**
         * Returned by getViewTypeCount. Every ordinal that getItemViewType produces is below it,
         * which the list requires of view types.
         */
        private static int size = values().length;

        /**
         * Inverse of ordinal() for 0 to 7, overloading the generated valueOf(String). Any other
         * number falls back to COVER_SECTION_FEATURED.
         */
        private static ItemType valueOf(int value) {
            ItemType type;
            switch (value) {
                case 0:
                    type = COVER_SECTION_FEATURED;
                    break;
                case 1:
                    type = SUBTITLE_SECTION;
                    break;
                case 2:
                    type = INTRO_SECTION;
                    break;
                case 3:
                    type = TEACHER_SECTION;
                    break;
                case 4:
                    type = SCHOOL_SECTION;
                    break;
                case 5:
                    type = COMMENT_SECTION;
                    break;
                case 6:
                    type = COVER_SECTION;
                    break;
                case 7:
                    type = ZERO_HEIGHT_SECTION;
                    break;
                default:
                    type = COVER_SECTION_FEATURED;
                    break;
            }
            return type;
        }
    }

    /**
     * Lays out one list with fixed rows: 0 cover, 1 intro heading, 2 intro, 3 teacher heading, 4
     * teacher, 5 campus heading, 6 school, 7 comments heading, and 8 onward one row per comment.
     */
    private class ItemAdapter extends BaseAdapter {
        Context mContext;

        public ItemAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // No rows until the detail has loaded. After that there are 7 fixed rows (0 to 6),
            // plus the comments heading and one row per comment when there are any. For example, 3
            // comments give 7 + 3 + 1 = 11 rows, the last at position 10 showing
            // mCommentList.get(2).
            int count = 0;  //item的个数
            if (isDataAvailable) {
                count = 7;
                if (mCommentList.size() != 0) {
                    count += mCommentList.size() + 1;
                }
            }
            return count;
        }

        @Override
        public int getViewTypeCount() {
            return ItemType.size;
        }

        /**
         * Row 0 depends on the featured flag. Row 3 turns into the zero-height type when the
         * teacher id is empty, collapsing the teacher heading. Positions 8 and above are all
         * comments.
         */
        @Override
        public int getItemViewType(int position) {
            int viewTypeOrdinal;
            switch (position) {
                case 0:
                    if (mCourse.getIsFeatured().equals("0")) {
                        viewTypeOrdinal = ItemType.COVER_SECTION.ordinal();
                    } else {
                        viewTypeOrdinal = ItemType.COVER_SECTION_FEATURED.ordinal();
                    }
                    break;
                case 1:
                case 3:
                case 5:
                case 7:
                    viewTypeOrdinal = ItemType.SUBTITLE_SECTION.ordinal();
                    // An empty teacher id hides only the heading here; row 4 stays
                    // TEACHER_SECTION, and getView gives it the zero-height layout instead.
                    if (position == 3 && mCourse.getTeacher().getId().length() < 1) {
                        viewTypeOrdinal = ItemType.ZERO_HEIGHT_SECTION.ordinal();
                    }
                    break;
                case 2:
                    viewTypeOrdinal = ItemType.INTRO_SECTION.ordinal();
                    break;
                case 4:
                    viewTypeOrdinal = ItemType.TEACHER_SECTION.ordinal();
                    break;
                case 6:
                    viewTypeOrdinal = ItemType.SCHOOL_SECTION.ordinal();
                    break;
                default:
                    viewTypeOrdinal = ItemType.COMMENT_SECTION.ordinal();
                    break;
            }
            return viewTypeOrdinal;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        //创建item布局
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A layout is inflated only when no recycled view is passed. The list recycles views
            // only within the same view type, so a reused view already has this type's layout.
            View view = convertView;
            ItemType type = ItemType.valueOf(getItemViewType(position));

            if (view == null) { //如果不能重用就去创建一个新的View
                switch (type) {
                    case COVER_SECTION_FEATURED:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_fcourse_detail_cover, parent, false);
                        break;
                    case ZERO_HEIGHT_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_zero_height_view, parent, false);
                        break;
                    case SUBTITLE_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_subtitle_banner, parent, false);
                        break;
                    case INTRO_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_html_intro, parent, false);
                        break;
                    case TEACHER_SECTION:
                        // The choice is made at inflate time, so a recycled teacher row keeps the
                        // layout picked for the teacher state when it was first built.
                        if(mCourse.getTeacher().getId().length() > 0) {
                            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_teacher_intro, parent, false);
                        } else {
                            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_zero_height_view, parent, false);
                        }
                        break;
                    case SCHOOL_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_school_info, parent, false);
                        break;
                    case COMMENT_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_fcourse_detail_comment, parent, false);
                        break;
                    case COVER_SECTION:
                        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_course_detail_cover, parent, false);
                        break;
                    default:
                        break;
                }
            }


            // Binds data on every call, both for new and reused views, so each row always shows
            // the current mCourse.
            switch (type) {
                case COVER_SECTION_FEATURED:
                    // fcourse_banner
                    ImageView fcourse_banner = (ImageView) view.findViewById(R.id.fcourse_banner);
                    System.out.println("=================="+mCourse.getBanner());
                    // Picasso runs only for a non-empty banner URL; otherwise the image view keeps
                    // its previous content.
                    if (mCourse.getBanner() != null && mCourse.getBanner().length() > 0) //对接图片数据
                        Picasso.with(mContext)
                                .load(mCourse.getBanner())
                                .placeholder(R.mipmap.placeholder_fcourse_banner)
                                .into(fcourse_banner);

                    view.findViewById(R.id.fcourse_video_play_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(mCourse.getVideoUrl()), "video/*");
                            startActivity(intent);
                        }
                    });
                    // fcourse_album
                    ImageView fcourse_album = (ImageView) view.findViewById(R.id.fcourse_album);

                    if (mCourse.getAlbum().size() > 0) {
                        if (mCourse.getAlbum().get(0) != null && mCourse.getAlbum().get(0).length() > 0) { //对接图片数据
                            System.out.println("=================="+mCourse.getAlbum().get(0));
                            Picasso.with(mContext)
                                    .load(mCourse.getAlbum().get(0))
                                    .placeholder(R.mipmap.placeholder_fcourse_album)
                                    .into(fcourse_album);
                        }
                    }
                    // fcourse_album_number
                    TextView fcourse_album_number = (TextView) view.findViewById(R.id.fcourse_album_number);
                    // The album count text is filled in but kept hidden.
                    fcourse_album_number.setText(mCourse.getAlbum().size() + "张");
                    fcourse_album_number.setVisibility(View.GONE);
                    // fcourse_title
                    TextView fcourse_title = (TextView) view.findViewById(R.id.fcourse_title);
                    fcourse_title.setText(mCourse.getCourseName());
                    // fcourse_price
                    TextView fcourse_price = (TextView) view.findViewById(R.id.fcourse_price);
                    // The original price line is written only when the course has a price object;
                    // otherwise the text keeps its previous content.
                    if (mCourse.getMprices() != null) {
                        fcourse_price.setText("原价：" + mCourse.getMprices().displayString());
                    }
                    // fcourse_description
                    TextView fcourse_description = (TextView) view.findViewById(R.id.fcourse_description);
                    fcourse_description.setText(mCourse.getDescription());
                    // fcourse_rating_bar
                    RatingBar fcourse_rating_bar = (RatingBar) view.findViewById(R.id.fcourse_rating_bar);
                    fcourse_rating_bar.setRating(mCourse.getStarLevel());
                    // fcourse_score
                    TextView fcourse_score = (TextView) view.findViewById(R.id.fcourse_score);
                    fcourse_score.setText("" + mCourse.getScore());
                    break;
                case SUBTITLE_SECTION:
                    TextView textView = (TextView) view.findViewById(R.id.subtitle);
                    // Sets the heading text for the row position. Row 3 reaches this branch only
                    // when the teacher id is non-empty, because otherwise its type is
                    // ZERO_HEIGHT_SECTION.
                    switch (position) {
                        case 1:
                            textView.setText("课程简介");
                            break;
                        case 3:
                            if(mCourse.getTeacher().getId().length() > 0) {
                                textView.setText("授课教师");
                            }
                            break;
                        case 5:
                            textView.setText("适用校区");
                            break;
                        case 7:
                            textView.setText("用户评论");
                            break;
                    }
                    break;
                case INTRO_SECTION:
                    TextView introTextView = (TextView) view.findViewById(R.id.html_intro);
                    // Html.fromHtml renders the intro's markup as styled text in a plain TextView.
                    introTextView.setText(Html.fromHtml(mCourse.getIntro()));
                    System.out.println("----------------"+mCourse.getIntro());
                    //课程简介
                    view.findViewById(R.id.detail_info_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link opens the intro URL in the web view only when there is
                            // intro text to go with it.
                            if (mCourse.getIntro() == null || mCourse.getIntro().length() == 0) {
                                return;
                            }
                            Intent intent = new Intent(CourseDetailActivity.this, CommonWebViewActivity.class);
                            intent.putExtra("url", mCourse.getIntroUrl());
                            intent.putExtra("title", "课程详情");
                            startActivity(intent);
                        }
                    });
                    // Ordinary courses hide the detail link and its dashed separator, leaving only
                    // the intro text.
                    if (mCourse.getIsFeatured().equals("0")) {
                        LinearLayout detailInfoLl = (LinearLayout) view.findViewById(R.id.detail_info_ll);
                        View dashedLine = view.findViewById(R.id.dashed_line);
                        dashedLine.setVisibility(View.INVISIBLE);
                        detailInfoLl.setVisibility(View.GONE);
                    }
                    break;
                case TEACHER_SECTION:
                    if(mCourse.getTeacher().getId().length() > 0) {
                        // teacher_name
                        TextView teacher_name = (TextView) view.findViewById(R.id.teacher_name);
                        teacher_name.setText(mCourse.getTeacher().getNickname());
                        // teacher_description
                        TextView teacher_description = (TextView) view.findViewById(R.id.teacher_description);
                        teacher_description.setText(mCourse.getTeacher().getDescription());
                        // teacher_avatar
                        ImageView teacher_avatar = (ImageView) view.findViewById(R.id.teacher_avatar);
                        if (mCourse.getTeacher().getAvatarUrl() != null && mCourse.getTeacher().getAvatarUrl().length() > 0) //对接图片数据
                        {
                            Picasso.with(mContext)
                                    .load(mCourse.getTeacher().getAvatarUrl())
                                    .placeholder(R.mipmap.placeholder)
                                    .into(teacher_avatar);
                        }
                    }
                    break;
                case SCHOOL_SECTION:
                    // School row priority: the Intent's school (mode 1), then the course's first
                    // school, then an empty School (mode 0). The banner shows the course's total
                    // school count either way.
                    if (mCurrentSchool != null) {
                        SchoolViewholder.setUpWithData(view, mCurrentSchool, mContext, 1);
                    } else if (mCourse.getSchoolList().size() > 0) {
                        SchoolViewholder.setUpWithData(view, mCourse.getSchoolList().get(0), mContext, 0);
                    } else {
                        SchoolViewholder.setUpWithData(view, new School(), mContext, 0);
                    }
                    SchoolViewholder.hasExpandBanner(view, mCourse.getSchoolList().size(), true);
                    //跳转到OtherSchool页面
                    view.findViewById(R.id.detail_info_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, OtherSchoolActivity.class);
                            intent.putExtra("course", mCourse);
                            if (mCurrentSchool != null) {
                                intent.putExtra("currentSchool", mCurrentSchool);
                            }
                            startActivity(intent);
                        }
                    });
                    view.findViewById(R.id.detail_info_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, OtherSchoolActivity.class);
                            intent.putExtra("course", mCourse);
                            if (mCurrentSchool != null) {
                                intent.putExtra("currentSchool", mCurrentSchool);
                            }
                            startActivity(intent);
                        }
                    });
                    //拨打学校电话
                    call_school_btn = (ImageButton) view.findViewById(R.id.call_school);
                    call_school_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            callService();

                        }
                    });
                    break;
                case COMMENT_SECTION:
                    // Comments start at row 8, right after the heading at row 7, so position 8
                    // maps to index 0.
                    int commentPosition = position - 8;
                    Comment comment = mCommentList.get(commentPosition);
                    CommentViewholder.setUpWithData(view,comment,CourseDetailActivity.this,false);
                    break;
                // Cover row for an ordinary course ("0"): name, description, rating, score and
                // price.
                case COVER_SECTION:
                    // course_name
                    TextView course_name = (TextView) view.findViewById(R.id.course_name);
                    course_name.setText(mCourse.getCourseName());
                    // featured_description_textview
                    TextView featured_description_textview = (TextView) view.findViewById(R.id.featured_description_textview);
                    featured_description_textview.setText(mCourse.getDescription());
                    // rating_bar
                    RatingBar rating_bar = (RatingBar) view.findViewById(R.id.rating_bar);
                    rating_bar.setRating(mCourse.getStarLevel());
                    // score
                    TextView score = (TextView) view.findViewById(R.id.score);
                    score.setText("" + mCourse.getScore());
                    // price
                    TextView price = (TextView) view.findViewById(R.id.price);
                    price.setText(mCourse.getMprices().displayString());
                    break;
            }
            return view;
        }

        public class VH {
            TextView school_name;
            TextView school_address;

            public VH(View view) {
                school_address = (TextView) view.findViewById(R.id.school_address);
            }

            public void setupWithData(School school) {
                school_name.setText(school.getName());
                school_address.setText(school.getAddress());
            }
        }

}


}
