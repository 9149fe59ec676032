package com.amazon.firelauncher.templatedatasources;

/**
 * Marker interface for data sources that notify their consumers about changes.
 */
public interface NotifiesDataSource {}
