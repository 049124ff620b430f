/*
 * Binds one comment item to its views: avatar, nickname, star rating, optional score, text, date,
 * the commented course and up to four photo thumbnails. Tapping the course cell opens the course
 * detail screen. Tapping a thumbnail opens the photo gallery at that photo's index with the full
 * URL list. Several views are looked up and null-checked so that the same method can fill layouts
 * that omit them.
 */
package com.dalberen.study.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalberen.study.CourseDetailActivity;
import com.dalberen.study.PhotoGalleryActivity;
import com.dalberen.study.R;
import com.dalberen.study.model.Comment;
import com.dalberen.study.view.RightDetailCell;
import com.squareup.picasso.Picasso;

public class CommentViewholder {

    /**
     * showCourseName only affects the optional course_tv line; course_cell is filled whenever it
     * exists and a course is attached.
     */
    public static void setUpWithData(View view, final Comment comment, final Context context, boolean showCourseName) {

        // 初始化控件

        ImageView avatar_iv = (ImageView) view.findViewById(R.id.avatar_iv);
        TextView nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
        RatingBar featured_course_rating_bar = (RatingBar) view.findViewById(R.id.featured_course_rating_bar);
        TextView score_tv = (TextView) view.findViewById(R.id.score_tv);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        TextView date_tv = (TextView) view.findViewById(R.id.date_tv);
        RightDetailCell course_cell = (RightDetailCell) view.findViewById(R.id.course_cell);
        View image_container = view.findViewById(R.id.image_container);

        // 赋值
        if (comment.getUser().getAvatarUrl().length() > 1) {
            Picasso.with(context).load(comment.getUser().getAvatarUrl()).placeholder(R.mipmap.placeholder).into(avatar_iv);
        }

        // The image is loaded only for a non-empty URL; otherwise avatar_iv keeps whatever image
        // it already had. The placeholder shows while Picasso loads.
        if (comment.getUser() != null) {
            if (comment.getUser().getAvatarUrl().length() > 0) {
                Picasso.with(context).load(comment.getUser().getAvatarUrl()).placeholder(R.mipmap.placeholder).into(avatar_iv);
            }
        }
        nickname_tv.setText(comment.getUser().getNickname());
        featured_course_rating_bar.setRating(comment.getStarRating());
        if (score_tv != null) {
            // Shows one decimal place, so a score of 3.75 is shown as "3.8"; the decimal separator
            // follows the default locale.
            score_tv.setText(String.format("%.1f", comment.getScore()));
        }
        content_tv.setText(comment.getComment());
        date_tv.setText(comment.getPublishTimeDisplay());

        // 评论的课程.
        if (course_cell != null) {
            if (comment.getCourse() != null) {
                course_cell.setTitleText(comment.getCourse().getCourseName());

                // 绑定点击事件
                course_cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CourseDetailActivity.class);
                        intent.putExtra("course", comment.getCourse());
                        context.startActivity(intent);
                    }
                });
            }
        }

        TextView course_tv = (TextView) view.findViewById(R.id.course_tv);

        // When the comment has no course, course_tv is left as it was, including any visibility
        // set by an earlier binding.
        if ((course_tv != null) && (comment.getCourse() != null)) {
            if (showCourseName) {
                course_tv.setVisibility(View.VISIBLE);
                course_tv.setText("评论课程：" + comment.getCourse().getCourseName());
            } else {
                course_tv.setVisibility(View.GONE);
            }

        }

        // 没有图片时隐藏图片 container, 否则按图片数量显示.

        if (comment.getPhotosURL().size() == 0) {
            image_container.setVisibility(View.GONE);
        } else {
            image_container.setVisibility(View.VISIBLE);

            // 遍历..
            ImageView image_0 = (ImageView) view.findViewById(R.id.image_0);
            ImageView image_1 = (ImageView) view.findViewById(R.id.image_1);
            ImageView image_2 = (ImageView) view.findViewById(R.id.image_2);
            ImageView image_3 = (ImageView) view.findViewById(R.id.image_3);

            final ImageView[] images = new ImageView[]{image_0, image_1, image_2, image_3};

            for (int i = 0; i < 4; ++i) {

                if (i < comment.getPhotosURL().size()) {
                    images[i].setVisibility(View.VISIBLE);
                    Picasso.with(context).load(comment.getPhotosURL().get(i)).placeholder(R.mipmap.placeholder).into(images[i]);
                } else {
                    images[i].setVisibility(View.INVISIBLE);
                }

                // The index is copied into a final local so the click listener can use it as the
                // gallery's starting page.
                final int currentIndex = i;

                images[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoGalleryActivity.class);
                        intent.putExtra("page", currentIndex);
                        intent.putStringArrayListExtra("imageUrls", comment.getPhotosURL());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
