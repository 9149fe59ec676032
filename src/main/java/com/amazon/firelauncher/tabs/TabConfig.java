/*
 * Indexed list of tab specs, read from index 0 to size() - 1.
 */
package com.amazon.firelauncher.tabs;

public interface TabConfig {
    TabSpec get(int i);
    int size();
}
