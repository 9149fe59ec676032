package com.amazon.firecard.deviceagent.filters;

/**
 * Interface for a filter manager.
 */
public interface QueryFilterManager {

    /**
     * Sets the blacklist filter.
     * @param filter Blacklisting filter
     */
    void setBlacklistFilter(QueryFilter filter);
}
