// Stand-in for the pull-to-refresh ListView library's PullAndLoadListView: adds a load-more footer
// that shows progress and calls onLoadMore once when the last row comes into view.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PullAndLoadListView extends PullToRefreshListView {

    public interface OnLoadMoreListener extends LoadMoreListView.OnLoadMoreListener {
    }

    private LoadMoreFooter mFooter;

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mFooter = new LoadMoreFooter(this);
        setOnScrollListener(mFooter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mFooter.listener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        mFooter.complete();
    }
}
