package com.amazon.firecard.alexastateclient;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The base {@link AlexaFeature} implementation, with extra a simple method,
 * and protected getter and concurrency helper methods.
 *
 * @param <F> The concrete {@link AlexaFeature}.
 * @param <L> The concrete {@link AlexaFeature.OnChangeListener} and subtype.
 */
public abstract class BaseAlexaFeature<F extends AlexaFeature, L extends AlexaFeature.OnChangeListener>
        implements AlexaFeature<F, L> {
    /**
     * Used with a fixed amount of 2, so a getter blocks for at most two seconds before reading its
     * fields anyway.
     */
    private static final TimeUnit INIT_TIMEOUT_UNITS = TimeUnit.SECONDS;
    private final String tag;
    // Used to wait for settings initialization to complete
    private final CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Switches getters between device settings and mock values. Each subclass decides which
     * getters honor it.
     */
    public abstract void useMockAlexaState(boolean useMockValues);

    // Default to false.
    volatile boolean usingMocks = false;

    public BaseAlexaFeature(final String tag) {
        this.tag = tag;
    }

    /**
     * Used by subclasses to indicate that any previously initalization call to
     * {@link #initialize} has completed and getter calls to methods designed to
     * be called after initialization can proceed.
     */
    protected final void initializationComplete() {
        // The latch starts at one, so extra calls have no effect. Once released, isInitialized
        // stays true.
        initLatch.countDown();
    }

    /**
     * Blocks for a limited time until initialization has completed.
     *
     * @param featureName name of the setting being checked, used for logging.
     */
    protected final void waitForInitialization(final String featureName) {
        // This check is only for the warning. The await below decides whether to block.
        if (initLatch.getCount() > 0 && FireLog.isLoggable(tag, Log.WARN)) {
            FireLog.w(tag, String.format("Checking '%s' setting before initialization is complete.", featureName));
        }
        try {
            // On timeout the caller goes on and reads whatever the fields hold, usually their
            // defaults (false or null).
            if (!initLatch.await(2, INIT_TIMEOUT_UNITS)) {
                if (FireLog.isLoggable(tag, Log.ERROR)) {
                    FireLog.e(tag, "Timed out waiting for initialization.");
                }
            }
        } catch (final InterruptedException e) {
            // Restore the interrupt flag so callers can still see it. The method returns without
            // having waited.
            Thread.currentThread().interrupt();
            if (FireLog.isLoggable(tag, Log.ERROR)) {
                FireLog.e(tag, "Interrupted while waiting for initialization.", e);
            }
        }
    }

    /**
     * Has initialization completed?
     *
     * @return true if initialization has been marked complete.
     */
    public boolean isInitialized() {
        // Yes, if the count is zero (latch released/countdown reached).
        return initLatch.getCount() == 0;
    }
}
