package com.amazon.firecard.template;

import java.util.concurrent.TimeUnit;

/**
 * A {@link Progress} counted in units of time.
 */
public interface TimeProgress extends Progress {

    /**
     * @return the unit of the progress and its maximum
     */
    TimeUnit getUnit();

    @Override
    TimeProgress copy();
}
