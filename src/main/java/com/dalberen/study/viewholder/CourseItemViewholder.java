/*
 * Fills one course list item: name, score, education type and price. A featured course also gets
 * the school logo, its description and an "original price" prefix on the price.
 */
package com.dalberen.study.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.study.R;
import com.dalberen.study.model.Course;
import com.squareup.picasso.Picasso;

public class CourseItemViewholder {
  public static void setupWithData(final View view, final Course course, final Context context){

      TextView school_coures_price = (TextView) view.findViewById(R.id.school_coures_price);

      // 判断是否是升学精品
      if("1".equals(course.getIsFeatured())){
          ImageView avatar_bg = (ImageView) view.findViewById(R.id.avatar_bg);
          Picasso.with(context).load(course.getSchoolLogo()).placeholder(R.mipmap.placeholder).into(avatar_bg);
          school_coures_price.setText("原价："+course.getMprices().displayString());
          TextView school_coures_description = (TextView) view.findViewById(R.id.school_coures_description);
          school_coures_description.setText(course.getDescription());
      }else{
          school_coures_price.setText(course.getMprices().displayString());
      }

      TextView school_coures_name = (TextView)view.findViewById(R.id.school_coures_name);
      school_coures_name.setText(course.getCourseName());

      TextView school_coures_score = (TextView)view.findViewById(R.id.school_coures_score);
      // The score is joined to the unit "分", so 4.5 is shown as "4.5分".
      school_coures_score.setText(course.getScore()+"分");

      TextView school_coures_educationType = (TextView)view.findViewById(R.id.school_coures_educationType);
      school_coures_educationType.setText(course.getEducationType());
  }
}
