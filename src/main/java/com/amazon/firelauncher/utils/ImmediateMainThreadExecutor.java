package com.amazon.firelauncher.utils;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread: at once when called there, otherwise posted to it.
 */
public class ImmediateMainThreadExecutor implements Executor {
    @Override
    public void execute(final Runnable command) {
        Utils.runOnMain(command);
    }
}
