/*
 * Turns the "imageUrls" extra into a swipeable pager. The PagerAdapter builds one ImageView per
 * page, loads it with Picasso, and removes the view from the container when the pager drops that
 * page. Once the adapter is set, the pager jumps to the "page" extra, which defaults to 0.
 */
package com.dalberen.study;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Swipeable photos of the extra "imageUrls", starting at the extra "page".
 */
public class PhotoGalleryActivity extends BaseActivity {

    /**
     * Read once in onCreate and then used by the adapter for the page count and each page's URL.
     * It must be non-null, because getCount calls size() on it.
     */
    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageUrls = getIntent().getStringArrayListExtra("imageUrls");

        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so a view matches its key by
                // identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh ImageView is built on every call; nothing is recycled, and destroyItem
                // discards the view.
                ImageView imageView = new ImageView(PhotoGalleryActivity.this);
                Picasso.with(PhotoGalleryActivity.this).load(imageUrls.get(position)).placeholder(R.mipmap.placeholder).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This must follow setAdapter, because ViewPager clamps the index to the adapter's count.
        // For example, page 9 with 3 URLs shows the third photo.
        pager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }

    @Override
    protected String activityName() {
        return "查看图片";
    }
}
