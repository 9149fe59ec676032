package com.amazon.firelauncher.services;

/**
 * Runs work on the foreground (main) thread, possibly later, e.g. after the next draw.
 */
public interface ForegroundPoster {
    /** Runs each runnable at once on the calling thread. */
    ForegroundPoster IMMEDIATE_POSTER = new ForegroundPoster() {
        @Override
        public void post(final Runnable runnable) {
            runnable.run();
        }
    };

    void post(Runnable runnable);
}
