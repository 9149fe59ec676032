package com.amazon.firelauncher.utils;

import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firelauncher.services.BackgroundExecutor;

/**
 * Shared executor for file work.
 */
public final class IoUtils {
    private static volatile SerialExecutor serialExecutor;

    private IoUtils() {
    }

    /** One background executor that runs file work in order, created on first use. */
    public static SerialExecutor getSerialExecutor() {
        if (serialExecutor == null) {
            synchronized (IoUtils.class) {
                if (serialExecutor == null) {
                    serialExecutor = BackgroundExecutor.create("IoUtils");
                }
            }
        }
        return serialExecutor;
    }
}
