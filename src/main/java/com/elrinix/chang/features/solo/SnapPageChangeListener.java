package com.elrinix.chang.features.solo;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Turns the scrolling of a paged RecyclerView into page callbacks: the page in view while scrolling, the page
 * settled on whenever the scroll comes to rest, and the move from one page to another.
 */
public abstract class SnapPageChangeListener extends RecyclerView.OnScrollListener {

    private final PagerSnapHelper mSnapHelper;
    private int mCurrentPosition;

    public SnapPageChangeListener(PagerSnapHelper snapHelper) {
        mSnapHelper = snapHelper;
    }

    /** While scrolling: the page in view and the number of pages. */
    public void onPageScrolled(int curPagePosition, int viewCount) {
    }

    /** The scroll came to rest on this page (it may be the page it started from). */
    public void onPageSelected(int currentPagePosition, View itemView) {
    }

    /** The page in view changed from one position to another. */
    public void onPageChanged(int fromPosition, int toPosition) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = mSnapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            onPageScrolled(layoutManager.getPosition(snapView), layoutManager.getItemCount());
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View snapView = mSnapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = layoutManager.getPosition(snapView);
        if (position != mCurrentPosition) {
            int from = mCurrentPosition;
            mCurrentPosition = position;
            onPageChanged(from, position);
        }
        onPageSelected(position, snapView);
    }
}
