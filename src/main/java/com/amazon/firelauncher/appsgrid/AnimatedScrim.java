/*
 * Drives the color of one shared Paint between transparent and a 70-percent-black scrim using two
 * caller-supplied animators. The constructor hooks update listeners that blend the color on each
 * frame, and end/cancel listeners that snap it to the final color. displayScrim and hideScrim each
 * cancel the other animator before starting their own, so only one writes the paint at a time.
 * Nothing here invalidates a view, so the caller must redraw while an animator runs to see the
 * change.
 */
package com.amazon.firelauncher.appsgrid;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.utils.AnimationUtils;
import com.amazon.firelauncher.R;

/**
 * Controls a scrim that animates when {@link #displayScrim} or
 * {@link #hideScrim()} are called. In order to render this on a given view:
 * <ul>
 *      <li>Call {@link #getPaint()} from your {@link View#onDraw(Canvas)} method</li>
 *      <li>Render the scrim by calling
 *      {@link Canvas#drawPaint(Paint)} on the {@link Canvas} to be scrimmed.</li>
 * </ul>
 */
public class AnimatedScrim implements ScrimDecorator {
    private static final String TAG = FireLog.getTag(AnimatedScrim.class);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private final ValueAnimator inAnimator;
    private final ValueAnimator outAnimator;
    private final int scrimColor;

    public AnimatedScrim(Context context, ValueAnimator displayScrimAnimator,
            ValueAnimator hideScrimAnimator) {
        // The paint starts transparent, so nothing shows until displayScrim runs.
        scrimColor = context.getResources().getColor(R.color.f_black_70_percent);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);

        this.inAnimator = displayScrimAnimator;
        this.outAnimator = hideScrimAnimator;

        inAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is cast to float, so the supplied animators must produce
                // float values. A value of 0.5 blends each ARGB channel halfway between
                // transparent and the scrim color.
                paint.setColor((Integer) colorEvaluator.evaluate(
                        (float) animation.getAnimatedValue(), Color.TRANSPARENT, scrimColor));
            }
        });
        inAnimator.addListener(new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both force the full scrim color, so an interrupted show never
                // leaves a partial tint behind.
                paint.setColor(scrimColor);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                paint.setColor(scrimColor);
            }
        });

        outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The blend runs in reverse here: 0 gives the full scrim color and 1 gives
                // transparent.
                paint.setColor((Integer) colorEvaluator.evaluate(
                        (float) animation.getAnimatedValue(), scrimColor, Color.TRANSPARENT));
            }
        });
        outAnimator.addListener(new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                paint.setColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                paint.setColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public void displayScrim() {
        // Without this cancel, both update listeners could write the paint on the same frame and
        // flicker. The cancel also snaps the paint to transparent first.
        if (outAnimator.isRunning()) {
            outAnimator.cancel();
        }

        inAnimator.start();
    }

    @Override
    public void hideScrim() {
        if (inAnimator.isRunning()) {
            inAnimator.cancel();
        }

        outAnimator.start();
    }

    /**
     * Returns the live instance that the animators mutate, not a copy.
     */
    public Paint getPaint() {
        return paint;
    }
}
