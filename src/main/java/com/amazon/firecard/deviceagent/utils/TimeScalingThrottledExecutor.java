package com.amazon.firecard.deviceagent.utils;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of {@link ThrottledExecutor} with a logarithmically scaled delay between
 * {@link Runnable} execution depending on the number of previous pending operations (with different
 * {@link Runnable}s).
 *
 * The first operation is executed immediately. The delay before subsequent operations scales
 * logarithmically with the number of operations submitted in the meantime.
 *
 * Maintains a {@link AtomicReference} to hold the queued {@link Runnable}. This allows
 * tracking all pending operations without the use of a (possibly long) queue. On submitting a new
 * operation, the reference is atomically updated and the old {@link Runnable} is treated as an
 * overridden operation. The {@link Runnable} are executed on the given {@link Handler}.
 */
public class TimeScalingThrottledExecutor implements ThrottledExecutor {
    
    private final Handler mHandler;

    /**
     * Atomic reference which holds the {@link Runnable} object scheduled next.
     */
    private final AtomicReference<Runnable> mQueuedTask;

    /**
     * Delay between consecutive task execution. Scaling factor times ln(2) initially.
     */
    private long mDelayBetweenTasks;

    /**
     * Delay scale
     */
    private final long mScalingFactor;

    /**
     * time at which the last {@link Runnable} operation was submitted.
     */
    private long mLastSubmittedRequestTime;

    /**
     * Previous load.
     */
    private int mPreviousLoad;

    public TimeScalingThrottledExecutor(final Handler handler) {
        this(handler, TimeUnit.SECONDS.toMillis(1));
    }

    public TimeScalingThrottledExecutor(final Handler handler, final long scalingFactor) {

        // A non-positive scale would make every delay zero or negative, which removes the
        // throttling.
        if (handler == null || scalingFactor <= 0) {
            throw new IllegalArgumentException("Handler = " + handler + "; scalingFactor = "
                    + scalingFactor);
        }
        mHandler = handler;
        mScalingFactor = scalingFactor;
        mQueuedTask = new AtomicReference<>();

        //initial delay.
        mDelayBetweenTasks = calculateDelay(1);
        // A zero submit time makes the first task run immediately once uptime passes the initial
        // delay.
        mLastSubmittedRequestTime = 0;
        mPreviousLoad = 0;
    }

    @Override
    public synchronized void queueTask(final Runnable newTask) {
        // The quiet period has passed, so the task runs without throttling and the load restarts
        // at 1.
        if (shouldExecuteImmediately()) {
            mHandler.post(newTask);
            mPreviousLoad = 1;
        } else {
            // Only the newest task is kept. A queued task that has not run yet is replaced and
            // never runs.
            final boolean overridePendingTask = (mQueuedTask.getAndSet(newTask) != null);
            mPreviousLoad++;
            // Only the first task of a burst posts a delayed runner. Later tasks just swap the
            // reference that runner will read.
            if (!overridePendingTask) {
                //post a message to handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing on read lets the next queueTask post a fresh runner. Null here
                        // means clearQueuedTasks ran first.
                        final Runnable lastTask = mQueuedTask.getAndSet(null);
                        if (lastTask != null) {
                            lastTask.run();
                        }
                    }
                }, calculateDelayForRequest());
                // The delay was already computed from the old load, so the reset only affects the
                // next burst.
                mPreviousLoad = 1;
            }
        }
        // This is set on both paths. The next immediate-run check compares against this time plus
        // the latest delay.
        mLastSubmittedRequestTime = SystemClock.uptimeMillis();
    }

    @Override
    public boolean clearQueuedTasks() {
        // Uses only the atomic reference, not the lock. A runner already posted still fires but
        // finds null.
        return mQueuedTask.getAndSet(null) != null;
    }

    long calculateDelayForRequest() {
        // A load of 0 is treated like 1 so the delay never drops below the initial value.
        if (mPreviousLoad == 0 || mPreviousLoad == 1) {
            mDelayBetweenTasks = calculateDelay(1);
            return mDelayBetweenTasks;
        }
        mDelayBetweenTasks = calculateDelay(mPreviousLoad);
        return mDelayBetweenTasks;
    }

    boolean shouldExecuteImmediately() {
        return mLastSubmittedRequestTime + mDelayBetweenTasks < SystemClock.uptimeMillis();
    }

    /**
     * Scales the delay logarithmically.
     *
     * @param numOfPreviousRequests
     * @return scaledDelay
     */
    private long calculateDelay(final int numOfPreviousRequests) {
        // log1p(n) is ln(1+n). With the default 1000 ms scale, n=1 gives 693 ms, n=3 gives 1386 ms
        // and n=9 gives 2302 ms.
        final long scaledDelay = (long) (mScalingFactor * Math.log1p(numOfPreviousRequests));
        return scaledDelay;
    }

    int getPreviousLoad() {
        return mPreviousLoad;
    }
}
