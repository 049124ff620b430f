/*
 * Shows a paged list of visited courses and lets the user open one or delete one. onCreateView
 * builds the LoadMoreListView and its listeners. onActivityCreated binds the activity's shared
 * remove button and loads the first page. requestData fetches pages from /service/trace/list into
 * the list field, and ItemAdapter renders that field by position. A long press stores the course
 * id and shows the activity's remove dialog; confirming sends a DELETE for that id and then
 * reloads from offset 0. The mode string is sent as type on every request and is kept across
 * re-creation through the saved state.
 */
package com.dalberen.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.costum.android.widget.LoadMoreListView;
import com.dalberen.study.model.Course;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFootprintCourseFragment extends Fragment {
    /**
     * Holds every loaded course in display order. requestData replaces or appends to it, and the
     * adapter and click handlers index into it by position, so every change must be followed by
     * notifyDataSetChanged for the rows to match.
     */
    public List<Course> list = new ArrayList<Course>();
    public Context context;
    public LayoutInflater inflater;
    BaseActivity baseActivity;
    /**
     * Id of the course that was long-pressed most recently. The remove button's DELETE uses
     * whatever value was stored last.
     */
    private int remove_id;
    public LoadMoreListView listView;
    View view;
    /**
     * The adapter ignores its constructor argument and reads the outer list field, so creating it
     * during field initialisation, before any data exists, is fine.
     */
    public ItemAdapter mAdapter = new ItemAdapter(list);
    /**
     * Sent as the type parameter of both the list request and the delete request. In this class it
     * is set only from the saved state.
     */
    String mode;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(
                R.layout.fragment_school_coures, container, false);
        this.inflater = inflater;
        context = getActivity();
        view = fragmentLayout;
        listView = (LoadMoreListView) fragmentLayout
                .findViewById(R.id.course_list);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                MyFootprintActivity.dialog_remove_item.setVisibility(View.VISIBLE);
                // The list position matches the adapter row, so this picks the pressed course.
                // Integer.parseInt throws NumberFormatException if the id is not a decimal integer
                // string.
                remove_id = Integer.parseInt(list.get(position).getId());
                return true;
            }
        });
        // Asks for the next page; the reply closes the loading footer.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("PullToRefresh", "Watch");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row n maps to list element n, and the whole Course goes to the detail screen as
                // the "course" extra.
                Course course = list.get(position);
                Intent intent = new Intent(getActivity(),
                        CourseDetailActivity.class);
                intent.putExtra("course", course);
                getActivity().startActivity(intent);
            }
        });
        listView.setAdapter(mAdapter);
        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system re-creates gets its mode back from its saved state.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
        }
        // This is assigned before the requestData call below, because requestData reads mPageSize
        // from it and calls request on it.
        baseActivity = (BaseActivity) getActivity();
        // The button and the dialog are static views on MyFootprintActivity, so the listener can
        // only be attached once the host activity exists. It acts on remove_id from the latest
        // long press.
        MyFootprintActivity.remove_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFootprintActivity.dialog_remove_item.setVisibility(View.GONE);
                try {
                    // The id goes in the path and the mode goes in as type, matching what the list
                    // request sent.
                    JSONObject params = new JSONObject();
                    params.put("type", mode);
                    baseActivity.request(Request.Method.DELETE, "/service/trace/" + remove_id, params, new BaseActivity.NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Toast.makeText(getActivity(),"删除成功！",Toast.LENGTH_LONG).show();
                            // A refresh restarts at offset 0 and replaces the whole list, so the
                            // deleted course drops out once the list reply is handled.
                            requestData(true);
                            if(list.size()==0){
                                view.findViewById(R.id.sorry_img).setVisibility(View.VISIBLE);}
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMessage) {
                            Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
                            System.out.println("--------------" + errorMessage);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        requestData(true);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the mode so that onActivityCreated can read it back when the fragment is
        // re-created.
        outState.putString("mode", mode);
    }



    /**
     * Loads one page of courses. A refresh asks for offset 0; a load-more asks from the current
     * list size. For example, with 20 courses loaded, the next request has start 20 and limit
     * mPageSize.
     */
    public void requestData(final boolean isRefresh) {
        try {
            JSONObject params = new JSONObject();
            if (isRefresh) {
                params.put("start", 0);
            } else {
                params.put("start", list.size());
            }
            params.put("type", mode);
            params.put("limit", baseActivity.mPageSize);
            baseActivity.request(Request.Method.GET, "/service/trace/list", params, new BaseActivity.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The list is cleared only when the reply arrives, so the old rows stay
                    // visible while a refresh is running. A load-more keeps them and appends after
                    // them.
                    if (isRefresh) {
                        list.clear();
                    }
                    JSONArray jsons = jsonObject.optJSONArray("data");

                    for (int i = 0; i < jsons.length(); i++) {

                        JSONObject json = jsons.optJSONObject(i);

                        // Entries that are not JSON objects are skipped instead of failing the
                        // whole page.
                        if (json == null) {
                            continue;
                        }
                        Course course = new Course(json);
                        list.add(course);

                    }

                    mAdapter.notifyDataSetChanged();
                    // When no courses are loaded, the sorry image is shown.
                    if(list.size()==0){
                        view.findViewById(R.id.sorry_img).setVisibility(View.VISIBLE);}


                    // Only a load-more opened the footer, so only a load-more closes it. The
                    // failure path does the same, so the footer does not stay open after an error.
                    if (!isRefresh) {
                        listView.onLoadMoreComplete();
                    }

                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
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
     * Renders each Course from the outer list and picks one of two row layouts from the featured
     * flag.
     */
    private class ItemAdapter extends BaseAdapter {
        public ItemAdapter(List list) {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final Course course = list.get(position);
            // A flag of "0" gets the plain layout with score and price, and "1" gets the featured
            // layout with image and rating bar. Each call inflates a new row instead of filling
            // convertView.
            if (course.getIsFeatured().equals("0")) {
                view = inflater.inflate(R.layout.list_item_collect_no_boutique, parent, false);

                TextView className = (TextView) view.findViewById(R.id.school_coures_name);
                className.setText(course.getCourseName());

                TextView schoolName = (TextView) view.findViewById(R.id.school_name);
                schoolName.setText(course.getSchoolName());

                TextView category = (TextView) view.findViewById(R.id.category_name);
                category.setText(course.getSubcategoryName());

                TextView class_star = (TextView) view.findViewById(R.id.course_grade);
                // Concatenating with "" turns the score into a String, so the CharSequence
                // overload of setText is used.
                class_star.setText(course.getScore()+"");

                TextView course_distance = (TextView) view.findViewById(R.id.distance);
                // Without a location, the distance text keeps whatever the inflated layout holds.
                if(course.getLocation()!=null){course_distance.setText(course.getLocation().distanceString());}

                TextView course_price = (TextView) view.findViewById(R.id.course_price);
                course_price.setText((course.getMprices().displayString()));

            } else if (course.getIsFeatured().equals("1")) {
                view = inflater.inflate(R.layout.list_item_collect_boutique, parent, false);
                ImageView course_img = (ImageView) view.findViewById(R.id.course_icon);
                TextView dashboard_course_name = (TextView) view.findViewById(R.id.dashboard_course_name);
                TextView category_name = (TextView) view.findViewById(R.id.category_name);
                TextView school_name = (TextView) view.findViewById(R.id.school_name);
                TextView distance = (TextView) view.findViewById(R.id.distance);
                RatingBar course_rating = (RatingBar) view.findViewById(R.id.course_rating_bar);
                // The image is loaded only when the first album entry is longer than one
                // character. Otherwise the layout's own image stays in place.
                if (course.getAlbum().get(0).length() > 1) {
                    Picasso.with(context).load(course.getAlbum().get(0)).placeholder(R.mipmap.placeholder_campaign).into(course_img);
                }
                String course_name = course.getCourseName();
                // Long names are cut to seven characters plus "...". For example, a 12-character
                // name is shown as its first 7 characters followed by "...", 10 characters in all.
                // A name of 10 characters or fewer is shown in full.
                if (course_name.length() > 10) {
                    course_name = course_name.substring(0, 7) + "...";
                }
                dashboard_course_name.setText(course_name);
                category_name.setText(course.getSubcategoryName());
                school_name.setText(course.getSchoolName());
                if(course.getLocation()!=null){distance.setText(course.getLocation().distanceString());}
                // The cast drops any fractional part before the value becomes the rating bar's
                // progress.
                course_rating.setProgress((int) course.getStarLevel());
            }


            return view;
        }

    }



}
