/*
 * Shows a video detail screen as a PullAndLoadListView with a publisher row at position 0, the
 * main video view at position 1 and comment rows after that, backed by nine placeholder objects.
 * The toolbar's navigation button finishes the activity, the report button opens ReportActivity,
 * and tapping position 1 opens UserHomePagerActivity with type "2", its add-friend and blacklist
 * mode.
 */
package com.dalberen.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.costum.android.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情的界面
 */
public class VideoDetailActivity extends BaseActivity{
    private PullAndLoadListView listView;
    private ItemAdapter mAdapter;
    private List<Object> list = new ArrayList<>();//模拟的数据


    @Override
    protected String activityName() {
        return "视频详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        //返回按钮
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //举报按钮
        findViewById(R.id.sentence_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideoDetailActivity.this,ReportActivity.class));
            }
        });


        // Nine entries give one publisher row, one main view row and seven comment rows.
        for (int i=0;i<9;i++){
            list.add(new Object());
        }
        listView = (PullAndLoadListView)findViewById(R.id.video_detail_list);
        mAdapter = new ItemAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当点击头像时，跳转到个人主页
                if(position == 1){
                    startActivity(new Intent(VideoDetailActivity.this,UserHomePagerActivity.class).putExtra("type","2"));
                }
            }
        });

    }


    private class ItemAdapter extends BaseAdapter{

        /**
         * Keep the last inflated publisher and main view rows; getView reassigns them on every
         * draw of positions 0 and 1.
         */
        View video_detail_view,publisher_view;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a fresh row from the layout matching
            // its position.
            View view ;
            if(position == 0){
                publisher_view = LayoutInflater.from(VideoDetailActivity.this).inflate(R.layout.list_item_video_detail_publisher,null);
                view = publisher_view;
            }else if(position==1){
                video_detail_view = LayoutInflater.from(VideoDetailActivity.this).inflate(R.layout.list_item_video_detail_main_view,null);
                view = video_detail_view;
            }else {
                view = LayoutInflater.from(VideoDetailActivity.this).inflate(R.layout.list_item_video_detail_comment,null);
            }
            return view;
        }
    }
}
