// Stand-in for the pull-to-refresh ListView library's LoadMoreListView: a ListView with a load-more
// footer that shows progress and calls onLoadMore once when the last row comes into view.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreFooter mFooter;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mFooter = new LoadMoreFooter(this);
        super.setOnScrollListener(mFooter);
    }

    /**
     * Keeps the caller's listener; the list's own listener passes every call on to it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mFooter.passOn = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mFooter.listener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        mFooter.complete();
    }
}
