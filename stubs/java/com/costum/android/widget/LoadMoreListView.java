// Stand-in for the pull-to-refresh ListView library's LoadMoreListView: a ListView with a load-more
// footer that shows progress and calls onLoadMore once when the last row comes into view.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mOnScrollListener;
    private View mFooterContent;
    private boolean mLoadingMore;
    private boolean mLastRowShown;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout footer = new LinearLayout(context);
        mFooterContent = PullToRefreshListView.progressRow(context, "正在加载...");
        footer.addView(mFooterContent);
        addFooterView(footer, null, false);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // The last data row sits just above the footer. A list that shows all of its rows
                // at once does not load more.
                boolean lastRowShown = visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 1
                        && (firstVisibleItem > 0 || visibleItemCount < totalItemCount);
                if (lastRowShown && !mLastRowShown) {
                    loadMore();
                }
                mLastRowShown = lastRowShown;
            }
        });
    }

    /**
     * Keeps the caller's listener; the list's own listener passes every call on to it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    private void loadMore() {
        if (mLoadingMore || mOnLoadMoreListener == null) {
            return;
        }
        mLoadingMore = true;
        mFooterContent.setVisibility(View.VISIBLE);
        mOnLoadMoreListener.onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        mLoadingMore = false;
        mFooterContent.setVisibility(View.GONE);
    }
}
