package com.amazon.firelauncher.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Objects that need to be tasked on with lower priority than others should implement this interface
 * <p>
 * The Priority is used to decide whether the object should be submitted to a low priority queue or
 * not. The Priority parameter can take 3 constants - HIGH, LOW and NORMAL.
 */
public interface Prioritized {
    /**
     * Marks the low priority annotation
     */
    int PRIORITY_LOW = 1;
    /**
     * Marks the high priority annotation
     */
    int PRIORITY_HIGH = -1;
    /**
     * Marks the normal priority annotation
     */
    int PRIORITY_NORMAL = 0;

    /**
     * Annotation class for valid priority values. Only flags 0 (normal), -1 (high) and
     * +1 (low) are valid
     */
    @Retention(RetentionPolicy.CLASS)
    @interface Priority {}

    /**
     * Returns the priority of the object.
     */
    @Priority
    int getPriority();
}
