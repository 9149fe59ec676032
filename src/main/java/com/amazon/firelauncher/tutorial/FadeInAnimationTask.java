package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

/**
 * Performs a fade in animation on the given view(s).
 */
public class FadeInAnimationTask extends TutorialTask {
  // Constants
  private static final long FADE_DURATION = 500L;
  /**
   * prepare returns this instead of FADE_DURATION, leaving 500 ms after the fade before later
   * audio.
   */
  private static final long FADE_ANIMATION_DURATION = 1000L;
  // Initialized in the constructor
  private final int[] viewResIds;
  // Initialized in the prepare API
  private View[] imageViews;
  private long delay;

  /**
   * Creates the fade in view animation job.
   *
   * @param viewResIds The views that we want to make visible.
   */
  public FadeInAnimationTask(final int... viewResIds) {
    this.viewResIds = viewResIds;
    this.imageViews = new View[viewResIds.length];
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
    // Each id must exist in pageView, or setting its alpha throws. Views stay fully transparent
    // until schedule runs.
    for (int i = 0; i < viewResIds.length; i++) {
      imageViews[i] = pageView.findViewById(viewResIds[i]);
      imageViews[i].setAlpha(0);
    }
    this.delay = delay;
    isReady = true;

    // Return the approximate time it takes to perform an animation, so that subsequent audio have
    // enough delay offset.
    return FADE_ANIMATION_DURATION;
  }

  @Override
  public void schedule() {
    if (!isReady) {
      return;
    }

    // Schedule the animations.
    for (View view : imageViews) {
      // All views fade together after the same delay given to prepare.
      view.animate().alpha(1.0f)
          .setDuration(FADE_DURATION)
          .setStartDelay(delay);
    }
  }

  @Override
  public void stop() {
    if (!isReady) {
      return;
    }
    isReady = false;

    // Stop any fade animation.
    for (int i = 0; i < imageViews.length; i++) {
      // The views are dropped, so prepare must run again before the task can be scheduled.
      imageViews[i].animate()
          .cancel();
      imageViews[i] = null;
    }
  }
}
