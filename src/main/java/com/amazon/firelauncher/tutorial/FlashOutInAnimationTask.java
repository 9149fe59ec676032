package com.amazon.firelauncher.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * Zooms the arrows out and back in.
 */
public class FlashOutInAnimationTask extends TutorialTask {
  // Constants
  private static final long FLASH_OUT_DURATION = 200L;
  private static final long FLASH_IN_DURATION = 200L;
  private static final long FADE_OUT_DURATION = 500L;
  /**
   * The grow and shrink legs take 400 ms together. prepare adds startDelay and the 500 ms fade
   * when shouldDisappear is set: a startDelay of 300 with the fade gives 300 + 400 + 500 = 1200.
   */
  private static final long FLASH_ANIMATION_DURATION =
      FLASH_OUT_DURATION + FLASH_IN_DURATION;

  // Initialized in the constructor
  private final long startDelay;
  private final int viewResId;
  private final float alpha;

  private final boolean shouldDisappear;
  // Initialized in the prepare API
  private View imageView;
  private long delay;

  /**
   * Creates the initial arrows animation job.
   *
   * @param startDelay The amount of delay before starting the animation.
   * @param viewResId  The arrows to expand.
   * @param alpha      The alpha of the arrows
   * @param shouldDisappear Whether to fade-out the view after.
   */
  public FlashOutInAnimationTask(final long startDelay,
                                 final int viewResId, final float alpha, final
                                 boolean shouldDisappear) {
    this.startDelay = startDelay;
    this.viewResId = viewResId;
    this.alpha = alpha;
    this.imageView = null;
    this.shouldDisappear = shouldDisappear;
    isReady = false;
  }

  @Override
  void onAudioFocusLost() {
    // Don't do anything. This is a visual-only task.
  }

  @Override
  public long prepare(
      final Context context,
      final long delay,
      final boolean shouldPlaySound,
      final View pageView) {
    /**
     * Fetch the views. Make the arrows invisible by resetting the scale, and set the alpha.
     */
    this.imageView = pageView.findViewById(viewResId);
    this.imageView.setAlpha(alpha);
    this.imageView.setScaleX(0.0f);
    this.imageView.setScaleY(0.0f);
    // The returned length counts startDelay but not delay, although schedule waits for both.
    this.delay = delay;
    isReady = true;

    // Return the approximate time it takes to perform an animation, so that subsequent audio have
    // enough delay offset.
    return startDelay + FLASH_ANIMATION_DURATION +
        (shouldDisappear ? FADE_OUT_DURATION : 0);
  }

  @Override
  public void schedule() {
    if (!isReady) {
      return;
    }

    // Schedule the animations.
    imageView.animate()
        .scaleX(2.0f)
        .scaleY(2.0f)
        .setDuration(FLASH_OUT_DURATION)
        .setStartDelay(startDelay + delay)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // A stopped task must not chain the next leg, since stop() clears imageView.
            if (!isReady) {
              return;
            }
            // The start delay is reset to 0 because the view's animator keeps the earlier
            // startDelay + delay.
            imageView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(0)
                .setDuration(FLASH_IN_DURATION)
                .setListener(shouldDisappear ? new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    if (!isReady) {
                      return;
                    }
                    // The listener is cleared so later animations on this view do not rerun the
                    // chain.
                    imageView.animate().alpha(0)
                        .setDuration(FADE_OUT_DURATION)
                        .setStartDelay(0)
                        .setListener(null);
                  }
                } : null);
          }
        });
  }

  @Override
  public void stop() {
    if (!isReady) {
      return;
    }
    // isReady goes false first so any late callback returns early; clearing the listener before
    // cancel stops the chain.
    isReady = false;

    // Stop any flash animation.
    imageView.animate().setListener(null).cancel();
    imageView = null;
  }
}
