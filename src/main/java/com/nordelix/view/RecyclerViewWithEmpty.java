/*
 * Switches between a list and its empty view by the adapter's item count. An explicit hide flag
 * overrides both. Every entry point (setting the adapter, setting the empty view, hiding,
 * revealing and the observed data changes) ends in one recompute of both visibilities. That keeps
 * them in step whichever is called first.
 */
package com.nordelix.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows an empty view instead of itself while its adapter has no items.
 * explicitHide hides both until explicitReveal.
 */
public class RecyclerViewWithEmpty extends RecyclerView {

    private View mEmptyView;
    /**
     * While true, both the list and the empty view are hidden, whatever the item count.
     */
    private boolean mExplicitlyHidden;

    /**
     * Recomputes visibility on full changes, inserts and removals, which are the events that
     * change getItemCount.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateVisibility();
        }
    };

    public RecyclerViewWithEmpty(Context context) {
        super(context);
    }

    public RecyclerViewWithEmpty(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewWithEmpty(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is taken off the old adapter before the swap, so the old adapter's later
        // changes can't flip this view's visibility.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // Also runs for a null adapter, which counts as empty.
        updateVisibility();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateVisibility();
    }

    public void explicitHide() {
        mExplicitlyHidden = true;
        updateVisibility();
    }

    public void explicitReveal() {
        mExplicitlyHidden = false;
        updateVisibility();
    }

    private void updateVisibility() {
        // For example, with an adapter of 0 items and no explicit hide, the list becomes INVISIBLE
        // and the empty view VISIBLE. The list keeps its layout space while the empty view that is
        // not shown is GONE.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        setVisibility(!mExplicitlyHidden && !empty ? VISIBLE : INVISIBLE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(!mExplicitlyHidden && empty ? VISIBLE : GONE);
        }
    }
}
