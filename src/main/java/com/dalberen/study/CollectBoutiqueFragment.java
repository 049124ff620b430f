/*
 * Shows the user's collected courses in a paging list, opens a course's detail screen on tap, and
 * removes a collection entry after a long press and a confirm. requestData sends start, type and
 * limit to the collection list service. On success it clears the list (on refresh) or extends it,
 * and ItemAdapter reads that same list directly. A long press stores remove_id and shows the
 * remove dialog held on MyFavActivity; the remove button then sends a DELETE and refreshes on
 * success. The type sent with list requests comes from mode, which this class only restores from
 * saved state.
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

public class CollectBoutiqueFragment extends Fragment {

    /**
     * Backs both paging and ItemAdapter. The adapter holds this same list object, so the clear and
     * add calls in requestData show up once notifyDataSetChanged runs.
     */
    public List<Course> list = new ArrayList<Course>();

    public Context context;
    public LayoutInflater inflater;
    public LoadMoreListView listView;
    /**
     * Built during field initialisation around list. Its rows are inflated through the inflater
     * field, which is only assigned in onCreateView; the list view calls getView only after
     * setAdapter there.
     */
    public ItemAdapter mAdapter = new ItemAdapter(list);
    BaseActivity baseActivity;
    String  mode;
    /**
     * Id of the entry chosen by the last long press. It stays 0 until one happens, so the remove
     * button depends on a prior long press.
     */
    int remove_id;
    View  view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        view = inflater.inflate(R.layout.fragment_school_course, container, false);

        listView = (LoadMoreListView) view.findViewById(R.id.notification_list);

        // A long press only marks an item for removal: it shows the shared dialog and keeps the
        // id. Returning true consumes the press, so the item click listener does not also open the
        // details.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                MyFavActivity.dialog_remove_item.setVisibility(View.VISIBLE);

                // getId yields a string here, and it must parse as an integer or parseInt throws
                // NumberFormatException.
                remove_id = Integer.parseInt(list.get(position).getId());
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                // The Course goes into the intent as an extra, which requires it to be Parcelable
                // or Serializable for this putExtra call to compile.
                intent.putExtra("course", list.get(position));
                startActivity(intent);
            }
        });

        // Reaching the end of the list asks for the next page, which starts after the items
        // already held.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                requestData(false);
            }
        });

        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system re-creates gets its mode back from its saved state.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
        }
        baseActivity = (BaseActivity) getActivity();


        // This button is a static view on MyFavActivity, and setOnClickListener replaces any
        // listener set on it before. remove_id is read at click time, not when the listener is
        // set.
        MyFavActivity.remove_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyFavActivity.dialog_remove_item.setVisibility(View.GONE);

                try {
                    JSONObject json = new JSONObject();
                    // Deletion sends type 2 whatever mode holds.
                    json.put("type", 2);

                    // The entry id goes into the path; for example, remove_id 15 gives
                    // /service/collection/15.
                    baseActivity.request(Request.Method.DELETE, "/service/collection/" + remove_id, json, new BaseActivity.NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Toast.makeText(getActivity(),"删除成功！",Toast.LENGTH_LONG).show();

                            // The list is reloaded from the server rather than edited locally, so
                            // both the rows and the empty-state image match the server after the
                            // delete.
                            requestData(true);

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

        // Initial load. onResume runs after this and issues another refresh.
        requestData(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onActivityCreated so that mode survives re-creation.
        outState.putString("mode", mode);
    }

    /**
     * isRefresh true reloads from the first item and replaces the list; false appends the next
     * page.
     */
    public void requestData(boolean isRefresh) {

        try {
            JSONObject json = new JSONObject();
            // Page offset: with 20 items held, a load-more sends start 20 with limit mPageSize.
            if (isRefresh)
                json.put("start", 0);
            else
                json.put("start", list.size());
            json.put("type", mode);
            json.put("limit", baseActivity.mPageSize);

            baseActivity.request(Request.Method.GET, "/service/collection/list", json, new BaseActivity.NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                            // Clearing happens in the callback rather than before the request, so
                            // the old rows stay visible until the response arrives.
                            if (isRefresh)
                                list.clear();
                            if (jsonObject != null) {

                                JSONArray array = jsonObject.optJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject obj = array.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped, because
                                    // optJSONObject returns null for them.
                                    if (obj != null) {
                                        Course course = new Course(obj);
                                        list.add(course);
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged();

                            // sorry_img is the empty-state image, visible only while the list
                            // holds nothing after this response.
                            if (list.size()==0)
                                view.findViewById(R.id.sorry_img).setVisibility(View.VISIBLE);
                            else
                                view.findViewById(R.id.sorry_img).setVisibility(View.GONE);

                            // Only a load-more put the list footer into its loading state, so only
                            // that path ends it; onFailure does the same.
                            if (!isRefresh) {
                                listView.onLoadMoreComplete();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            if (!isRefresh) {
                                listView.onLoadMoreComplete();
                            }
                        }
                    }

            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Reloads from the first item whenever the fragment resumes.
        requestData(true);
        super.onResume();

    }

    /**
     * Row adapter over the fragment's list; positions double as item ids.
     */
    public class ItemAdapter extends BaseAdapter {

        List<Course> list;

        public ItemAdapter(List list) {
            this.list = list;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when one is given, and inflates a new one only otherwise.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_collect_boutique, viewGroup, false);
            }

            ImageView course_icon=(ImageView) view.findViewById(R.id.course_icon);
            TextView dashboard_course_name = (TextView) view.findViewById(R.id.dashboard_course_name);
            TextView category_name = (TextView) view.findViewById(R.id.category_name);
            TextView school_name = (TextView) view.findViewById(R.id.school_name);
            TextView distance=(TextView) view.findViewById(R.id.distance);
            RatingBar rating_bar = (RatingBar) view.findViewById(R.id.course_rating_bar);

            Course course = list.get(position);

            // Needs an album with at least one entry. A first entry longer than one character is
            // loaded as the image; anything shorter gets the placeholder.
            if (course.getAlbum().get(0).length() > 1) {
                Picasso.with(getActivity()).load(course.getAlbum().get(0)).placeholder(R.mipmap.placeholder_campaign).into(course_icon);
            } else {
                // Cancelling matters for recycled rows: a load started for the row's previous
                // course could otherwise finish later and replace the placeholder.
                Picasso.with(getActivity()).cancelRequest(course_icon);
                course_icon.setImageResource(R.mipmap.placeholder_campaign);
            }

            String course_name = course.getCourseName();

            // Names over 10 characters are cut to 7 characters plus an ellipsis; for example, 12
            // characters display as 7 + "...", which is 10 in all. A name of exactly 10 stays
            // whole.
            if (course_name.length() > 10) {
                course_name = course_name.substring(0, 7) + "...";
            }
            dashboard_course_name.setText(course_name);
            category_name.setText(course.getSubcategoryName());

            String school_name_str = course.getSchoolName();
            // The school name follows the same 10-character rule as the course name.
            if (course.getSchoolName().length() > 10) {
                school_name_str = school_name_str.substring(0, 7) + "...";
            }
            school_name.setText(school_name_str);

            // Distance text is set only when the course has a location.
            if (course.getLocation()!=null)
                distance.setText(course.getLocation().distanceString());

            // Star level is truncated to an int, so 3.8 gives progress 3.
            rating_bar.setProgress((int) course.getStarLevel());

            return view;
        }
    }


}
