/*
 * Displays a list of recent-friend rows and wires the host activity's camera button and overlay.
 * onCreateView seeds ten Skill entries and attaches the adapter. onActivityCreated then stores the
 * host as BaseActivity and attaches click handlers to the overlay, the camera button and the list.
 * requestData fetches pages through the host's request method into list, which the adapter holds
 * by reference, so it depends on onActivityCreated having run. The adapter takes only each row's
 * layout from its position, not from the list content.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.dalberen.study.model.Course;
import com.dalberen.study.model.Skill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends Fragment {

    View view;
    BaseActivity baseActivity;
    public Context context;
    public LayoutInflater inflater;
    public PullAndLoadListView listView;

    private LinearLayout dialog_perfect;



    public List<Skill> list = new ArrayList<Skill>();
    /**
     * Built at field initialization around the same list object, so clears and adds on list appear
     * after notifyDataSetChanged.
     */
    public ItemAdapter mAdapter = new ItemAdapter(list);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Adds ten entries, for i from 0 through 9. list belongs to the fragment, not the view, so
        // it is emptied first: a recreated view shows the same ten.
        list.clear();
        for (int i = 0;i<=9;i++){
            list.add(new Skill());
        }
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_friends, container, false);
        listView = (PullAndLoadListView)view.findViewById(R.id.friends_list);
        // Both pull listeners are empty, so pulling or scrolling to the end sends no request from
        // here.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        listView.setAdapter(mAdapter);
        return view;
    }


    /**
     * Fetches friend rows through the host activity, so it needs baseActivity from
     * onActivityCreated. A refresh sends start 0 and replaces list. Otherwise start is
     * list.size(), for example 10 with the seeded entries, and the results are appended.
     */
    public void requestData(final boolean isRefresh){
        try{
            JSONObject body = new JSONObject();
            if(isRefresh){
                body.put("start", 0);
            }else{
                body.put("start", list.size());
            }
            body.put("limit", baseActivity.mPageSize);
            baseActivity.request(Request.Method.GET, "/friends/recent", body, new BaseActivity.NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if(isRefresh){
                        list.clear();
                    }
                    JSONArray array = response.optJSONArray("data");
                    for(int i=0; i<array.length(); i++){
                        JSONObject skillData = array.optJSONObject(i);
                        // Non-object entries are skipped.
                        if(skillData == null){
                            continue;
                        }
                        list.add(new Skill(skillData));
                    }
                    mAdapter.notifyDataSetChanged();
                    // Ends the indicator matching the request type, on success and on failure
                    // alike.
                    if(isRefresh){
                        listView.onRefreshComplete();
                    }else{
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    Toast.makeText(FriendsFragment.this.getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    if(isRefresh){
                        listView.onRefreshComplete();
                    }else{
                        listView.onLoadMoreComplete();
                    }
                }
            });
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    public class ItemAdapter extends BaseAdapter {

        List<Course> list;

        /**
         * Takes a raw List so the fragment's List<Skill> can be passed in; the elements are only
         * ever returned as Object here.
         */
        public ItemAdapter(List list){
            this.list = list;
        }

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
            // Position 0 gets the marker id -2, and every other position p gets p - 1; for
            // example, position 3 gives 2.
            return position == 0? -2:position-1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Only the row's layout depends on position: the -2 marker picks the head layout and
            // all others the friend row. convertView is ignored and nothing from list is bound, so
            // each call inflates a fresh view.
            if(getItemId(position) == -2 ) {
                view = inflater.inflate(R.layout.list_item_recently_head, null);
            }else{
                view = inflater.inflate(R.layout.list_item_friend_recently, null);
            }
            return view;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseActivity = (BaseActivity)getActivity();
        context = getActivity();

        // Looked up in the host activity's layout, not the fragment's. An alpha of 150 out of 255
        // makes the overlay's background partly transparent.
        dialog_perfect = (LinearLayout)getActivity().findViewById(R.id.perfect_dialog);
        dialog_perfect.getBackground().setAlpha(150);
        dialog_perfect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_perfect.setVisibility(View.GONE);
            }
        });
        // The camera button is made visible for this fragment and opens the overlay; tapping the
        // overlay hides it again.
        getActivity().findViewById(R.id.camrea_btn).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.camrea_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_perfect.setVisibility(View.VISIBLE);
            }
        });

        // This is set here, after onCreateView has created listView. Position 1 (after the pull
        // header) matches the header row that getItemId marks.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(position==1){
                    startActivity(new Intent(getActivity(), DynamicActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), VideoDetailActivity.class));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }




}
