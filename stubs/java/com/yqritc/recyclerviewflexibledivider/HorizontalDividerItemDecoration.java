// Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider), which is not
// served: a coloured line below each item of a vertical list, inset by its margins.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private final int mMargin;
    private final MarginProvider mMarginProvider;

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder.mColor, builder.mVisibilityProvider);
        mMargin = builder.mMargin;
        mMarginProvider = builder.mMarginProvider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every bound item, the last one included, gets the divider offset; the library leaves out
        // the divider after the last item unless showLastDivider is set.
        outRect.set(0, 0, 0, hasDivider(parent.getChildAdapterPosition(view), parent) ? DIVIDER_SIZE : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            int left = parent.getPaddingLeft()
                    + (mMarginProvider == null ? mMargin : mMarginProvider.dividerLeftMargin(position, parent));
            int right = parent.getWidth() - parent.getPaddingRight()
                    - (mMarginProvider == null ? mMargin : mMarginProvider.dividerRightMargin(position, parent));
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + DIVIDER_SIZE, mPaint);
        }
    }

    public interface MarginProvider {

        int dividerLeftMargin(int position, RecyclerView parent);

        int dividerRightMargin(int position, RecyclerView parent);
    }

    public static class Builder {

        private final Context mContext;
        /**
         * Left unset, this stays 0 and the dividers are painted transparent, whereas the library
         * then draws the theme's listDivider drawable.
         */
        private int mColor;
        private int mMargin;
        private MarginProvider mMarginProvider;
        private FlexibleDividerDecoration.VisibilityProvider mVisibilityProvider;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder colorResId(int colorId) {
            return color(ContextCompat.getColor(mContext, colorId));
        }

        /**
         * The same margin on the left and the right.
         */
        public Builder marginResId(int marginId) {
            mMargin = mContext.getResources().getDimensionPixelSize(marginId);
            return this;
        }

        /**
         * Takes the place of a fixed margin.
         */
        public Builder marginProvider(MarginProvider provider) {
            mMarginProvider = provider;
            return this;
        }

        public Builder visibilityProvider(FlexibleDividerDecoration.VisibilityProvider provider) {
            mVisibilityProvider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
