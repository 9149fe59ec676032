package com.amazon.firelauncher.animation;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firelauncher.ScrollObservable;

/**
 * Manages {@link ScrollDrivenAnimation}s by forwarding scroll events to the animations.
 * The manager is used by delivering {@link #onScrolled(int)} and
 * {@link #onScrollStateChanged(int)} events from a {@link ScrollObservable}.
 */
public class ScrollAnimationManager
        implements ScrollObservable.OnScrollListener {
    private final ArraySet<ScrollDrivenAnimation> activeAnimations = new ArraySet<>();

    @Override
    public void onScrolled(int totalScrollPx) {
        // Iterates backwards so that an animation removing itself during onScroll does not make
        // the loop skip the next one.
        for (int i = activeAnimations.size() - 1; i >= 0; i--) {
            activeAnimations.valueAt(i).onScroll(totalScrollPx);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only the idle state (0) settles the animations
        if (state != 0) {
            return;
        }
        for (int i = activeAnimations.size() - 1; i >= 0; i--) {
            activeAnimations.valueAt(i).onSettle();
        }
    }

    private void onAnimationComplete(ScrollDrivenAnimation animation) {
        activeAnimations.remove(animation);
    }

    public void registerAnimation(final ScrollDrivenAnimation animation) {
        // Lets the animation remove itself through notifyComplete().
        animation.setListener(new ScrollDrivenAnimation.OnAnimationCompleteListener() {
            @Override
            public void onAnimationComplete() {
                ScrollAnimationManager.this.onAnimationComplete(animation);
            }
        });
        // init() runs before the animation is added, so it gets no scroll events until it has been
        // initialised.
        animation.init();
        activeAnimations.add(animation);
    }

    public void unregisterAnimation(ScrollDrivenAnimation animation) {
        if (animation == null) return;

        // Cleared first so a later notifyComplete() from this animation reaches no manager.
        animation.setListener(null);
        activeAnimations.remove(animation);
    }
}
