/*
 * Shows a user profile page as a LoadMoreListView whose first three rows are fixed views (a
 * profile header, a center block and a tab row), followed by work rows of two grid cells backed by
 * placeholder objects. onCreate runs init, which inflates the fixed rows and wires the list, then
 * dialogAndType, which reads the "type" extra and sets up the bottom button, the overflow button
 * and two overlay dialogs. As the list scrolls, the toolbar background fades in and a pinned copy
 * of the tab row (home_select) appears once the in-list tab row scrolls away. The pinned tabs and
 * the in-list tabs mirror each other's selection through the shared work_bg/good_bg views.
 */
package com.dalberen.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.util.CircleTransform;
import com.dalberen.study.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页的activity
 *
 */
public class UserHomePagerActivity extends BaseActivity {

    //返回按钮
    Toolbar toolbar;
    private TextView add_blacklist_btn;
    private ImageView user_head;
    private TextView user_name;
    //选卡
    LinearLayout home_select;

    /**
     * Holds placeholder Objects whose count alone sets the row count, fixed rows included: ten
     * entries give three fixed rows plus seven work rows.
     */
    private List mData = new ArrayList();

    public ItemAdapter itemAdapter;

    private ImageButton user_home_other_btn;

    /**
     * Confirmation overlay shown after the blacklist option is chosen; tapping its background or
     * the confirm button hides it.
     */
    private LinearLayout dialog_empty;

    private LinearLayout dialog_user_home_black;

    private TextView report_btg;

    /**
     * The tab row shown at list position 2; getView replaces it with a fresh inflation each time
     * that position is drawn.
     */
    private View select;

    private ImageView user_home_below_img;

    private TextView user_home_below_tv;
    @Override
    protected String activityName() {
        return "个人主页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_pager);
        // init has to run first, because dialogAndType uses user_head, user_name and item_up_view,
        // which init assigns.
        init();
        dialogAndType();

    }

    private void dialogAndType() {

        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.GONE);
            }
        });

        dialog_empty = (LinearLayout) findViewById(R.id.dialog);
        // 150 out of 255 makes only the overlay's background drawable partly see-through; its
        // child views keep full opacity.
        dialog_empty.getBackground().setAlpha(150);

        dialog_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_empty.setVisibility(View.GONE);
            }
        });

        // This handler shows the blacklist toast and closes the overlay that add_blacklist_btg
        // opens in types 2 and 3.
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(UserHomePagerActivity.this, "已加入黑名单", Toast.LENGTH_LONG).show();
                dialog_empty.setVisibility(View.GONE);
            }
        });


        user_home_other_btn = (ImageButton) findViewById(R.id.user_home_other_btn);
        user_home_below_img = (ImageView) findViewById(R.id.user_home_below_img);
        user_home_below_tv = (TextView) findViewById(R.id.user_home_below_tv);
        //获取传值的字符串
        final String type= getIntent().getStringExtra("type");
            // The branches use separate ifs, but the values differ, so one branch at most runs;
            // "1" configures the signed-in user's own page from Util.loginUser, and its bottom
            // button opens PersonalInfoActivity with isUserHome set to "ok".
            if (type.equals("1")){
                user_home_other_btn.setBackgroundResource(R.mipmap.user_home_share);
                // The avatar is requested only for a non-empty URL; otherwise the header keeps its
                // layout image. The placeholder shows while Picasso loads, and the result passes
                // through CircleTransform.
                if (Util.loginUser.getAvatarUrl() != null && Util.loginUser.getAvatarUrl().length() > 0) {
                    Picasso.with(this).load(Util.loginUser.getAvatarUrl()).placeholder(R.mipmap.default_avatar).transform(new CircleTransform()).into(user_head);
                }
                user_name.setText(Util.loginUser.getNickname());
                findViewById(R.id.user_home_below_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserHomePagerActivity.this,PersonalInfoActivity.class);
                        intent.putExtra("isUserHome","ok");
                        startActivity(intent);
                    }
                });
            }
            // Type "2" turns the bottom button into an add-friend action that opens
            // FriendVerifyActivity, and the overflow button opens the blacklist menu overlay.
            if (type.equals("2")){
                user_home_below_img.setImageResource(R.mipmap.user_home_people);
                user_home_below_tv.setText("加为好友");
                findViewById(R.id.user_home_below_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击加好友就跳转验证信息页面
                        Intent intent = new Intent(UserHomePagerActivity.this,FriendVerifyActivity.class);
                        startActivity(intent);
                    }
                });
                dialog_user_home_black = (LinearLayout) findViewById(R.id.dialog_user_home_black);
                dialog_user_home_black.getBackground().setAlpha(150);

                dialog_user_home_black.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_user_home_black.setVisibility(View.GONE);
                    }
                });

                user_home_other_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_user_home_black.setVisibility(View.VISIBLE);
                    }
                });

                // Swaps the menu overlay for the confirmation overlay, so the two are not shown
                // together along this path.
                findViewById(R.id.add_blacklist_btg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_user_home_black.setVisibility(View.GONE);
                        dialog_empty.setVisibility(View.VISIBLE);
                    }
                });


            }
            // Type "3" labels the bottom button for chat and repeats the overlay wiring of type
            // "2", but this branch sets no click listener on the bottom button.
            if (type.equals("3")){
                user_home_below_img.setImageResource(R.mipmap.user_home_chat);
                user_home_below_tv.setText("聊天");

                dialog_user_home_black = (LinearLayout) findViewById(R.id.dialog_user_home_black);
                dialog_user_home_black.getBackground().setAlpha(150);

                dialog_user_home_black.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_user_home_black.setVisibility(View.GONE);
                    }
                });

                user_home_other_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_user_home_black.setVisibility(View.VISIBLE);
                    }
                });

                findViewById(R.id.add_blacklist_btg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_user_home_black.setVisibility(View.GONE);
                        dialog_empty.setVisibility(View.VISIBLE);
                    }
                });

            }
            if (type.equals("4")){
                // item_up_view is the profile header inflated in init, so this reveals verify_text
                // inside list row 0.
                item_up_view.findViewById(R.id.verify_text).setVisibility(View.VISIBLE);
            }

    }

    /**
     * Profile header used as list row 0; the same instance is returned every time that row is
     * drawn.
     */
    private View item_up_view;

    /**
     * Center block used as list row 1; the scroll listener also reads its height for the toolbar
     * fade.
     */
    private View item_center_view;

    /**
     * Inflated only so that getView can compare its root id when it decides whether a convertView
     * is a recyclable work row.
     */
    private View item_view;

    private LoadMoreListView listView;

    /**
     * good_bg and work_bg are the pinned tab row's selection views; item_work_bg and item_good_bg
     * are the ones inside the in-list tab row.
     */
    private View good_bg;
    private View work_bg;
    private View item_work_bg;
    private View item_good_bg;
    private void init() {
        // Each inflation passes a null parent, so these rows get no layout params from a parent
        // here; the list assigns them when it adds the rows.
        select = LayoutInflater.from(UserHomePagerActivity.this).inflate(R.layout.list_item_user_home_select, null);
        item_up_view = LayoutInflater.from(UserHomePagerActivity.this).inflate(R.layout.list_item_user_home_up, null);
        item_center_view = LayoutInflater.from(UserHomePagerActivity.this).inflate(R.layout.list_item_user_home_center, null);
        item_view = LayoutInflater.from(UserHomePagerActivity.this).inflate(R.layout.list_item_home_works, null);
        // loadItemCell reads item_work_bg and item_good_bg from select, so select must already be
        // inflated.
        loadItemCell();

        add_blacklist_btn = (TextView)findViewById(R.id.add_blacklist_btg);
        // The inclusive bound adds ten entries, for i = 0 through 9.
        for (int i=0;i<=9;i++){
            mData.add(new Object());
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The toolbar starts fully transparent over the header, and the scroll listener raises its
        // alpha.
        toolbar.getBackground().setAlpha(0);

        listView = (LoadMoreListView) findViewById(R.id.home_list);
        listView.setDivider(null);
        itemAdapter = new ItemAdapter();
        listView.setAdapter(itemAdapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Do the work to load more items at the end of list
                for (int i=0;i<=9;i++){
                    // Each load-more call appends ten entries, which means ten more rows, since
                    // every position past 2 is one work row.
                    mData.add(new Object());
                }
                itemAdapter.notifyDataSetChanged();
                // Tells the widget that loading has finished after the adapter has been notified
                // of the new rows.
                listView.onLoadMoreComplete();
            }
        });


        //设置滑动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstChild = listView.getChildAt(0);  //屏幕中第一个子view
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                // getTop of the first on-screen row is zero or negative, so -top is how many
                // pixels of that row have scrolled above the list.
                int top = firstChild.getTop();
                //第一个子view
                if (firstVisiblePosition == 0) {
                    // Read here, once the rows are laid out, and used as an offset in the fade
                    // threshold below.
                    int top_height = item_center_view.getHeight() - toolbar.getHeight();
                    // The alpha grows with the share of row 0 scrolled away; for example, a 600 px
                    // header at top = -300 gives 300 * 256 / 600 = 128.
                    toolbar.getBackground().setAlpha(-top * 256 / firstChild.getHeight());
                    // With header 600, center 200 and toolbar 100, top_height is 100, so the
                    // toolbar becomes fully opaque once -top reaches 500.
                    if (-top >= firstChild.getHeight() - top_height) {
                        toolbar.getBackground().setAlpha(255);
                    }
                    home_select.setVisibility(View.GONE);
                    return;
                    //第二个子view
                } else if (firstVisiblePosition == 1){
                    toolbar.getBackground().setAlpha(255);
                    // While row 1 is the first visible row, the pinned tabs appear only after more
                    // than 35 px of it has scrolled above the list.
                    if (-top > 35){
                        home_select.setVisibility(View.VISIBLE);
                    }
                    else {
                        home_select.setVisibility(View.GONE);
                    }
                    return;
                    //第三个子view
                } else {
                    // Past row 1 the in-list tab row is off screen, so the pinned copy stays
                    // visible over a solid toolbar.
                    toolbar.getBackground().setAlpha(255);
                    home_select.setVisibility(View.VISIBLE);
                }
            }
        });

        user_head = (ImageView) item_up_view.findViewById(R.id.user_head);
        user_name = (TextView) item_up_view.findViewById(R.id.user_name);
    }

    /**
     * Wires the pinned tab row; each tap sets the selection in both the pinned and in-list copies
     * and notifies the adapter, so row 2 is rebuilt from the pinned state.
     */
    private void loadItemCell() {
        home_select = (LinearLayout) findViewById(R.id.home_select);
        work_bg = findViewById(R.id.work_bg);
        good_bg = findViewById(R.id.good_bg);
        item_work_bg = select.findViewById(R.id.work_bg);
        item_good_bg = select.findViewById(R.id.good_bg);
        findViewById(R.id.user_home_select_worlk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                work_bg.setVisibility(View.VISIBLE);
                good_bg.setVisibility(View.INVISIBLE);
                item_work_bg.setVisibility(View.VISIBLE);
                item_good_bg.setVisibility(View.INVISIBLE);
                itemAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.user_home_select_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                work_bg.setVisibility(View.INVISIBLE);
                good_bg.setVisibility(View.VISIBLE);
                item_work_bg.setVisibility(View.INVISIBLE);
                item_good_bg.setVisibility(View.VISIBLE);
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches the two grid cells of a work row, stored as the row view's tag.
     */
    private static class ViewHolder{
        View item_one;
        View item_two;

    }

    private class ItemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        /**
         * Rows 0, 1 and 2 get ids -4, -3 and -2, and later rows get position - 3; for example,
         * position 5 has id 2, and the first work row has id 0.
         */
        @Override
        public long getItemId(int position) {
            if (position==0){
                return -4;
            }
            if (position==1){
                return -3;
            }
            if (position==2){
                return -2;
            }
            return position-3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Rows 0 and 1 return the shared header instances and ignore convertView.
            if (position == 0){
                view = item_up_view;
            } else if (position == 1){
                view = item_center_view;



            } else if (position == 2) {
                // The tab row is inflated again each time position 2 is drawn. item_work_bg and
                // item_good_bg are repointed to this new copy, which takes the pinned tabs' state,
                // so the pinned tabs update the copy on screen.
                select = LayoutInflater.from(UserHomePagerActivity.this).inflate(R.layout.list_item_user_home_select, null);
                item_work_bg = select.findViewById(R.id.work_bg);
                item_good_bg = select.findViewById(R.id.good_bg);
                item_work_bg.setVisibility(work_bg.getVisibility());
                item_good_bg.setVisibility(good_bg.getVisibility());
                select.findViewById(R.id.user_home_select_worlk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item_work_bg.setVisibility(View.VISIBLE);
                        item_good_bg.setVisibility(View.INVISIBLE);
                        work_bg.setVisibility(View.VISIBLE);
                        good_bg.setVisibility(View.INVISIBLE);
                        itemAdapter.notifyDataSetChanged();
                    }
                });
                select.findViewById(R.id.user_home_select_good).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        item_work_bg.setVisibility(View.INVISIBLE);
                        item_good_bg.setVisibility(View.VISIBLE);
                        work_bg.setVisibility(View.INVISIBLE);
                        good_bg.setVisibility(View.VISIBLE);
                    }
                });
                view = select;
            }else {
                mData.get((int) getItemId(position) + 3);
                // Each work row shows two consecutive numbers: position 3 gives id 0 and toasts 1
                // and 2, and position 4 gives id 2 and toasts 3 and 4.
                final int id = position * 2 - 6;
                ViewHolder mHolder;
                // A recycled view is reused only if its id matches the root id of
                // list_item_home_works; the fixed rows fail this check, so a new work row is
                // inflated in their place.
                if (view!=null && view.getId() == item_view.getId()){
                    mHolder = (ViewHolder) view.getTag();
                }else{
                    mHolder =new ViewHolder();
                    view = LayoutInflater.from(UserHomePagerActivity.this).inflate(R.layout.list_item_home_works,null);
                    mHolder.item_one = view.findViewById(R.id.friend_grid_one);
                    mHolder.item_two = view.findViewById(R.id.friend_grid_two);
                    view.setTag(mHolder);
                }
                // Listeners are set again on every bind, so recycled rows capture the id of their
                // current position.
                mHolder.item_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(UserHomePagerActivity.this, "你点击左边的" + (id + 1), Toast.LENGTH_LONG).show();
                    }
                });
                // View.findViewById matches the view itself, so this returns item_two when it
                // carries the friend_grid_two id.
                mHolder.item_two.findViewById(R.id.friend_grid_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(UserHomePagerActivity.this, "你点击右边的" + (id + 2), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return view;
        }
    }
}
