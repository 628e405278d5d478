/*
 * Wraps the caller's adapter in one that adds a footer row at the end, and watches scrolling for
 * that footer to become the last visible row. When it does, mLoading is set and onLoadMore is
 * called. Further scrolls do nothing until completeLoadMore clears the flag and updates the footer
 * text. The footer view is created once and reused as the single footer row.
 */
package com.elrinix.chang.base.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.chang.base.R;

/**
 * A list with a footer line under its items: when the footer comes into view the list asks its listener for
 * more, once, until completeLoadMore(text) ends the load and puts the text in the footer.
 */
public class AutoLoadMoreRecycleView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final TextView mFootView;
    private LoadMoreListener mLoadMoreListener;
    private boolean mLoading;

    public AutoLoadMoreRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so layout params are set by hand to fill the width.
        mFootView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_load_more_foot, null);
        mFootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = getAdapter() != null ? getAdapter().getItemCount() : 0;
                // count > 1 means at least one real item besides the footer, so an empty list
                // never asks for more. Only a LinearLayoutManager or a subclass is checked.
                // Example: 20 items give count 21, so loading starts when position 20 is the last
                // visible.
                if (!mLoading && mLoadMoreListener != null && count > 1 && getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == count - 1) {
                    mLoading = true;
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void completeLoadMore(String text) {
        mLoading = false;
        mFootView.setText(text);
    }

    public void setFootViewTxtColor(int color) {
        mFootView.setTextColor(color);
    }

    /** Shows the adapter's items followed by the footer. */
    @Override
    public void setAdapter(final Adapter adapter) {
        // The inner adapter's notifyDataSetChanged refreshes the wrapper, which getAdapter()
        // returns, as a whole.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                getAdapter().notifyDataSetChanged();
            }
        });
        super.setAdapter(new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // The footer uses that id value as its view type, so the inner adapter's own types
                // must differ from it.
                return position < adapter.getItemCount() ? adapter.getItemViewType(position) : R.id.load_more_foot_tv;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == R.id.load_more_foot_tv ? new ViewHolder(mFootView) {
                } : adapter.onCreateViewHolder(parent, viewType);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onBindViewHolder(ViewHolder holder, int position) {
                // The footer is not bound here; its text changes only through completeLoadMore.
                if (position < adapter.getItemCount()) {
                    adapter.onBindViewHolder(holder, position);
                }
            }

            @Override
            public int getItemCount() {
                // One more than the inner count, for the footer.
                return adapter.getItemCount() + 1;
            }
        });
    }
}
