/*
 * Resizes a view over the animation's run by linear interpolation between the size it had at
 * construction and the target size. On each frame it rewrites the layout params and requests a new
 * layout.
 */
package com.nordelix.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows (or shrinks) a view from its current size to the given width and height by changing its
 * layout params.
 */
public class ExpandAnimation extends Animation {

    private final View mView;
    private final int mFromWidth;
    private final int mFromHeight;
    private final int mToWidth;
    private final int mToHeight;

    public ExpandAnimation(View view, int toWidth, int toHeight) {
        mView = view;
        // The start size is read at construction, so a view that has not been laid out yet starts
        // from 0 by 0.
        mFromWidth = view.getWidth();
        mFromHeight = view.getHeight();
        mToWidth = toWidth;
        mToHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // For example, from 100 to 300 at interpolatedTime 0.25 this gives 100 + 200 * 0.25 = 150.
        params.width = (int) (mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
        params.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Declares that the animation changes the view's bounds, because it resizes the view
        // rather than transforming its drawing.
        return true;
    }
}
