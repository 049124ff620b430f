// Part of the stand-in for the pull-to-refresh ListView library: the load-more footer that
// LoadMoreListView and PullAndLoadListView share. It shows progress and asks for more once when the
// last row comes into view, until the list's onLoadMoreComplete.
package com.costum.android.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

class LoadMoreFooter implements AbsListView.OnScrollListener {

    /** The caller's own scroll listener, which gets every call. */
    AbsListView.OnScrollListener passOn;
    /** The list's load-more listener. */
    LoadMoreListView.OnLoadMoreListener listener;
    private final View mContent;
    private boolean mLoadingMore;
    private boolean mLastRowShown;

    LoadMoreFooter(ListView list) {
        LinearLayout footer = new LinearLayout(list.getContext());
        mContent = PullToRefreshListView.progressRow(list.getContext(), "正在加载...");
        footer.addView(mContent);
        list.addFooterView(footer, null, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (passOn != null) {
            passOn.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (passOn != null) {
            passOn.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The last data row sits just above the footer. A list that shows all of its rows at once
        // does not load more.
        boolean lastRowShown = visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - 1
                && (firstVisibleItem > 0 || visibleItemCount < totalItemCount);
        if (lastRowShown && !mLastRowShown && !mLoadingMore) {
            mLoadingMore = true;
            mContent.setVisibility(View.VISIBLE);
            if (listener == null) {
                complete();
            } else {
                listener.onLoadMore();
            }
        }
        mLastRowShown = lastRowShown;
    }

    void complete() {
        mLoadingMore = false;
        mContent.setVisibility(View.GONE);
    }
}
