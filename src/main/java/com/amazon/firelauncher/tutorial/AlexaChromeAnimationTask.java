/*
 * Plays a frame animation on an image view and then fades that view out, as one timed step of a
 * tutorial page. prepare binds the view from the page content and reports the step's length,
 * schedule starts the animation, and stop releases the view. schedule and stop do nothing until
 * prepare has run.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.amazon.firelauncher.R;

/**
 * Flashes the chrome animation on the Alexa tutorial screen.
 */
class AlexaChromeAnimationTask extends TutorialTask {
    private final int alexaChromeViewResId;

    private Context context;
    private ImageView alexaChromeView;

    AlexaChromeAnimationTask(final int alexaChromeViewResId) {
        this.alexaChromeViewResId = alexaChromeViewResId;
        // Starts unprepared, so schedule and stop return at once until prepare has found the view.
        isReady = false;
    }

    @Override
    public long prepare(final Context context,
                         long startTime,
                         boolean isPlaySoundEnabled,
                         final View targetView) {
        this.context = context;
        // The id must resolve to an ImageView inside targetView; another view type fails this
        // cast, and a missing id leaves a null view that schedule would dereference.
        alexaChromeView = (ImageView) targetView.findViewById(alexaChromeViewResId);

        isReady = true;

        // The step's length does not depend on startTime: the fade in schedule starts 1716 ms in
        // and runs for 297 ms, and 1716 + 297 = 2013.
        return 2013L;
    }

    @Override
    void onAudioFocusLost() {
        // No-op
    }

    @Override
    public void schedule() {
        if (!isReady) {
            return;
        }

        alexaChromeView.setAlpha(1.0f);
        alexaChromeView.setBackground(context.getResources().getDrawable(R.drawable.chrome_animation_list));
        final AnimationDrawable chromeAnimationDrawable =
                (AnimationDrawable) context
                                    .getResources()
                                    .getDrawable(R.drawable.chrome_animation_list);
        alexaChromeView.setBackground(chromeAnimationDrawable);
        chromeAnimationDrawable.start();

        alexaChromeView
                .animate()
                .alpha(0.0f)
                .setDuration(297L)
                .setStartDelay(1716L);
    }

    @Override
    public void stop() {
        if (!isReady) {
            return;
        }

        // Dropping the view and clearing isReady means prepare must run again before the next
        // schedule.
        alexaChromeView.setBackground(null);
        alexaChromeView = null;
        isReady = false;
    }
}
