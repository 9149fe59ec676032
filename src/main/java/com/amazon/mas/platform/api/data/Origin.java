package com.amazon.mas.platform.api.data;

/**
 * How an app-store entitlement was obtained: shared by another user or owned by this one.
 */
public enum Origin {
    SHARED, OWNED
}
