/*
 * Lists the user's collected courses in a paging list, opens a course's detail screen on tap, and
 * deletes an entry after a long press and a confirm. onCreateView only inflates the layout and
 * finds the list. onActivityCreated wires the listeners, creates the adapter, starts the first
 * load and attaches the adapter. requestData fills the list shared with ItemAdapter. The delete
 * flow reloads through requestData once the server reports success. The confirm dialog and its
 * button are static views on MyFavActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.model.Course;
import com.dalberen.study.model.Price;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectNoBoutiqueFragment extends Fragment {

    List<Course> list = new ArrayList<Course>();
    LoadMoreListView listView;
    LayoutInflater inflater;
    View view;
    ItemAdapter mAdapter;
    /**
     * Id of the long-pressed entry, kept as a string. It is null until a long press happens.
     */
    String remove_id;
    Context context;
    /**
     * Sent as the type of delete requests; this class only sets it from saved state.
     */
    String  mode;
    private BaseActivity baseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater=inflater;
        // Listeners and the adapter are set up later, in onActivityCreated, because requestData
        // needs baseActivity, which is taken from getActivity there.
        view = inflater .inflate(R.layout.fragment_school_coures, container, false);
        listView = (LoadMoreListView) view.findViewById(R.id.course_list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system re-creates gets its mode back from its saved state.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
        }

        baseActivity=(BaseActivity)getActivity();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent=new Intent(getActivity(),CourseDetailActivity.class);
                intent.putExtra("course",list.get(position));
                startActivity(intent);
            }
        });


        // The confirm button reads remove_id when pressed, so a long press has to come first to
        // choose the entry.
        MyFavActivity.remove_item_btn_no_boutique.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyFavActivity.dialog_remove_item_no_boutique.setVisibility(View.GONE);

                try {
                    JSONObject json = new JSONObject();
                    // Deletion sends mode as its type, not the fixed 1 that listing uses.
                    json.put("type",mode);

                    baseActivity.request(Request.Method.DELETE, "/service/collection/" + remove_id, json, new BaseActivity.NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                            // Success here means data.msg equals "ok". If the data object or msg
                            // is missing, optString falls back to "", so there is no toast and no
                            // reload.
                            JSONObject dataJson=jsonObject.optJSONObject("data");
                            if (dataJson!=null) {
                                String result = dataJson.optString("msg", "");
                                if (result.equals("ok")) {
                                    Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_LONG).show();
                                    // Reloads from the first item so that the list matches the
                                    // server after the delete.
                                    requestData(true);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                            System.out.println("---------------"+message);
                        }
                    });
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Returning true consumes the long press, so the item click listener does not also open
        // the details.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                MyFavActivity.dialog_remove_item_no_boutique.setVisibility(View.VISIBLE);

                // The id is kept as the string getId returns and goes straight into the delete
                // path.
                remove_id=list.get(position).getId();

                return true;
            }
        });

        // Tapping the dialog itself dismisses it without deleting anything.
        MyFavActivity.dialog_remove_item_no_boutique.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFavActivity.dialog_remove_item_no_boutique.setVisibility(View.GONE);
            }
        });

        // The adapter must exist before requestData runs, because its success callback calls
        // notifyDataSetChanged on this field.
        mAdapter=new ItemAdapter(inflater, list);

        // Load-more asks for the next page, beginning at the current list size.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                requestData(false);
            }
        });

        // The first request is sent before the adapter is attached. Because the adapter reads the
        // shared list, the loaded rows appear in either order of response and setAdapter.
        requestData(true);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mode", mode);
    }


    /**
     * isRefresh true starts at offset 0 and replaces the list in the callback; false requests from
     * list.size() and appends, so with 10 held it sends start 10.
     */
    public void requestData(boolean isRefresh) {
        try {
            JSONObject json = new JSONObject();
            if (isRefresh)
                json.put("start", 0);
            else
                json.put("start", list.size());
            // The type is fixed at 1 for every list request made here.
            json.put("type",1);
            json.put("limit",baseActivity.mPageSize);

            baseActivity.request(Request.Method.GET, "/service/collection/list", json, new BaseActivity.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    // Clearing inside the callback keeps the old rows visible until the response
                    // arrives.
                    if(isRefresh)
                        list.clear();
                    if(jsonObject!=null){

                        JSONArray array=jsonObject.optJSONArray("data");

                        for(int i=0;i<array.length();i++){

                            JSONObject obj=array.optJSONObject(i);

                            // Entries that are not JSON objects are skipped.
                            if(obj!=null){
                                Course course=new Course(obj);

                                list.add(course);

                            }

                        }
                    }


                    mAdapter.notifyDataSetChanged();

                    // Shows the empty-state image when nothing was loaded, and hides it otherwise.
                    if(list.size()==0)
                        view.findViewById(R.id.sorry_img).setVisibility(View.VISIBLE);
                    else
                        view.findViewById(R.id.sorry_img).setVisibility(View.GONE);

                    // Only a load-more put the list footer into its loading state, so only that
                    // path completes it, here and in onFailure.
                    if (!isRefresh) {
                        listView.onLoadMoreComplete();
                    }


                }
                @Override
                public void onFailure(int statusCode, String message) {
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    if (!isRefresh) {
                        listView.onLoadMoreComplete();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the fragment's list. It takes the list as a raw List, reads it as Object, and
     * casts each item back to Course.
     */
    private class ItemAdapter extends BaseAdapter {


        LayoutInflater inflater;
        List<Object> list;

        public ItemAdapter(LayoutInflater inflater, List list) {

            this.list = list;
            this.inflater=inflater;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            Course mCourse=(Course)list.get(position);

            // Inflates a fresh row on every call and ignores the recycled view, so every field
            // starts from the layout's defaults. Distance keeps that default when a course has no
            // location.
            view=inflater.inflate(R.layout.list_item_collect_no_boutique, parent,false);

            TextView school_name=(TextView)view.findViewById(R.id.school_name);
            school_name.setText(mCourse.getSchoolName());


            TextView course_grade=(TextView)view.findViewById(R.id.course_grade);
            // The score is shown with a fixed suffix appended.
            course_grade.setText(mCourse.getScore()+"分");


            TextView course_name=(TextView) view.findViewById(R.id.school_coures_name);
            course_name.setText(mCourse.getCourseName());

            TextView category_name=(TextView) view.findViewById(R.id.category_name);
            category_name.setText(mCourse.getEducationType());

            TextView distance=(TextView) view.findViewById(R.id.distance);
            if (mCourse.getLocation()!=null)
                distance.setText(mCourse.getLocation().distanceString());

            // getMprices must return a Price, whose displayString supplies the price text.
            Price mprice=mCourse.getMprices();

            TextView course_price=(TextView)view.findViewById(R.id.course_price);
            course_price.setText(mprice.displayString());

            return view;

        }
    }
}
