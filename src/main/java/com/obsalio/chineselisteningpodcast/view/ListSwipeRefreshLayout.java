/*
 * SwipeRefreshLayout that asks the given RecyclerView, rather than its own direct child, whether
 * the content can scroll up.
 */
package com.obsalio.chineselisteningpodcast.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Starts the pull only when the given list is scrolled to its top.
 */
public class ListSwipeRefreshLayout extends SwipeRefreshLayout {
    private RecyclerView recyclerView;

    public ListSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ListSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (recyclerView != null) {
            // True while the list is not at its top, which stops the refresh gesture from
            // starting; without a list, the default check applies.
            return recyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
