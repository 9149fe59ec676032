/*
 * Wraps an Android path interpolator built from one or two control points and keeps those points
 * so callers can read them back. With one point, PathInterpolatorCompat makes a quadratic curve
 * from (0,0) to (1,1). With two points, it makes a cubic curve.
 */
package com.amazon.firelauncher.animation;

import android.animation.TimeInterpolator;
import android.graphics.PointF;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * An scale interpolator implementation to establish a bezier curve based on the control points
 * provided
 */
public class BezierInterpolator implements TimeInterpolator {
    public static final int NO_VAL = -1;

    private final PointF controlPointStart;
    private final PointF controlPointEnd;
    private final TimeInterpolator interpolator;

    public BezierInterpolator(PointF cubeControl) {
        this(cubeControl, null);
    }

    public BezierInterpolator(PointF cubeControlStart, PointF cubeControlEnd) {
        controlPointStart = cubeControlStart;
        controlPointEnd = cubeControlEnd;

        // The end point decides which curve is built, so passing a null end point is what selects
        // the single-point form.
        if (controlPointEnd == null) { // quad bezier
            interpolator = PathInterpolatorCompat.create(controlPointStart.x,
                    controlPointStart.y);
        } else { // cube bezier
            interpolator = PathInterpolatorCompat.create(controlPointStart.x, controlPointStart.y,
                    controlPointEnd.x, controlPointEnd.y);
        }
    }

    @Override
    public float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }

    /**
     * Returns a new PointF each time, so callers cannot move the stored control point through the
     * returned object.
     */
    public PointF getStartPoint() {
        return new PointF(controlPointStart.x, controlPointStart.y);
    }

    public PointF getEndPoint() {
        // Returns null for a single-point curve. Callers can use this to tell the two forms apart.
        return controlPointEnd == null ? null : new PointF(controlPointEnd.x, controlPointEnd.y);
    }
}
