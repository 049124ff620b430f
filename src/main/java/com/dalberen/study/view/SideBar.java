package com.dalberen.study.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Index bar beside a list. It draws its keywords top to bottom in equal rows. Touching a row
 * scrolls the list to the position the list's SectionIndexer gives for the keyword's first
 * character, e.g. '热' for "热门".
 */
public class SideBar extends View {

    private List<String> keywordList = new ArrayList<String>();
    private ListView listView;
    private Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The list is kept, not copied; callers call invalidate() after changing it.
     */
    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keywordList == null || keywordList.size() == 0) {
            return;
        }
        float rowHeight = (float) getHeight() / keywordList.size();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Baseline that centres the text vertically in its row.
        float offset = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < keywordList.size(); i++) {
            String keyword = keywordList.get(i);
            float x = (getWidth() - paint.measureText(keyword)) / 2;
            float y = rowHeight * i + rowHeight / 2 + offset;
            canvas.drawText(keyword, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (keywordList == null || keywordList.size() == 0 || listView == null) {
                return true;
            }
            int index = (int) (event.getY() / getHeight() * keywordList.size());
            if (index < 0) {
                index = 0;
            }
            if (index >= keywordList.size()) {
                index = keywordList.size() - 1;
            }
            String keyword = keywordList.get(index);
            if (keyword.length() == 0) {
                return true;
            }

            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof SectionIndexer) {
                listView.setSelection(((SectionIndexer) adapter).getPositionForSection(keyword.charAt(0)));
            }
        }
        return true;
    }
}
