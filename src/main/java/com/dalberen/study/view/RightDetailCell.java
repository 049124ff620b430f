/*
 * A settings-style row with a title on the left and, on the right, either detail text or a custom
 * image, chosen from XML attributes when it is inflated. Its setters and image getter let code
 * change the row afterwards.
 */
package com.dalberen.study.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.study.R;

public class RightDetailCell extends FrameLayout {

    // 右侧图片
    private ImageView rightImageView;
    // 详情文字
    private TextView detailTextView;
    // 左侧标题文字
    private TextView titleTextView;

    /**
     * Only the attribute-set constructor exists, so the cell must be created from a layout.
     */
    public RightDetailCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 渲染布局
        LayoutInflater.from(context).inflate(R.layout.custom_right_detail_cell, this);

        titleTextView = (TextView) findViewById(R.id.title_tv);
        detailTextView = (TextView) findViewById(R.id.detail_tv);
        rightImageView = (ImageView) findViewById(R.id.right_image);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RightDetailCell, 0, 0);
        // Indices 0, 1 and 2 follow the attribute order of the RightDetailCell styleable: title,
        // detail, image.
        String title = a.getString(0);
        String detail = a.getString(1);
        Drawable rightImg = a.getDrawable(2);
        titleTextView.setText(title);
        detailTextView.setText(detail);
        rightImageView.setImageDrawable(rightImg);


        // 如果使用自定义右侧图标，则不显示detailTextView
        if (a.hasValue(2)) {
            detailTextView.setVisibility(INVISIBLE);
            rightImageView.setVisibility(VISIBLE);
        } else {
            detailTextView.setVisibility(VISIBLE);
            rightImageView.setVisibility(INVISIBLE);
        }

        // The TypedArray must be recycled after its last read; no value is read from it past this
        // point.
        a.recycle();

    }

    public void setDetailText(String text) {
        detailTextView.setText(text);
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }
}
