/*
 * Puts off building the real weblab controller and stands in for it until it exists. init runs the
 * provider on the executor, either at once or after the configured delay; the delay applies only
 * once a stored preference flag is true, and init itself sets that flag. Until the provider's
 * controller is published in the atomic reference, setWeblabs buffers weblabs per group,
 * getWeblabs returns the buffered union and treatments fall back to each weblab's default. After
 * that, every call is forwarded. Listeners go through ListenerForwarding, which re-sends the
 * underlying controller's events with this instance as the source and opens the latch that update
 * waits on.
 */
package com.amazon.firelauncher.weblab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.Delay;
import com.amazon.firelauncher.LauncherPreferences;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firelauncher.weblab.debug.ClientAccess;
import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Weblab controller that delays its underlying controller acquisition until a configurable Delay
 * has elapsed.
 */
public final class DelayedWeblabController implements WeblabController, ClientAccess {

    private static final String TAG = FireLog.getTag(DelayedWeblabController.class);

    /**
     * Only consulted in init, and it only takes effect when the stored flag under delayInitKey is
     * already true.
     */
    private final Delay delay;
    /**
     * Preference key whose stored true value turns the delay on; init writes true under it on
     * every call.
     */
    private final String delayInitKey;

    private final SharedPreferences prefs;
    /**
     * Only used to post the delayed start; the posted task just hands initRunnable to the
     * executor, so the provider never runs on this handler's thread.
     */
    private final Handler scheduler;
    /**
     * Runs initRunnable, which may block inside the provider, and also the commit of the
     * preference edit.
     */
    private final Executor executor;

    /**
     * Buffers weblabs by group id until a controller is published. Guarded by synchronizing on the
     * map itself; initRunnable drains and clears it under the same lock.
     */
    private final Map<String, Set<Weblab>> weblabs = new HashMap<>();
    /**
     * Null until initRunnable finishes; once non-null, every public method forwards to it.
     */
    private final AtomicReference<WeblabController> controller = new AtomicReference<>(null);
    private final Callable<WeblabController> controllerProvider;
    private final ListenerForwarding listenerForwarding = new ListenerForwarding();
    /**
     * Count of one, released by ListenerForwarding.onInitialized or by the fallback path; update
     * blocks on it.
     */
    private final CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Only stores its arguments and rejects nulls; nothing is scheduled until init is called,
     * which create does.
     */
    DelayedWeblabController(final Delay delay,
                            final String delayInitKey,
                            final SharedPreferences prefs,
                            final Handler scheduler,
                            final Executor executor,
                            final Callable<WeblabController> controllerProvider) {

        this.delay = Objects.requireNonNull(delay);
        this.delayInitKey = Objects.requireNonNull(delayInitKey);
        this.prefs = Objects.requireNonNull(prefs);
        this.scheduler = Objects.requireNonNull(scheduler);
        this.executor = Objects.requireNonNull(executor);
        this.controllerProvider = Objects.requireNonNull(controllerProvider);
    }

    /**
     * @param context used to create and obtain an instance of {@link SharedPreferences}
     * @param delay of time to await before requesting the real {@link WeblabController}
     * @param executor {@link Executor} to use when asynchronously requesting the real
     *                 {@link WeblabController}
     * @param controllerProvider source of the real {@link WeblabController}
     */
    public static WeblabController create(final Context context,
                                          final Delay delay,
                                          final Executor executor,
                                          final Callable<WeblabController> controllerProvider) {
        // Wires in a fixed preference key, the cache shared preferences, and a handler on the main
        // looper.
        final DelayedWeblabController wlc =
                new DelayedWeblabController(delay,
                        "delay_weblab_init",
                        LauncherPreferences.getCacheSharedPreferences(context),
                        new Handler(Looper.getMainLooper()),
                        executor,
                        controllerProvider);
        wlc.init();
        return wlc;
    }

    /**
     * Each call schedules another initRunnable, so it is meant to be called once per instance, as
     * create does.
     */
    void init() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "init");
        }

        final Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "real init");
                }

                final WeblabController control;
                try {
                    control = controllerProvider.call();
                } catch (Exception ex) {
                    // After warnOrDie returns, the code falls back to a controller that answers C
                    // for every weblab instead of leaving the reference null.
                    RuntimeUtils.warnOrDie(TAG,
                            "Error acquiring underlying WeblabController",
                            ex);
                    final WeblabController fallback = new ControlOnlyWeblabController();
                    controller.set(fallback);
                    // ControlOnlyWeblabController calls init listeners back at once, so this line
                    // already runs onInitialized and releases initLatch.
                    fallback.addInitializationListener(listenerForwarding);
                    fallback.addUpdateListener(listenerForwarding);
                    // release waiters here as well, in case the fallback reports no init callback
                    initLatch.countDown();
                    return;
                }

                // Drains under the same lock setWeblabs takes. A concurrent setWeblabs therefore
                // either lands in the buffer before the drain or, in its re-check, sees the
                // published controller. Each group's set is copied before it is handed over.
                synchronized (weblabs) {
                    for (final Map.Entry<String, Set<Weblab>> entry : weblabs.entrySet()) {
                        control.setWeblabs(entry.getKey(), new HashSet<>(entry.getValue()));
                    }
                    weblabs.clear();
                    // Publishing inside the lock is what makes the re-check in setWeblabs
                    // reliable.
                    controller.set(control);
                }

                // Until the underlying controller reports initialization through this listener,
                // initLatch stays closed and update keeps waiting.
                control.addInitializationListener(listenerForwarding);
                control.addUpdateListener(listenerForwarding);
            }
        };

        final long delayMillis = delay.as(TimeUnit.MILLISECONDS);
        // Both conditions must hold. On a first start (flag false), or with a delay of 0 ms or
        // less, init starts immediately on the executor. On a later start with a 5000 ms delay,
        // the start is posted 5000 ms out.
        if (prefs.getBoolean(delayInitKey, false) && delayMillis > 0L) {
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    executor.execute(initRunnable);
                }
            };

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "delaying real init for " + delayMillis + " ms");
            }
            scheduler.postDelayed(run, delayMillis);

        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "real init with no delay");
            }
            executor.execute(initRunnable);
        }

        // ensure this applies to future starts
        Utils.commitPreferenceEdit(prefs.edit().putBoolean(delayInitKey, true), executor);
    }

    @Override
    public boolean isInitialized() {
        // True only when a controller has been published and that controller itself reports being
        // initialized.
        final WeblabController wc = controller.get();
        return wc != null && wc.isInitialized();
    }

    @Override
    public void update() throws MobileWeblabException,
            InterruptedException,
            TimeoutException {
        try {
            // Waits with no timeout until the latch is released, so an update call made before
            // initialization blocks its thread.
            initLatch.await();

            WeblabController wc = controller.get();
            if (wc != null) {
                wc.update();
            }

        } catch (InterruptedException ex) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Interrupted waiting for base init", ex);
            }
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void setWeblabs(final String groupId, final Collection<Weblab> weblabs) {
        // Lock-free fast path for the common case where a controller has already been published.
        final WeblabController wc = controller.get();
        if (wc != null) {
            wc.setWeblabs(groupId, weblabs);
            return;
        }

        synchronized (this.weblabs) {
            // Re-checked under the lock because initRunnable may have published and drained the
            // buffer since the read above. Without this, these weblabs would sit in a buffer
            // nobody reads.
            final WeblabController published = controller.get();
            if (published != null) {
                published.setWeblabs(groupId, weblabs);
                return;
            }
            // Replaces a group's contents wholesale. For example, setWeblabs("g", {A, B}) followed
            // by setWeblabs("g", {C}) leaves only {C} for "g", and other groups are untouched. An
            // empty collection leaves an empty set for the group.
            Set<Weblab> set = this.weblabs.get(groupId);
            if (set == null) {
                set = new HashSet<>();
                this.weblabs.put(groupId, set);
            }
            set.clear();
            set.addAll(weblabs);
        }
    }

    @Override
    public Collection<Weblab> getWeblabs() {
        final WeblabController wc = controller.get();
        if (wc != null) {
            return wc.getWeblabs();
        }

        // Before publication, returns an unmodifiable snapshot of all groups merged, with weblabs
        // present in several groups collapsing to one.
        final Set<Weblab> s = new HashSet<>();
        synchronized (weblabs) {
            for (final Map.Entry<String, Set<Weblab>> entry : weblabs.entrySet()) {
                s.addAll(entry.getValue());
            }
            return Collections.unmodifiableSet(s);
        }
    }

    @Override
    public Weblab.Treatment getTreatmentAndRecordTrigger(final Weblab weblab) {
        Weblab.Treatment t;
        final WeblabController wc = controller.get();
        if (wc != null) {
            t = wc.getTreatmentAndRecordTrigger(weblab);
        } else {
            // With no controller yet, the weblab's own default is returned and no trigger is
            // recorded anywhere.
            t = weblab.getDefaultTreatment();
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Returning %s for weblab %s", t.name(), weblab.getName()));
        }
        return t;
    }

    @Override
    public void addInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        // Routing through the forwarder lets listeners registered before the real controller
        // exists still receive its events later.
        listenerForwarding.addInitializationListener(listener);
    }

    @Override
    public void removeInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        listenerForwarding.removeInitializationListener(listener);
    }

    @Override
    public void addUpdateListener(final WeblabController.UpdateListener listener) {
        listenerForwarding.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(final WeblabController.UpdateListener listener) {
        listenerForwarding.removeUpdateListener(listener);
    }

    @Override
    public IMobileWeblabClient getClient() {
        // Null until a controller is published, and also when that controller does not implement
        // ClientAccess, as with the control-only fallback.
        IMobileWeblabClient client = null;
        final WeblabController wc = controller.get();
        if (wc instanceof ClientAccess) {
            client = ((ClientAccess) wc).getClient();
        }
        return client;
    }

    /**
     * Registered on the underlying controller as its only init and update listener. It fans each
     * event out to this instance's own listeners, naming the outer controller as the source.
     */
    private final class ListenerForwarding
            implements Initialized.InitializationListener<WeblabController>, WeblabController.UpdateListener {

        /**
         * The outer instance, so the isInitialized check in addInitializationListener requires
         * both a published controller and its own initialization.
         */
        private final WeblabController controller = DelayedWeblabController.this;

        private final Set<Initialized.InitializationListener<WeblabController>> initListeners =
                new CopyOnWriteArraySet<>();

        private final Set<WeblabController.UpdateListener> updateListeners =
                new CopyOnWriteArraySet<>();

        /**
         * The check and the add happen under the same lock that onInitialized takes to snapshot
         * the set. A listener registered after initialization is called directly, outside the
         * lock.
         */
        void addInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
            if (listener != null) {
                synchronized (initListeners) {
                    if (!controller.isInitialized()) {
                        initListeners.add(listener);
                        return;
                    }
                }
                listener.onInitialized(controller);
            }
        }

        void removeInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
            initListeners.remove(listener);
        }

        void addUpdateListener(final WeblabController.UpdateListener listener) {
            if (listener != null) {
                updateListeners.add(listener);
            }
        }

        void removeUpdateListener(final WeblabController.UpdateListener listener) {
            updateListeners.remove(listener);
        }

        @Override
        public void onInitialized(final WeblabController initializer) {
            // Opened before listeners are dispatched, so threads blocked in update are not held up
            // by slow callbacks.
            initLatch.countDown();

            final List<Initialized.InitializationListener<WeblabController>> pending;
            synchronized (initListeners) {
                // Snapshotted under the lock so callbacks run without holding it. Listeners stay
                // in the set, so a second onInitialized would notify them again.
                pending = new ArrayList<>(initListeners);
            }
            for (final Initialized.InitializationListener<WeblabController> listener : pending) {
                // Each callback is guarded, so one listener's exception goes to warnOrDie rather
                // than directly ending the loop.
                try {
                    listener.onInitialized(controller);
                } catch (Exception ex) {
                    RuntimeUtils.warnOrDie(TAG, "Error dispatching onInitialized to " + listener, ex);
                }
            }
        }

        @Override
        public void onUpdated(final WeblabController weblabController) {
            // Iterates a copy-on-write snapshot, so listeners added or removed during dispatch do
            // not disturb this pass.
            for (final WeblabController.UpdateListener listener : updateListeners) {
                try {
                    listener.onUpdated(controller);
                } catch (Exception ex) {
                    RuntimeUtils.warnOrDie(TAG, "Error dispatching onUpdated to " + listener, ex);
                }
            }
        }
    }
}
