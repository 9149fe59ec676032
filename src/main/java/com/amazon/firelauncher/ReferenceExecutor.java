/*
 * Runs a task against a target of type T; a Creator builds targets and may throw on interruption
 * or timeout.
 */
package com.amazon.firelauncher;

import java.util.concurrent.TimeoutException;

public interface ReferenceExecutor<T> {
    interface Task<T> {
        void run(T target);
    }
    interface Creator<T> {
        T create() throws InterruptedException, TimeoutException;
    }

    void run(Task<T> task);
}
