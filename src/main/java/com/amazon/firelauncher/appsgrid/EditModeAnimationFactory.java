package com.amazon.firelauncher.appsgrid;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.amazon.firecard.view.utils.AnimationUtils;

/**
 * EditModeAnimationFactory - Factory class to create Edit mode animations.
 */
public class EditModeAnimationFactory {

    //Opacity change
    private static final float EDIT_MODE_DEACTIVATED_ALPHA_FACTOR = .3f;
    /**
     * Alpha factors are multipliers from 0 to 1. Activated items stay fully opaque and deactivated
     * ones drop to 30%.
     */
    private static final float EDIT_MODE_ACTIVATED_ALPHA_FACTOR = 1f;

    //Scrim
    private static final int SCRIM_FADE_IN_DURATION = 166;
    private static final int SCRIM_FADE_OUT_DURATION = 166;
    /**
     * The fade-in waits 83 ms and then runs for 166 ms, so it finishes 249 ms after start. The
     * fade-out starts at once.
     */
    private static final int SCRIM_FADE_IN_START_DELAY = 83;

    /**
     * Creates an animation for the scrim fading in slowly
     */
    public static ValueAnimator createScrimFadeInAnimation() {
        // A linear interpolator keeps the color change at a constant rate.
        ValueAnimator animator = AnimationUtils.colorInterpolationAnimator(SCRIM_FADE_IN_DURATION, new LinearInterpolator());
        animator.setStartDelay(SCRIM_FADE_IN_START_DELAY);
        return animator;
    }

    /**
     * Creates an animation for the scrim fading out
     */
    public static ValueAnimator createScrimFadeOutAnimation() {
        ValueAnimator animator = AnimationUtils.colorInterpolationAnimator(SCRIM_FADE_OUT_DURATION, new LinearInterpolator());
        return animator;
    }

    /**
     * Calculates the opacity factor for a deactivated item in the Edit Mode
     * @return Opacity factor for deactivated item
     */
    public static float getDeactivatedAlpha() {
        return EDIT_MODE_DEACTIVATED_ALPHA_FACTOR;
    }

    /**
     * Calculates the opacity factor for a activated item in the Edit Mode
     * @return Opacity factor for activated item
     */
    public static float getActivatedAlpha() {
        return EDIT_MODE_ACTIVATED_ALPHA_FACTOR;
    }

}
