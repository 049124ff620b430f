/*
 * Shows a list whose first row is a swipeable banner and whose other rows are one placeholder row
 * per entry in list. onCreateView refills list and wires the pull-to-refresh and load-more
 * callbacks, and load-more appends ten entries and redraws. ItemAdapter shifts every position by
 * one to make room for the banner. Binding the banner row builds fresh pages into bananerlist, and
 * each MyPagerAdapter keeps the list that existed when it was created. The page-change listener
 * reads bananerlist when a page is selected to move the highlighted dot and set the caption.
 */
package com.dalberen.study;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.dalberen.study.model.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * The list and adapter are created once per fragment instance, so they outlive view recreation.
 * Only the list contents are reset in onCreateView.
 */
public class Friends_hot_Fragment extends Fragment {

    public Context context;
    View view;
    public PullAndLoadListView listView;
    public ItemAdapter mAdapter;
    /**
     * Holds the pages of the banner row that was built last. getView replaces it on every bind of
     * position 0, and the page listener reads it whenever a page is selected.
     */
    List<View> bananerlist;
    /**
     * Data behind rows 1 and up. Adapter position p maps to index p - 1, so position 1 is
     * list.get(0).
     */
    public List<Object> list;
    /**
     * Set in onCreateView. getView needs it, so the adapter cannot build rows before onCreateView
     * has run.
     */
    public LayoutInflater inflater;
    /**
     * Assigned in onActivityCreated. It stays null while onCreateView runs.
     */
    BaseActivity baseActivity;

    /**
     * Creating the list and adapter here lets onCreateView reuse the same adapter object each time
     * the view is inflated.
     */
    public Friends_hot_Fragment () {
        list = new ArrayList<>();
        mAdapter = new ItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Seeds ten placeholder rows (i runs 0 to 9). With the banner the list then shows 11 rows,
        // also when the view is recreated.
        list.clear();
        for (int i = 0; i <= 9; i++) {
            list.add(new Course());
        }

        // Stored before setAdapter below, because the list may call getView as soon as it has an
        // adapter.
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_friends,container,false);
        listView = (PullAndLoadListView) view.findViewById(R.id.friends_list);
        // The refresh callback has an empty body, so a pull-to-refresh changes no data.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        // Each load-more appends ten entries. For example, a list of 10 grows to 20 and getCount
        // goes from 11 to 21. The adapter is notified before the list view is told the load has
        // ended.
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                for (int i = 0; i <= 9; i++) {
                    list.add(new Course());
                }
                mAdapter.notifyDataSetChanged();
                listView.onLoadMoreComplete();
            }
        });
        // The same mAdapter is attached to every newly inflated list view.
        listView.setAdapter(mAdapter);
        return view;
    }
    public class ItemAdapter extends BaseAdapter {
        // the first row is the banner, so one more than the list
        @Override
        public int getCount() {
            return list.size() + 1;
        }
        @Override
        public Object getItem(int position) {
            // Position 0 is the banner and has no data item, so it returns null. Position 3
            // returns list.get(2).
            return position == 0 ? null : list.get(position - 1);
        }
        @Override
        public long getItemId(int position) {
            // Row ids are just the positions, so an id names a slot and not a particular Course.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            // The banner row ignores convertView and is rebuilt on every call. This also replaces
            // bananerlist; each MyPagerAdapter keeps the pages it was built with.
            if (position == 0) {
                // Inflated with a null parent, so no parent layout params are applied.
                rowView = inflater.inflate(R.layout.list_item_friends_bnanaer,null);
                final ViewPager banner_view_pager = (ViewPager) rowView.findViewById(R.id.bnanaer_view_pager);
                final TextView banner_text = (TextView) rowView.findViewById(R.id.bananer_text);

                final View banner_a = rowView.findViewById(R.id.bnanaer_a);
                final View banner_b = rowView.findViewById(R.id.bnanaer_b);
                final View banner_c = rowView.findViewById(R.id.bnanaer_c);
                final View banner_d = rowView.findViewById(R.id.bnanaer_d);

                bananerlist = new ArrayList<>();
                // Builds exactly three pages. Only page 1 gets an orange background, and pages 0
                // and 2 keep what the layout sets.
                for(int i = 0 ; i < 3; i++) {
                    View page = inflater.inflate(R.layout.friend_bnanaer_view,null);
                    if (i == 1){
                        // getResources needs the fragment to be attached. This runs while rows are
                        // being bound.
                        page.setBackgroundColor(getResources().getColor(R.color.Orange));
                    }
                    bananerlist.add(page);
                }

                // With three pages, dot a is hidden and dot b is highlighted as the dot for page
                // 0. That matches the three-page branch below, where dots b, c and d stand for
                // pages 0, 1 and 2.
                if (bananerlist.size() == 3){
                    banner_a.setVisibility(View.GONE);
                    banner_b.setBackgroundResource(R.color.main_color);
                }

                // The new adapter captures the bananerlist that was just built, in its field
                // initializer.
                MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
                banner_view_pager.setAdapter(myPagerAdapter);
                banner_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Reads the current field and not the adapter's own pages. That field
                        // holds whatever the latest banner bind produced.
                        if(bananerlist.size() == 4){
                            switch (position) {
                                case 0:
                                    banner_a.setBackgroundResource(R.color.main_color);
                                    banner_b.setBackgroundResource(R.color.white);
                                    banner_c.setBackgroundResource(R.color.white);
                                    banner_d.setBackgroundResource(R.color.white);
                                    banner_text.setText("小学生超神之路");
                                    break;
                                case 1:
                                    banner_a.setBackgroundResource(R.color.white);
                                    banner_b.setBackgroundResource(R.color.main_color);
                                    banner_c.setBackgroundResource(R.color.white);
                                    banner_d.setBackgroundResource(R.color.white);
                                    banner_text.setText("小学生超鬼之路");
                                    break;
                                case 2:
                                    banner_a.setBackgroundResource(R.color.white);
                                    banner_b.setBackgroundResource(R.color.white);
                                    banner_c.setBackgroundResource(R.color.main_color);
                                    banner_d.setBackgroundResource(R.color.white);
                                    banner_text.setText("小学生无线卖队友");
                                    break;
                                case 3:
                                    banner_a.setBackgroundResource(R.color.white);
                                    banner_b.setBackgroundResource(R.color.white);
                                    banner_c.setBackgroundResource(R.color.white);
                                    banner_d.setBackgroundResource(R.color.main_color);
                                    banner_text.setText("小学生无线卖队友");
                                    break;
                            }
                        } else if (bananerlist.size() == 3){
                            switch (position) {
                                case 0:
                                    banner_b.setBackgroundResource(R.color.main_color);
                                    banner_c.setBackgroundResource(R.color.white);
                                    banner_d.setBackgroundResource(R.color.white);
                                    banner_text.setText("小学生超神之路");
                                    break;
                                case 1:
                                    banner_b.setBackgroundResource(R.color.white);
                                    banner_c.setBackgroundResource(R.color.main_color);
                                    banner_d.setBackgroundResource(R.color.white);
                                    banner_text.setText("小学生超鬼之路");
                                    break;
                                case 2:
                                    banner_b.setBackgroundResource(R.color.white);
                                    banner_c.setBackgroundResource(R.color.white);
                                    banner_d.setBackgroundResource(R.color.main_color);
                                    banner_text.setText("小学生无线卖队友");
                                    break;
                            }
                        }


                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            } else {
                list.get(position -1);
                // Course rows ignore convertView and inflate a new view on every call, with no
                // Course data bound to it.
                rowView = inflater.inflate(R.layout.list_item_friends_hot,null);
            }
            return rowView;
        }
    }
    /**
     * Each page is the view stored in bananerlist when the adapter is built. That view is also the
     * key object returned from instantiateItem, so isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * Captured once when the adapter is constructed, so it must be built after bananerlist has
         * been filled.
         */
        List<View> pages = bananerlist;

        @Override
        public int getItemPosition(Object object) {
            // The base PagerAdapter returns POSITION_UNCHANGED, so notifying this adapter never
            // re-creates existing pages.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // The page count follows the pages this adapter was built with, even after the banner
            // row is rebuilt.
            return pages.size();
        }



        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at this position in pages, which is the same view that
            // instantiateItem added.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent. Re-adding a page therefore depends on destroyItem
            // having removed it first.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host activity extends BaseActivity. Any other host throws
        // ClassCastException here.
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the base behavior. The list is not reloaded on resume.
        super.onResume();
    }

}
