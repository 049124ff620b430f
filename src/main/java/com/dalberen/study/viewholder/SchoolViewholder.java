/*
 * Binds one school item (name, address, distance text and a badge picked by tag) and makes its
 * info area open the school detail screen. A separate helper shows or hides a footer that offers
 * to list every campus, with their count.
 */
package com.dalberen.study.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberen.study.R;
import com.dalberen.study.SchoolDetailActivity;
import com.dalberen.study.model.School;

public class SchoolViewholder {
    public static void setUpWithData(View view, final School school, final Context context, int tag) {

        TextView school_name = (TextView)view.findViewById(R.id.school_name);
        school_name.setText(school.getName());

        TextView school_address = (TextView)view.findViewById(R.id.school_address);
        school_address.setText(school.getAddress());

        TextView school_distance = (TextView)view.findViewById(R.id.school_distance);
        school_distance.setText(school.getLocation().distanceString());

        ImageView tag_closest = (ImageView)view.findViewById(R.id.tag_closest);
        // Made visible before the switch so that a recycled view whose badge was hidden earlier
        // shows it again for tags 0 and 1.
        tag_closest.setVisibility(View.VISIBLE);
        // 0 shows the "closest" badge and 1 the "current" badge; any other value hides the badge
        // but keeps its space.
        switch (tag){
            case 0:
                tag_closest.setImageResource(R.mipmap.tag_closest);
                break;
            case 1:
                tag_closest.setImageResource(R.mipmap.tag_current);
                break;
            default:
                tag_closest.setVisibility(View.INVISIBLE);
                break;
        }

        view.findViewById(R.id.school_info_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SchoolDetailActivity.class);
                // The School object goes into the Intent as an extra, so SchoolDetailActivity
                // reads it under the key "school".
                intent.putExtra("school", school);
                context.startActivity(intent);
            }
        });

    }

    /**
     * When has is true, the footer shows a text with the count ("查看全部" + N + "家开课校区"), for example
     * 5 gives "查看全部5家开课校区". Otherwise it is set GONE, so it takes no space.
     */
    public static void hasExpandBanner(View view, int schoolListSize, boolean has){

        LinearLayout detail_info_ll = (LinearLayout)view.findViewById(R.id.detail_info_ll);

        if(has){
            detail_info_ll.setVisibility(View.VISIBLE);
            TextView detail_info_text = (TextView)view.findViewById(R.id.detail_info_text);
            detail_info_text.setText("查看全部"+schoolListSize+"家开课校区");
        }else {
            detail_info_ll.setVisibility(View.GONE);
        }
    }
}
