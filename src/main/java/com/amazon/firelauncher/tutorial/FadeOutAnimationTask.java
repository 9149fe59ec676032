package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.view.View;

/**
 * Performs a fade out animation on the given view(s).
 */
public class FadeOutAnimationTask extends TutorialTask {
  // Constants
  private static final long FADE_DURATION = 500L;
  /**
   * Equal to FADE_DURATION, so prepare reports exactly the fade length with no extra margin.
   */
  private static final long FADE_ANIMATION_DURATION = 500L;
  // Initialized in the constructor
  private final int[] viewResIds;
  // Initialized in the prepare API
  private View[] imageViews;
  private long delay;

  /**
   * Creates the fade out view animation job.
   *
   * @param viewResIds The views that we want to hide.
   */
  public FadeOutAnimationTask(final int... viewResIds) {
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
    // Views are forced fully opaque so the fade always starts from 1.0; a missing id throws here.
    for (int i = 0; i < viewResIds.length; i++) {
      imageViews[i] = pageView.findViewById(viewResIds[i]);
      imageViews[i].setAlpha(1.0f);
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
      // Alpha 0 hides the views but leaves them in the layout.
      view.animate().alpha(0)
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
      // Cancelling leaves each view at whatever alpha it had reached.
      imageViews[i].animate()
          .cancel();
      imageViews[i] = null;
    }
  }
}
