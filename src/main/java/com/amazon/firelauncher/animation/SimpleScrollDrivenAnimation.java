package com.amazon.firelauncher.animation;

/** A placeholder (no-op) scroll animation. Use this to disable scroll-driven animation. */
public class SimpleScrollDrivenAnimation extends ScrollDrivenAnimation {
    public SimpleScrollDrivenAnimation(ScrollAnimationManager manager) {
        // Still registers with the manager, so it receives events but ignores them.
        super(manager);
    }

    @Override
    public void init() {
        // No-op
    }

    @Override
    public void onScroll(int totalScrollPx) {
        // No-op
    }

    @Override
    public void onSettle() {
        // No-op
    }
}
