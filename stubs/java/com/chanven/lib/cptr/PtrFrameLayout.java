// Stand-in for cptr's PtrFrameLayout: a frame around a list that starts refreshes (automatic or pulled)
// and load-more requests through its handler and listener; it draws no header or footer.
package com.chanven.lib.cptr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
    private PtrHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnable;
    private boolean refreshing;
    private boolean loadingMore;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    /**
     * Starts a refresh without a pull: the handler's onRefreshBegin runs on the main thread.
     */
    public void autoRefresh(boolean atOnce) {
        refreshing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ptrHandler != null) {
                    ptrHandler.onRefreshBegin(PtrFrameLayout.this);
                }
            }
        });
    }

    /**
     * What a user's pull does: refreshes when the handler allows it for the content (the first child).
     */
    public void pullToRefresh() {
        if (ptrHandler != null && ptrHandler.checkCanDoRefresh(this, getChildAt(0), null)) {
            refreshing = true;
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    /**
     * What reaching the end of the list does: asks the listener for more while load-more is enabled and no earlier
     * load-more is still running (its footer shows "loading" until loadMoreComplete).
     */
    public void loadMore() {
        if (loadMoreEnable && !loadingMore && onLoadMoreListener != null) {
            loadingMore = true;
            onLoadMoreListener.loadMore();
        }
    }

    /**
     * Ends a load-more; without more data, load-more stays off until enabled again.
     */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        if (!hasMore) {
            loadMoreEnable = false;
        }
    }
}
