// Stand-in for the pull-to-refresh ListView library: a ListView with a pull header at position 0;
// a pull down at the top shows progress and calls onRefresh once, until onRefreshComplete().
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mOnRefreshListener;
    private View mHeaderContent;
    private boolean mRefreshing;
    // Y of the touch where the drag started at the top; NaN while no drag from the top is tracked.
    private float mPullStartY = Float.NaN;
    private float mPullDistance;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
        // The header row stays at position 0; it has no height until a refresh shows its content.
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = progressRow(context, "正在刷新...");
        header.addView(mHeaderContent);
        addHeaderView(header, null, false);
    }

    /**
     * A centred row with a small spinner and a text, hidden until shown.
     */
    static View progressRow(Context context, String text) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(pad, 0, 0, 0);
        row.addView(textView);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setVisibility(View.GONE);
        return row;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * Called by the pull gesture: shows the progress and calls onRefresh, unless a refresh runs.
     */
    void refresh() {
        if (mRefreshing || mOnRefreshListener == null) {
            return;
        }
        mRefreshing = true;
        mHeaderContent.setVisibility(View.VISIBLE);
        mOnRefreshListener.onRefresh();
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderContent.setVisibility(View.GONE);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = isAtTop() ? ev.getY() : Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!isAtTop()) {
                    mPullStartY = Float.NaN;
                } else if (Float.isNaN(mPullStartY)) {
                    // The list has just been scrolled back to the top: the pull starts here.
                    mPullStartY = ev.getY();
                } else if (ev.getY() - mPullStartY >= mPullDistance) {
                    mPullStartY = Float.NaN;
                    refresh();
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mPullStartY = Float.NaN;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = Float.NaN;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
