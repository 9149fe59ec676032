/*
 * Mirrors the wrapped curve as 1 minus its output, clamped to [0, 1]. For example, an inner value
 * of 0.3 gives 0.7, and an overshoot of 1.2 gives 0 instead of -0.2.
 */
package com.amazon.firelauncher.animation;

import android.animation.TimeInterpolator;

/**
 * An scale interpolator implementation that inverts the internal interpolator curve
 */

public class InvertedInterpolator implements TimeInterpolator {
    final private TimeInterpolator interpolator;

    public InvertedInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public float getInterpolation(float input) {
        return Math.max(0f, Math.min(1 - interpolator.getInterpolation(input), 1f));
    }
}
