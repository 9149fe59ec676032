package com.amazon.firelauncher.animation;

/**
 * Implements a view animation that changes based on a change in scroll position of a
 * scrollable view.
 */
public abstract class ScrollDrivenAnimation {

    private OnAnimationCompleteListener listener;

    public interface OnAnimationCompleteListener {
        /**
         * Called by an animation to indicate that it's completed fulfilling its purpose and
         * does not need to be notified further about scroll events.
         */
        public void onAnimationComplete();
    }

    /**
     * Creates a new scroll driven animation.
     *
     * @param manager The manager to handle animation lifecycle.
     */
    public ScrollDrivenAnimation(ScrollAnimationManager manager) {
        // Registration happens here, so the manager calls init() before any subclass constructor
        // body runs and before subclass fields are set.
        manager.registerAnimation(this);
    }

    public void setListener(OnAnimationCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set, for example after unregisterAnimation.
     */
    protected final void notifyComplete() {
        if (listener != null) {
            listener.onAnimationComplete();
        }
    }

    /**
     * Called when animation must update due to the view being scrolled.
     *
     * @param totalScrollPx The total scroll offset of the view, in pixels. This number
     *          can be negative to indicate that the view is scrolling backwards.
     */
    public abstract void onScroll(int totalScrollPx);

    /**
     * Called to initialize an animation to its initial state.
     * Will be called before any other methods are called, but can be called at any time
     * to reset the state of the animation.
     */
    public abstract void init();

    /** Called when animation must update due to the scrolling coming to a stop. */
    public abstract void onSettle();
}
