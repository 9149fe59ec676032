package com.amazon.firecard.utility.clocks;

/**
 * A source of the current time, so that time can be supplied by tests.
 */
public interface Clock {

    /**
     * @return the current time, in the unit of the implementation
     */
    long currentTime();
}
