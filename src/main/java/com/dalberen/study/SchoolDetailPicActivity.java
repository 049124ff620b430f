/*
 * Shows a school's album as a grid. The "school" parcelable supplies a list of image URLs, and a
 * BaseAdapter turns each one into a fixed-height, centre-cropped ImageView loaded by Picasso. The
 * adapter reuses cells the GridView hands back, so a reused cell only needs its image reloaded.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalberen.study.model.School;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The photos of the extra "school" in a grid.
 */
public class SchoolDetailPicActivity extends BaseActivity {

    /**
     * Set once from the School in onCreate; the adapter reads it for the count, the items and the
     * URLs.
     */
    private List<String> album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail_pic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        School school = getIntent().getParcelableExtra("school");
        album = school.getAlbum();

        // Converts 120 dp to pixels: density 2.0 gives 240 px, and density 1.5 gives 180 px.
        final int height = (int) (120 * getResources().getDisplayMetrics().density);
        GridView gridView = (GridView) findViewById(R.id.school_pic_grid);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return album.size();
            }

            @Override
            public Object getItem(int position) {
                return album.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the item id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is a recycled cell that this adapter created, so it is always an
                // ImageView. A null value means a new cell must be built.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(SchoolDetailPicActivity.this);
                    // GridView expects AbsListView.LayoutParams for its children; the width fills
                    // the column, and the height is the dp value computed above.
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // This runs for recycled cells too, so the cell shows the placeholder until the
                // image for the new position arrives.
                Picasso.with(SchoolDetailPicActivity.this).load(album.get(position)).placeholder(R.mipmap.placeholder).into(imageView);
                return imageView;
            }
        });
    }

    @Override
    protected String activityName() {
        return "学校图片";
    }
}
