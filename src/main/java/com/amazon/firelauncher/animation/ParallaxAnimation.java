package com.amazon.firelauncher.animation;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Implements a view animation that moves the view along an axis based on scroll. This
 * animation accepts a "parallax degree" that indicates how much the view will translate based
 * on scroll distance. For example, a parallax degree of 8, means that the child will
 * translate one pixel for every 8 pixels scrolled. A negative degree makes the view
 * translate in the opposite direction.
 */
public class ParallaxAnimation<V extends View> extends ScrollDrivenAnimation {
    /**
     * Weak, so this animation does not keep the view alive; scroll events are ignored once it is
     * collected.
     */
    private final WeakReference<V> animatedView;
    private final float parallaxDegree;
    private final Axis axis;

    public enum Axis {
        HORIZONTAL,
        VERTICAL
    }

    public static <V extends View> ParallaxAnimation<V> createHorizontalParallax(
            ScrollAnimationManager animationManager, V animatedView, float parallaxDegree) {
        return new ParallaxAnimation<>(animationManager, animatedView, parallaxDegree,
                ParallaxAnimation.Axis.HORIZONTAL);
    }

    public static <V extends View> ParallaxAnimation<V> createVerticalParallax(
            ScrollAnimationManager animationManager, V animatedView, float parallaxDegree) {
        return new ParallaxAnimation<>(animationManager, animatedView, parallaxDegree,
                ParallaxAnimation.Axis.VERTICAL);
    }

    public ParallaxAnimation(ScrollAnimationManager animationManager, V animatedView, float parallaxDegree,
            Axis axis) {
        // The super constructor registers this with the manager and calls init() before the fields
        // below are assigned, so init() must not rely on them.
        super(animationManager);
        this.animatedView = new WeakReference<>(animatedView);
        this.axis = axis;
        // A degree of 0 would divide by zero in onScroll, so it falls back to 1, one pixel per
        // pixel scrolled.
        this.parallaxDegree = parallaxDegree == 0 ? 1 : parallaxDegree;
    }

    @Override
    public void init() {}

    @Override
    public void onScroll(int totalScroll) {
        V child = animatedView.get();
        if (child != null) {
            // Example: a totalScroll of 80 with degree 8 gives 10; degree -8 gives -10.
            float adjustedScroll = totalScroll / parallaxDegree;
            onScrollAdjusted(axis, child, adjustedScroll);
        }
    }

    /**
     * The translation is absolute, set from the total scroll rather than added to the current
     * value.
     */
    protected void onScrollAdjusted(Axis axis, V animatedView, float adjustedScroll) {
        if (axis == Axis.HORIZONTAL) {
            animatedView.setTranslationX(adjustedScroll);
        } else {
            animatedView.setTranslationY(adjustedScroll);
        }
    }

    @Override
    public void onSettle() {}
}
