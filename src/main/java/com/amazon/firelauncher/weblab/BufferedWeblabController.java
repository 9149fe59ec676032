package com.amazon.firelauncher.weblab;

import android.util.Log;

import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.utils.Signal;
import com.amazon.firelauncher.weblab.debug.ClientAccess;
import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a {@link WeblabController}, obviating the need for it to accumulate trigger requests
 * between safe calling times and allowing the calling process to snapshot the controller
 * state ahead of those times, ensuring that subsequent querying of the state returns a stable
 * and consistent view.
 *
 * Maintenance of these guarantees is achieved by a combination of intra-instance caching
 * behavior and external invalidation. With regard to caching, calls to the wrapped controller
 * are deferred until a treatment for a given weblab id has been requested, results are cached,
 * and the same treatment is always returned for a given weblab id. External triggering of
 * invalidation is achieved by signaling a {@code Signal} instance provided at create-time,
 * which when achieved results in all cached state being cleared. The controller will
 * internally observe updates made to the wrapped controller, set a dirty flag but not clear
 * the cache. Dispatch of update events will only occur when the provided {@code Signal} fires.
 *
 */
public class BufferedWeblabController extends WeblabControllerWrapper implements ClientAccess {
    private static final String TAG = FireLog.getTag(BufferedWeblabController.class);

    private final CopyOnWriteArraySet<WeblabController.UpdateListener> updateListeners = new CopyOnWriteArraySet<>();
    private final AtomicBoolean dirty = new AtomicBoolean(false);
    private final ConcurrentCache<String, Weblab.Treatment> cache = new ConcurrentCache<>();
    /**
     * Updates from the wrapped controller only mark the cache dirty. Cached treatments and our own
     * listeners stay as they are until the signal fires.
     */
    private final WeblabController.UpdateListener underlyingUpdateListener = new WeblabController.UpdateListener() {
        @Override
        public void onUpdated(WeblabController control) {
            dirty.set(true);
        }
    };
    private final Runnable invalidateAndNotify = new Runnable() {
        @Override
        public void run() {
            // The compare-and-set means one dirty period leads to one clear and one notification.
            // A signal while the cache is clean does nothing and keeps cached treatments.
            if (dirty.compareAndSet(true, false)) {
                cache.clear();
                notifyUpdateListeners();
            }
        }
    };
    private final Initialized.InitializationHandler<WeblabController> initHandler;
    private final ClientAccess debugAccess;

    private final Signal invalidateCache;

    /**
     * Constructs a {@code BufferedWeblabController} with the given underlying {@link WeblabController}
     * and {@code Signal}.
     * @param controller underlying WeblabController
     * @param invalidateSignal Signal for requesting cache clearance
     */
    BufferedWeblabController(final WeblabController controller, final Signal invalidateSignal) {
        super(controller);
        invalidateCache = Objects.requireNonNull(invalidateSignal);
        initHandler = Initialized.InitializationHandler.create(this, controller);
        // This is null when the wrapped controller does not implement ClientAccess, and getClient
        // then returns null.
        debugAccess = controller instanceof ClientAccess ? (ClientAccess) controller : null;
    }

    /**
     * Invalidates the internal cache, clearing the cache and dispatching an {@code
     * UpdateListener.onUpdated} event if the cache was dirty. This method is a convenience for
     * running {@code invalidateAndNotify}.
     */
    protected void invalidate() {
        invalidateAndNotify.run();
    }

    /**
     * Creates and initializes a {@code BufferedWeblabController} around the given {@code
     * WeblabController}.
     * @param controller controller to wrap
     * @param invalidateSignal signal that causes the controller to clear its cache
     */
    public static BufferedWeblabController create(final WeblabController controller, final Signal invalidateSignal) {
        final BufferedWeblabController bwc = new BufferedWeblabController(controller, invalidateSignal);
        bwc.init();
        return bwc;
    }

    /**
     * The underlying listener is registered before the signal is hooked up and before the
     * controller is marked initialized. This way updates that arrive before the first signal are
     * already recorded as dirty.
     */
    void init() {
        // This must call super, because our own addUpdateListener only stores listeners locally
        // and would never register with the wrapped controller.
        super.addUpdateListener(underlyingUpdateListener);
        invalidateCache.runWhenSignaled(invalidateAndNotify);
        initHandler.setInitialized();
    }

    @Override
    public boolean isInitialized() {
        return initHandler.isInitialized();
    }

    @Override
    public Weblab.Treatment getTreatmentAndRecordTrigger(final Weblab weblab) {
        Weblab.Treatment treatment;
        try {
            // Treatments are cached by weblab name, so only the first request reaches the wrapped
            // controller and records a trigger. Different Weblab objects with the same name share
            // one entry until invalidation.
            treatment = cache.getOrCreate(weblab.getName(), new Callable<Weblab.Treatment>() {
                @Override
                public Weblab.Treatment call() throws Exception {
                    return BufferedWeblabController.super.getTreatmentAndRecordTrigger(weblab);
                }
            });

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Returning %s for weblab %s", treatment.name(),
                        weblab.getName()));
            }
        } catch (ExecutionException | TimeoutException ex) {
            // The fallback call bypasses the cache, so its result is not stored and a later call
            // tries the cache again.
            RuntimeUtils.warnOrDie(TAG, "Unexpected exception", ex.getCause());
            treatment = super.getTreatmentAndRecordTrigger(weblab);
        } catch (InterruptedException ex) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted fetching " + weblab.getName(), ex);
            }
            // Restores the interrupt flag before falling back to an uncached call.
            Thread.currentThread().interrupt();
            treatment = super.getTreatmentAndRecordTrigger(weblab);
        }

        return treatment;
    }

    private void notifyUpdateListeners() {
        for (WeblabController.UpdateListener listener : updateListeners) {
            listener.onUpdated(this);
        }
    }

    @Override
    public void addInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        initHandler.addInitializationListener(listener);
    }

    @Override
    public void removeInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        initHandler.removeInitializationListener(listener);
    }

    @Override
    public void update() throws MobileWeblabException, InterruptedException, TimeoutException {
        // This clears the cache only if an earlier update marked it dirty. Changes caused by the
        // super.update call below are dispatched on the next signal or the next update.
        invalidate();
        super.update();
    }

    /** {@inheritDoc}
     *  <br><br>
     *  <b>Attention: </b>update listeners will be invoked at an undefined later point of time.
     */
    @Override
    public void addUpdateListener(final WeblabController.UpdateListener listener) {
        // Null listeners are ignored. Registered listeners are only called from
        // invalidateAndNotify.
        if (listener != null) {
            updateListeners.add(listener);
        }
    }

    @Override
    public void removeUpdateListener(final WeblabController.UpdateListener listener) {
        updateListeners.remove(listener);
    }

    @Override
    public IMobileWeblabClient getClient() {
        return debugAccess != null ? debugAccess.getClient() : null;
    }
}
