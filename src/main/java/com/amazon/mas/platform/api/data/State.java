package com.amazon.mas.platform.api.data;

/**
 * Locker state of an app-store entitlement.
 */
public enum State {
    AVAILABLE, ARCHIVED
}
