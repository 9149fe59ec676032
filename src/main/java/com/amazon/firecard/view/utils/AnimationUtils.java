package com.amazon.firecard.view.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A place to store utility functions to help create animations.
 */
public final class AnimationUtils {

    /**
     * Alpha bounds shared by the animators below. colorInterpolationAnimator runs from
     * TRANSPARENT_ALPHA to OPAQUE_ALPHA, so its values form a 0 to 1 fraction.
     */
    public static final float OPAQUE_ALPHA = 1.0f;
    public static final float TRANSPARENT_ALPHA = 0.0f;

    /**
     * A basic alpha animator.
     *
     * @param startValue the starting value that the alpha will be animated from
     * @param endValue the final value that the alpha will be animated to
     * @param duration the duration the animation will take to play
     * @param target the view being animated
     * @param interpolator the interpolator of the animation curve
     * @return an {@link android.animation.ObjectAnimator} with the specified parameters
     */
    public static Animator alphaAnimator(float startValue, float endValue, int duration, final View target, TimeInterpolator interpolator) {
        // "alpha" is resolved by property name to the view's setAlpha, so each animated value
        // becomes the target's opacity.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", startValue, endValue).setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * An animator that will generate values from {@link #TRANSPARENT_ALPHA} to {@link #OPAQUE_ALPHA}.
     *
     * @param duration the duration the animation will take to play
     * @param interpolator the interpolator of the animation curve
     * @return a {@link ValueAnimator} with the specified parameters
     */
    public static ValueAnimator colorInterpolationAnimator(int duration, TimeInterpolator interpolator) {
        // This animator has no target. Callers read getAnimatedValue() in an update listener as a
        // 0 to 1 fraction, for example to blend two colors.
        ValueAnimator animator = ValueAnimator.ofFloat(TRANSPARENT_ALPHA, OPAQUE_ALPHA).setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Animates the top margin of a view, requires that the view is in a {@link ViewGroup} and has
     * {@link ViewGroup.MarginLayoutParams}.
     *
     * @param start the starting value of the top margin
     * @param end the value of the top margin once the animation completes
     * @param target the view being animated
     * @param duration the duration of the animation
     * @param interpolator the interpolator of the animation curve
     * @return the Animator to perform this action
     */
    public static Animator topMarginAnimator(int start, int end, int duration, final View target, TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast runs on every frame, not when the animator is built. A view without
                // MarginLayoutParams therefore throws ClassCastException only once the animation
                // starts.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                params.topMargin = (Integer)animation.getAnimatedValue();
                // Changing the params object in place does not start a layout pass. Without
                // requestLayout the new margin would not be shown.
                target.requestLayout();
            }
        });

        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Animates the bottom margin of a view, requires that the view is in a {@link ViewGroup} and has
     * {@link ViewGroup.MarginLayoutParams}.
     *
     * @param start the starting value of the bottom margin
     * @param end the value of the bottom margin once the animation completes
     * @param target the view being animated
     * @param duration the duration of the animation
     * @param interpolator the interpolator of the animation curve
     * @return the Animator to perform this action
     */
    public static Animator bottomMarginAnimator(int start, int end, int duration, final View target, TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // As in topMarginAnimator, the cast is checked on each frame, and requestLayout is
                // what makes the new margin take effect.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                params.bottomMargin = (Integer)animation.getAnimatedValue();
                target.requestLayout();
            }
        });

        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Animates a view's height.
     *
     * @param start the starting value of the height
     * @param end the value of height once the animation completes
     * @param target the view being animated
     * @param duration the duration of the animation
     * @param interpolator the interpolator of the animation curve
     * @return the Animator to perform this action
     */
    public static Animator heightAnimator(int start, int end, int duration, final View target, TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The view must have layout params by the time the animation runs. The height is
                // set in pixels and replaces whatever value was there before.
                target.getLayoutParams().height = (Integer)animation.getAnimatedValue();
                target.requestLayout();
            }
        });

        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Get the total vertical height of a collection of views.
     * Does NOT take vertical margin into account.
     *
     * @param views the views to get the total height of
     * @return the total height of a list of views
     */
    public static int measureHeight(List<? extends View> views) {
        int totalHeight = 0;

        for (View view : views) {
            // The view is measured at its current width, so a view not yet laid out (width 0) is
            // measured as zero wide. UNSPECIFIED height lets each view report its full content
            // height. An empty list returns 0.
            int widthSpecification = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpecification = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // measure() overwrites the view's measured size until the next layout pass.
            view.measure(widthSpecification, heightSpecification);
            totalHeight += view.getMeasuredHeight();
        }

        return totalHeight;
    }

    /**
     * Only static helpers live here, so no instances are made.
     */
    private AnimationUtils() { }

    /**
     * A class that stubs out {@link Animator.AnimatorListener} for classes that do not use it. Use sparingly, as
     * implicitly not implementing a listener can be a code smell.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        /**
         * Every callback is a no-op. Subclasses override only the events they need.
         */
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }
}
