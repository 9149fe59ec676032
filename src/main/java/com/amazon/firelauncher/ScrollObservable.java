/*
 * Defines a push-style scroll source. Listeners register, and a producer calls the notify methods
 * of SimpleScrollObservable, which pass only changed offsets or states to each registered
 * listener. getScroll returns the last offset given to notifyOnScrolled, so callers can poll it
 * without listening. Scroll states are plain ints marked by an annotation kept only in source.
 */
package com.amazon.firelauncher;

import com.amazon.firecard.utility.ArraySet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Scroll observers can register themselves/attach to a scroll observable
 * and get notified of scroll events, and unregister their listeners
 * when they are done consuming the scroll events
 */
public interface ScrollObservable {
    void registerOnScrollListener(OnScrollListener listener);
    void unregisterOnScrollListener(OnScrollListener listener);
    int getScroll();

    int SCROLL_STATE_IDLE = 0;
    int SCROLL_STATE_SETTLING = 1;
    int SCROLL_STATE_SCROLLING = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface ScrollState { }

    interface OnScrollListener {
        void onScrolled(int offset);
        void onScrollStateChanged(@ScrollState int state);
    }

    /**
     * ScrollObservable reference implementation
     */
    class SimpleScrollObservable implements ScrollObservable {
        private final ArraySet<OnScrollListener> registeredListeners = new ArraySet<>();
        /**
         * prevOffset starts at 0 and prevState at idle, so a first notification of offset 0 or of
         * the idle state is dropped as unchanged.
         */
        private int prevOffset, prevState = SCROLL_STATE_IDLE;

        @Override
        public void registerOnScrollListener(OnScrollListener listener) {
            this.registeredListeners.add(listener);
        }

        @Override
        public void unregisterOnScrollListener(OnScrollListener listener) {
            this.registeredListeners.remove(listener);
        }

        public void notifyOnScrolled(int offset) {
            if (offset == this.prevOffset) {
                return;
            }
            this.prevOffset = offset;
            // Walking from the last index down means a listener that unregisters itself during its
            // callback does not cause a not-yet-visited listener to be skipped, as long as removal
            // shifts only later entries.
            for (int i = this.registeredListeners.size() - 1; i >= 0; --i) {
                this.registeredListeners.valueAt(i).onScrolled(offset);
            }
        }

        public void notifyOnScrollStateChanged(int state) {
            if (state == this.prevState) {
                return;
            }
            this.prevState = state;
            for (int i = this.registeredListeners.size() - 1; i >= 0; --i) {
                this.registeredListeners.valueAt(i).onScrollStateChanged(state);
            }
        }

        @Override
        public int getScroll() {
            return this.prevOffset;
        }
    }
}
