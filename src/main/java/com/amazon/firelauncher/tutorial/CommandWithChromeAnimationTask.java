package com.amazon.firelauncher.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/*
 * Tutorial task that animates a command text view appearing on tutorial pages when it's time to speak a voice command
 * to Alexa, and then optionally disappears while the Alexa chrome animation runs.
 * The Alexa chrome animation is controlled by AlexaChromeAnimationTask.
 */
class CommandWithChromeAnimationTask extends TutorialTask {
    private final int textViewResId;
    private final AlexaChromeAnimationTask alexaChromeAnimationTask;
    private View textView;
    private long delay;
    private long chromeAnimationDelay;
    private final boolean shouldDisappear;

    /**
     * Constructor for creating CommandWithChromeAnimationTask, that takes the ids for the textView and chromeView, a boolean to
     * indicate whether the textView should disappear during the alexa animation.
     * @param textViewResId     resource id for the textView whose animation is to be controlled by the task.
     * @param chromeViewResId   resource id for the chromeView whose animation is controlled by AlexaChromeAnimationTask.
     * @param shouldDisappear   indicate whether the textView should disappear during the alexa animation.
     */
    CommandWithChromeAnimationTask(final int textViewResId, final int chromeViewResId, final boolean shouldDisappear) {
        this.shouldDisappear = shouldDisappear;
        this.textViewResId = textViewResId;
        this.alexaChromeAnimationTask = new AlexaChromeAnimationTask(chromeViewResId);
        // Schedule does nothing until prepare has set this.
        this.isReady = false;
    }

    /**
     * Constructor for creating CommandWithChromeAnimationTask, that takes the ids for the textView and chromeView. The
     * textView will disappear during the alexa animation.
     * @param textViewResId     resource id for the textView whose animation is to be controlled by the task.
     * @param chromeViewResId   resource id for the chromeView whose animation is controlled by AlexaChromeAnimationTask.
     */
    CommandWithChromeAnimationTask(final int textViewResId, final int chromeViewResId) {
        this(textViewResId, chromeViewResId, true);
    }

    @Override
    public long prepare(final Context context, final long startTime, final boolean isPlaySounds, final View rootView) {
        textView = rootView.findViewById(textViewResId);
        // startTime is used directly as the start delay.
        delay = startTime;

        // set text initial state
        textView.setAlpha(0);
        // Entry comes from 48 px below at 70% scale; disappearing mirrors this, going 48 px
        // upward.
        textView.setTranslationY(48.0f);
        textView.setScaleX(0.7f);
        textView.setScaleY(0.7f);

        // prepare chrome with the same start delay
        chromeAnimationDelay = alexaChromeAnimationTask.prepare(context, startTime, isPlaySounds, rootView);
        isReady = true;

        // Returns the chrome's value; the text's 500 ms animation is not added.
        return chromeAnimationDelay;
    }

    @Override
    public void schedule() {
        // Without prepare, or after stop, schedule does nothing.
        if (!isReady) {
            return;
        }

        textView.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new DecelerateInterpolator(1.72f))
                .setDuration(500L)
                .setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        // The chrome is scheduled when the text starts moving, so its timing
                        // counts from then, not from schedule.
                        alexaChromeAnimationTask.schedule();
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // The fade-out starts chromeAnimationDelay minus 1000 ms after the text
                        // settles: 3000 gives 2000 ms. ViewPropertyAnimator rejects a negative
                        // start delay, so that value must be at least 1000.
                        if (isReady && shouldDisappear) {
                            textView.animate()
                                    .alpha(0f)
                                    .translationY(-48.0f)
                                    .scaleX(0.7f)
                                    .scaleY(0.7f)
                                    .setStartDelay(chromeAnimationDelay - 1000L)
                                    .setDuration(500L)
                                    .setInterpolator(new AccelerateInterpolator(1.72f))
                                    .setListener(null);
                        }
                    }
                });
    }

    @Override
    public void stop() {
        // The chrome is stopped even if this task was never prepared.
        alexaChromeAnimationTask.stop();

        if (isReady) {
            // The listener is cleared before cancel, so the end callback fired by cancel cannot
            // start the fade-out.
            textView.animate().setListener(null).cancel();
            textView = null;
            isReady = false;
        }
    }

    @Override
    void onAudioFocusLost() {
    }
}
