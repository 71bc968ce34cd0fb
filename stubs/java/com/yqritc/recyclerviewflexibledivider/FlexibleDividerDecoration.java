// Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider), which is not
// served: the part of a divider decoration that doesn't depend on its direction.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    /** Dividers are a hairline. */
    static final int DIVIDER_SIZE = 1;

    final Paint mPaint = new Paint();
    private final VisibilityProvider mVisibilityProvider;

    FlexibleDividerDecoration(int color, VisibilityProvider visibilityProvider) {
        mPaint.setColor(color);
        mVisibilityProvider = visibilityProvider;
    }

    /**
     * No divider for a view that is not (or no longer) bound to an adapter position, nor where the
     * visibility provider hides it.
     */
    boolean hasDivider(int position, RecyclerView parent) {
        return position != RecyclerView.NO_POSITION
                && (mVisibilityProvider == null || !mVisibilityProvider.shouldHideDivider(position, parent));
    }

    public interface VisibilityProvider {

        boolean shouldHideDivider(int position, RecyclerView parent);
    }
}
