/*
 * A TextView that paints a filled white circle at its center, with a radius of one third of its
 * height, and then draws its text on top.
 */
package com.dalberen.study.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OTextView extends TextView {

    /**
     * A single static Paint is shared by every instance and is reconfigured on each draw.
     */
    private static Paint mPaint = new Paint();

    private int type = 0;

    public OTextView(Context context) {
        super(context);
    }

    public OTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(android.R.color.white));
        // Drawn before super.onDraw so the text lies over the circle. For example, a view 90 px
        // tall gets a circle of radius 30.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 3, mPaint);
        super.onDraw(canvas);
    }

}
