package com.amazon.firecard.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Guarantees task execution occurs in FIFO.
 */
public interface SerialExecutor extends ExecutorService {

    /**
     * Constructor methods to creates instances of SerialExecutor
     */
    final class Factory {
        private Factory(){}

        /**
         * Provides a SerialExecutor backed by the single thread pool backing an {@link Executors#newSingleThreadExecutor(ThreadFactory)}
         * see {@link Executors#newSingleThreadExecutor(ThreadFactory)} for additional specs information
         *
         * @param es The thread factory which provides the thread that backs the backing native executor
         * @return a new SerialExecutor
         */
        public static SerialExecutor newSingleThreadExecutor(ThreadFactory es) {
            return new SerialExecutorWrapper(Executors.newSingleThreadExecutor(es));
        }

        private static class SerialExecutorWrapper extends ExecutorServiceWrapper implements SerialExecutor {
            public SerialExecutorWrapper(ExecutorService target) {
                super(target);
            }
        }
    }
}
