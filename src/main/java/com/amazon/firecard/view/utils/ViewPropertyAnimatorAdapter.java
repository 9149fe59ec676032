package com.amazon.firecard.view.utils;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link Animator} that acts as an adapter and delegates all calls to a {@link ViewPropertyAnimator}.
 * This enables the client of an animator to defer calling {@code View#animate} to the last possible moment.
 * Generally, you should only use this class for APIs that take a generic {@code Animator} as an argument.
 * If you just care about {@code View} animations, use {@link ViewPropertyAnimator} directly.
 */
public class ViewPropertyAnimatorAdapter extends Animator {
    /**
     * Delegation target. Listeners are attached to this animator in the constructor, and all
     * adapter state comes from its callbacks.
     */
    private static final String TAG = FireLog.getTag(ViewPropertyAnimatorAdapter.class);
    private final View view;
    private final ViewPropertyAnimator viewPropertyAnimator;

    /**
     * isStarted is true from start() until the end or cancel callback. isRunning becomes true only
     * once the start delay has elapsed.
     */
    private boolean isStarted;
    private boolean isRunning;
    /**
     * Posted with the start delay so that isRunning flips only after the delay. The end and cancel
     * callbacks remove it, so a late post cannot set isRunning once the animation is over.
     */
    private final Runnable runSetter = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
        }
    };

    private final Animator.AnimatorListener internalListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(final Animator animation) {
            isStarted = true;

            // The ViewPropertyAnimator has no notion of running only after the start delay. Fix that here.
            if (viewPropertyAnimator.getStartDelay() < 1) {
                isRunning = true;
            } else {
                view.postDelayed(runSetter, viewPropertyAnimator.getStartDelay());
            }

            // Walking the list backwards lets a listener remove itself during the callback without
            // skipping another one. A listener added during the callback is not called until the
            // next event.
            for (int i = externalListeners.size() - 1; i >= 0; i--) {
                externalListeners.get(i).onAnimationStart(ViewPropertyAnimatorAdapter.this);
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // Drops a still-pending runSetter so that isRunning cannot turn true after the
            // animation has ended.
            view.removeCallbacks(runSetter);
            isStarted = isRunning = false;

            for (int i = externalListeners.size() - 1; i >= 0; i--) {
                externalListeners.get(i).onAnimationEnd(ViewPropertyAnimatorAdapter.this);
            }
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
            view.removeCallbacks(runSetter);
            isStarted = isRunning = false;

            for (int i = externalListeners.size() - 1; i >= 0; i--) {
                externalListeners.get(i).onAnimationCancel(ViewPropertyAnimatorAdapter.this);
            }
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
            for (int i = externalListeners.size() - 1; i >= 0; i--) {
                externalListeners.get(i).onAnimationRepeat(ViewPropertyAnimatorAdapter.this);
            }
        }
    };

    private final List<Animator.AnimatorListener> externalListeners = new ArrayList<Animator.AnimatorListener>();

    public ViewPropertyAnimatorAdapter(final View view, final ViewPropertyAnimator viewPropertyAnimator) {
        this.view = view;
        this.viewPropertyAnimator = viewPropertyAnimator;

        // A ViewPropertyAnimator holds a single listener, so this replaces any listener already
        // set on it. Other code must register through addListener instead.
        viewPropertyAnimator.setListener(internalListener);
    }

    public ViewPropertyAnimatorAdapter(final View view) {
        // View.animate() returns the view's own animator. Two adapters on one view therefore share
        // it, and the last one constructed receives the callbacks.
        this(view, view.animate());
    }

    @Override
    public void setTarget(final Object target) {
        // The target is always the view given to the constructor. This only warns or fails through
        // warnOrDie.
        RuntimeUtils.warnOrDie(TAG, "Unsupported operation: setTarget", new UnsupportedOperationException());
    }

    @Override
    public void start() {
        viewPropertyAnimator.start();
        // Set right away so that isStarted() is already true before the start callback arrives.
        isStarted = true;
    }

    @Override
    public void cancel() {
        // The state reset and listener notification happen later, in onAnimationCancel.
        viewPropertyAnimator.cancel();
    }

    @Override
    public void end() {
        RuntimeUtils.warnOrDie(TAG, "Unsupported operation: end", new UnsupportedOperationException());
    }

    @Override
    public void pause() {
        RuntimeUtils.warnOrDie(TAG, "Unsupported operation: pause", new UnsupportedOperationException());
    }

    @Override
    public void resume() {
        RuntimeUtils.warnOrDie(TAG, "Unsupported operation: resume", new UnsupportedOperationException());
    }

    @Override
    public void addPauseListener(final AnimatorPauseListener listener) {
        // Pausing is not supported, so pause listeners are ignored.
    }

    @Override
    public void removePauseListener(final AnimatorPauseListener listener) {
        // Pausing is not supported, so pause listeners are ignored.
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public long getStartDelay() {
        return viewPropertyAnimator.getStartDelay();
    }

    @Override
    public void setStartDelay(final long startDelay) {
        viewPropertyAnimator.setStartDelay(startDelay);
    }

    @Override
    public Animator setDuration(final long duration) {
        viewPropertyAnimator.setDuration(duration);
        return this;
    }

    @Override
    public long getDuration() {
        return viewPropertyAnimator.getDuration();
    }

    @Override
    public void setInterpolator(final TimeInterpolator value) {
        viewPropertyAnimator.setInterpolator(value);
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return viewPropertyAnimator.getInterpolator();
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void addListener(final AnimatorListener listener) {
        externalListeners.add(listener);
    }

    @Override
    public void removeListener(final AnimatorListener listener) {
        externalListeners.remove(listener);
    }

    @Override
    public ArrayList<AnimatorListener> getListeners() {
        // Returns a copy, so changes to the returned list do not alter the registered listeners.
        return new ArrayList<Animator.AnimatorListener>(externalListeners);
    }

    @Override
    public void removeAllListeners() {
        externalListeners.clear();
    }

    @Override
    public Animator clone() {
        // The clone shares the same view and animator. Its constructor points the animator's
        // listener at the clone, so this instance stops receiving callbacks.
        return new ViewPropertyAnimatorAdapter(view, viewPropertyAnimator);
    }

    @Override
    public void setupEndValues() {
        // There is no way to override the ending behavior with the standard ViewPropertyAnimator.
    }

    @Override
    public void setupStartValues() {
        // There is no way to override the starting behavior with the standard ViewPropertyAnimator.
    }
}
