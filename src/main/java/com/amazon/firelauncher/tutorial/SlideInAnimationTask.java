package com.amazon.firelauncher.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;

/**
 * Fades and slides one child view into place, optionally playing a sound as the animation starts.
 */
class SlideInAnimationTask extends TutorialTask {

    private final int viewResId;
    private final Integer voiceResId;

    private final long startDelay;

    private long delay;
    private MediaPlayer mediaPlayer;

    private View imageView;

    // Need reference to parent for accessibility
    private View pageView;

    // If true the view associated with this task is part of main content, and its animation is not
    // cancelled when the task is stopped.
    private final boolean isMainContent;

    /**
     * @param startDelay The delay before starting the animation in milliseconds.
     * @param viewResId The resource id of UI element on which the animation is to be performed
     * @param voiceResId The resource id of the sound file that needs to be played along with animation
     *                   It could be null
     * @param isMainContent if true, the view is part of the main content and its animation is not
     *                      cancelled on stop.
     */
    SlideInAnimationTask(final long startDelay, final int viewResId, final Integer voiceResId,
                         final boolean isMainContent) {
        this.startDelay = startDelay;
        this.viewResId = viewResId;
        this.voiceResId = voiceResId;
        this.mediaPlayer = null;
        this.imageView = null;
        this.isMainContent = isMainContent;
        this.isReady = false;
    }

    /**
     * @return blocking duration of the animation
     */
    @Override
    public long prepare(final Context context, final long cumulativeDelay,
                        final boolean playSound, final View imageView) {
        // The parameter is the page root; the animated child is found inside it by viewResId.
        this.imageView = imageView.findViewById(this.viewResId);
        if (playSound && voiceResId != null) {
            mediaPlayer = MediaPlayer.create(context, voiceResId);
        }
        // Hide the drawable initially.
        this.imageView.setAlpha(0.0f);
        // Move the drawable beyond its final location prior to slide-in animation.
        this.imageView.setTranslationY(48.0f);

        // Offset accumulated from earlier tasks; schedule adds it to startDelay.
        this.delay = cumulativeDelay;
        this.pageView = imageView;

        isReady = true;
        // Blocking time excludes cumulativeDelay: startDelay plus the clip length, or plus the 500
        // ms animation when there is no sound. Example: startDelay 200 with no sound gives 700.
        return (mediaPlayer == null ? startDelay + 500 : startDelay + mediaPlayer.getDuration());
    }

    @Override
    public void schedule() {
        // Does nothing before prepare or after stop.
        if (!isReady) {
            return;
        }
        // Fade and slide the drawable into place.
        imageView.animate()
                .alpha(1)
                .setDuration(500)
                .setStartDelay(startDelay + delay)
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(1.72f))
                // Play the voice clip when the animation starts.
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // Once the animation is done, we can focus on the text
                        if (SlideInAnimationTask.this.pageView != null) {
                            // Focuses the page root after the slide-in, so accessibility services
                            // read the page text then.
                            pageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                });
    }

    @Override
    public void stop() {
        if (isReady) {
            // Main-content views keep animating with their listener. For other views, the listener
            // is removed before cancel, so the end callback cancel triggers sends no focus event.
            if (!isMainContent) {
                // cancel the animation and remove the listener from it, so that listener would not get called
                // once animation is forceful cancelled.
                imageView.animate().setListener(null).cancel();
                imageView = null;
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                // the player can't be reused once released, hence no point on holding on this reference
                mediaPlayer = null;
            }
            // Further stop or schedule calls now do nothing until prepare runs again.
            isReady = false;

            // Drop the view reference to avoid leaking it.
            imageView = null;
        }
    }

    @Override
    void onAudioFocusLost() {
        // Only pauses; the player is kept until stop releases it.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }
}
