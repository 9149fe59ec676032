package com.amazon.firelauncher.animation;

import android.animation.TimeInterpolator;

/**
 * An scale interpolator implementation that multiplies the response of an internal TimeInterpolator
 * by some factor while limiting the total value of the result to a specific range.
 */

public class BoundedMultiplicativeInterpolator implements TimeInterpolator {
    final private TimeInterpolator interpolator;
    final private float factor;
    final private float min;
    final private float max;

    public BoundedMultiplicativeInterpolator(TimeInterpolator curve, float factor, float min,
            float max) {
        this.interpolator = curve;
        this.factor = factor;
        this.min = min;
        this.max = max;
    }

    @Override
    public float getInterpolation(float input) {
        // Example: factor 2, min 0, max 1; an inner value of 0.7 gives 1.4, which is clamped to 1.
        return clamp(factor * interpolator.getInterpolation(input));
    }

    /**
     * Expects min <= max; if min is greater, every result equals min.
     */
    private float clamp(float input) {
        return Math.max(min, Math.min(input, max));
    }
}
