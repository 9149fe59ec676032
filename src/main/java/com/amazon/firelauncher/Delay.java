package com.amazon.firelauncher;

import java.util.concurrent.TimeUnit;

/**
 * A length of time.
 */
public interface Delay {

    /**
     * @param unit the time unit
     * @return this delay expressed in {@code unit}.
     */
    long as(TimeUnit unit);
}
