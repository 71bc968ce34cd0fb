/*
 * Returns 1 − input, so progress 0.25 comes out as 0.75 and the animation plays from end to start.
 */
package com.nordelix.utils;

import android.view.animation.Interpolator;

/**
 * Plays an animation backwards.
 */
public class ReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return 1f - input;
    }
}
