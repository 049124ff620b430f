/*
 * Shows a paged list of visited schools and lets the user open one or delete one, always sending
 * the fixed type "1". onCreateView builds the LoadMoreListView, its adapter and its listeners.
 * onActivityCreated binds the activity's shared school remove button and loads the first page.
 * requestData fetches pages from /service/trace/list into the list field, and ItemAdapter renders
 * that field through ViewHolders cached in row tags. A long press stores the school id and shows
 * the remove dialog; confirming sends a DELETE and, on success, reloads from offset 0.
 */
package com.dalberen.study;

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
import com.dalberen.study.model.School;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFootprintSchoolFragment extends Fragment {
    LoadMoreListView listViewschool;
    List<School> list = new ArrayList<School>();
    /**
     * Sent as type on both the list request and the delete request, and never changes.
     */
    final String school_mode = "1";
    View view;
    BaseActivity baseActivity;
    /**
     * Id of the school that was long-pressed most recently. The remove button's DELETE uses
     * whatever value was stored last.
     */
    private int removeId;
    public ItemAdapter itemAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(
                R.layout.fragment_school_course, container, false);

        view = fragmentLayout;
        listViewschool = (LoadMoreListView) fragmentLayout
                .findViewById(R.id.notification_list);
        listViewschool.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter renders. Integer.parseInt throws
                // NumberFormatException if the id is not a decimal integer string.
                removeId = Integer.parseInt(list.get(position).getId());
                MyFootprintActivity.dialog_remove_item_school.setVisibility(View.VISIBLE);
                return true;
            }
        });
        // Created before setAdapter and the first request, both of which use it. It reads the outer
        // list field directly.
        itemAdapter = new ItemAdapter(inflater,list);
        listViewschool.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        listViewschool.setAdapter(itemAdapter);
        listViewschool.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Row n maps to list element n, and the School goes to the detail screen as the
                // "school" extra.
                School school = list.get(position);

                Intent intent = new Intent(getActivity(),
                        SchoolDetailActivity.class);
                intent.putExtra("school", school);

                getActivity().startActivity(intent);


            }
        });
        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is assigned before requestData runs, because requestData reads mPageSize from it
        // and sends the request through it.
        baseActivity = (BaseActivity) getActivity();
        // The school remove button and its dialog are static views on MyFootprintActivity, so the
        // listener is attached only once the activity exists.
        MyFootprintActivity.remove_item_btn_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFootprintActivity.dialog_remove_item_school.setVisibility(View.GONE);
                try {
                    JSONObject params = new JSONObject();
                    params.put("type",school_mode);
                    baseActivity.request(Request.Method.DELETE, "/service/trace/" + removeId, params, new BaseActivity.NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            jsonObject = jsonObject.optJSONObject("data");
                            Toast.makeText(getActivity(),"删除成功！",Toast.LENGTH_LONG).show();
                            // Reloading from offset 0 replaces the list, so the deleted school
                            // drops out once the list reply is handled.
                            requestData(true);
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMessage) {
                            Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
                        }
                    });
                    itemAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        requestData(true);

    }



    /**
     * Loads one page of schools. A refresh starts at 0, and a load-more starts at the current list
     * size. For example, with 15 schools loaded, the next request has start 15 and limit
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
            params.put("type", school_mode);
            params.put("limit", baseActivity.mPageSize);
            baseActivity.request(Request.Method.GET, "/service/trace/list", params, new BaseActivity.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The list is cleared only on reply, so a refresh keeps the old rows on screen
                    // until new data arrives, while a load-more appends.
                    if (isRefresh) {
                        list.clear();
                    }

                    JSONArray jsons = jsonObject.optJSONArray("data");

                    for (int i = 0; i < jsons.length(); i++) {

                        JSONObject json = jsons.optJSONObject(i);

                        // Entries that are not JSON objects are skipped, so one bad element does
                        // not drop the page.
                        if (json == null) {
                            continue;
                        }
                        School school = new School(json);
                        list.add(school);

                    }
                    // The adapter is notified before the empty check, and the sorry image is shown
                    // only when no schools are loaded.
                    itemAdapter.notifyDataSetChanged();
                    if(list.size()==0){
                        view.findViewById(R.id.sorry_img).setVisibility(View.VISIBLE);}


                    // Only a load-more opened the footer, so only a load-more closes it, on both
                    // success and failure.
                    if (!isRefresh) {
                        listViewschool.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    if (!isRefresh) {
                        listViewschool.onLoadMoreComplete();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reuses rows through a ViewHolder kept in each view's tag, so findViewById runs only when a
     * row is first inflated.
     */
    private class ItemAdapter extends BaseAdapter {
        LayoutInflater inflater;


        public ItemAdapter(LayoutInflater inflater, List list) {
            this.inflater = inflater;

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
            School mSchool = list.get(position);
            View view = convertView;
            ViewHolder mHolder;
            // A null convertView means no row is available for recycling. The new row is inflated
            // and its child views are cached once.
            if (view == null) {


                mHolder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_result_school, parent,
                        false);
                mHolder.school_logo = (ImageView) view
                        .findViewById(R.id.school_logo);
                mHolder.isAttestation = (ImageView) view
                        .findViewById(R.id.school_isAuthentication);
                mHolder.school_name = (TextView) view
                        .findViewById(R.id.school_name);
                mHolder.school_businessArea = (TextView) view
                        .findViewById(R.id.school_businessArea);
                mHolder.distance = (TextView) view
                        .findViewById(R.id.school_distance);
                mHolder.school_rating = (RatingBar) view
                        .findViewById(R.id.school_rating);

                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            // A school with a non-empty logo URL has its logo loaded. Otherwise, any pending
            // Picasso load on this recycled ImageView is cancelled first, so it cannot replace the
            // placeholder later.
            if (mSchool.getLogoUrl() != null && mSchool.getLogoUrl().length() > 0) {
                Picasso.with(getActivity()).load(mSchool.getLogoUrl())
                        .placeholder(R.mipmap.placeholder_campaign).into(mHolder.school_logo);

            } else {
                Picasso.with(getActivity()).cancelRequest(mHolder.school_logo);
                mHolder.school_logo.setImageResource(R.mipmap.placeholder_campaign);
            }
            // Any attestation value other than "0" shows the badge. Both branches set visibility,
            // so a recycled row never keeps the previous school's state.
            if (mSchool.getIsAttestation().equals("0")) {
                mHolder.isAttestation.setVisibility(View.GONE);
            } else {
                mHolder.isAttestation.setVisibility(View.VISIBLE);
            }
            mHolder.school_name.setText(mSchool.getName());
            mHolder.school_businessArea.setText(mSchool.getAddress());

            mHolder.distance.setText(mSchool.getLocation().distanceString());

            // The school's rating is set directly as the rating bar's progress.
            mHolder.school_rating.setProgress(mSchool.getRating());
            return view;
        }
    }

    /**
     * Caches one row's child views. Each inflated row holds its own instance in its tag.
     */
    private static class ViewHolder {
        ImageView school_logo;
        ImageView isAttestation;
        TextView distance;
        TextView school_name;
        TextView school_businessArea;
        RatingBar school_rating;
    }

}
