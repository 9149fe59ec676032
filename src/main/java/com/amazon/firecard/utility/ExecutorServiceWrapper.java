/*
 * Delegates each ExecutorService and Executor method, unchanged, to one executor fixed at
 * construction, and adds no state or behaviour of its own. Shutdown, termination queries and task
 * submission all reach that same target. Shutting down the wrapper therefore shuts down the
 * wrapped executor, and each future or list returned comes straight from the target.
 */
package com.amazon.firecard.utility;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An {@link ExecutorService} that forwards every call to a target executor, so that subclasses can
 * give an existing executor another type.
 */
public class ExecutorServiceWrapper implements ExecutorService {

    /**
     * This is the only state the wrapper has; it owns no queue or threads, so any other holder of
     * this executor sees and changes the same tasks and shutdown state.
     */
    private final ExecutorService target;

    public ExecutorServiceWrapper(final ExecutorService target) {
        // An absent target fails here with a NullPointerException, not later on the first
        // forwarded call.
        this.target = Objects.requireNonNull(target);
    }

    @Override
    public void shutdown() {
        target.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        // The list of never-started tasks comes from the target; the wrapper tracks no tasks
        // itself.
        return target.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return target.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return target.isTerminated();
    }

    @Override
    public boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
        // This blocks inside the target, and true means the target itself has terminated.
        return target.awaitTermination(timeout, unit);
    }

    @Override
    public <T> Future<T> submit(final Callable<T> task) {
        return target.submit(task);
    }

    @Override
    public <T> Future<T> submit(final Runnable task, final T result) {
        return target.submit(task, result);
    }

    @Override
    public Future<?> submit(final Runnable task) {
        return target.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return target.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks, final long timeout,
            final TimeUnit unit) throws InterruptedException {
        return target.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        return target.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks, final long timeout, final TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return target.invokeAny(tasks, timeout, unit);
    }

    @Override
    public void execute(final Runnable command) {
        target.execute(command);
    }
}
