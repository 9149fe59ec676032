/*
 * Single no-argument callback reporting that a database was created.
 */
package com.amazon.firelauncher.images.storage;

public interface DbCreateCallback {
    void onDbCreated();
}
