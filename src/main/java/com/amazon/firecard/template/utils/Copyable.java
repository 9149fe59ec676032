package com.amazon.firecard.template.utils;

/**
 * An object that can make a deep copy of itself.
 */
public interface Copyable {

    /**
     * @return a deep copy of this object
     */
    Object copy();
}
