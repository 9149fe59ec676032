package com.amazon.firelauncher.restrictions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.UserManager;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firelauncher.debugsettings.MockRestrictions;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.services.PrioritizedRunnable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link Initialized Initialized<ApplicationRestrictionManager>} that tracks the application restrictions
 * set for this application via {@link android.os.UserManager UserManager.getApplicationRestrictions()}.
 */
public class ApplicationRestrictionManager implements Initialized<ApplicationRestrictionManager> {
    private static final String TAG = FireLog.getTag(ApplicationRestrictionManager.class);

    private static ApplicationRestrictionManager instance;

    public interface Listener {
        /**
         * Invoked by {@link ApplicationRestrictionManager} when an application restriction has changed.
         */
        void onRestrictionChanged();
    }

    private ApplicationRestrictionReceiver receiver;
    /**
     * Package-private so it can be set before startReceiving(). If it is still null there, the
     * shared BackgroundExecutor is used.
     */
    Executor executor;

    /**
     * Moves the bundle re-read out of onReceive() and onto the executor. Actions other than the
     * restrictions-changed broadcast are ignored.
     */
    private static class ApplicationRestrictionReceiver extends BroadcastReceiver {
        private final static String TAG = FireLog.getTag(ApplicationRestrictionReceiver.class);
        private final ApplicationRestrictionManager manager;
        private final Executor executor;

        ApplicationRestrictionReceiver(final ApplicationRestrictionManager manager, final Executor executor) {
            this.manager = manager;
            this.executor = executor;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onReceive: " + intent);
            }
            switch (intent.getAction()) {
                case Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED:
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            manager.handleRestrictionChange();
                        }
                    });
                    break;
            }
        }

        public void unregisterReceiver(final Context context) {
            context.unregisterReceiver(this);
        }

        public void registerReceiver(final Context context) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            context.registerReceiver(this, filter);
        }
    }

    /**
     * Gates start and stop so that registration happens once per start and unregistration only
     * follows a start.
     */
    private final AtomicBoolean isReceiving = new AtomicBoolean(false);
    /**
     * Copy-on-write so handleRestrictionChange() can iterate on the executor while other threads
     * add or remove listeners.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    private Context context;

    /**
     * Null until the first read completes. Until then, isRestricted() reports false for every key.
     */
    private volatile Bundle restrictionBundle;

    /**
     * True while the receiver is registered with the system. Guarded by this manager's lock.
     */
    private boolean receiverRegistered;

    private final Initialized.InitializationHandler<ApplicationRestrictionManager> initHandler = Initialized.InitializationHandler.create(this);

    private ApplicationRestrictionManager() {
    }

    public boolean isInitialized() {
        return initHandler.isInitialized();
    }

    public void addInitializationListener(final Initialized.InitializationListener<ApplicationRestrictionManager> initializationListener) {
        initHandler.addInitializationListener(initializationListener);
    }

    public void removeInitializationListener(final Initialized.InitializationListener<ApplicationRestrictionManager> initializationListener) {
        initHandler.removeInitializationListener(initializationListener);
    }

    /**
     * Get a usable instance of {@link ApplicationRestrictionManager}
     * @return An instance of {@link ApplicationRestrictionManager}.
     */
    public synchronized static ApplicationRestrictionManager getInstance() {
        if (instance == null) {
            instance = new ApplicationRestrictionManager();
        }

        return instance;
    }

    /**
     * Registers to listen to {@link Intent#ACTION_APPLICATION_RESTRICTIONS_CHANGED} broadcasts to keep an up-to-date
     * source of information on the state of application restrictions. This needs to be called with a {@link Context}
     * e.g., an Activity before accurate information can be fetched via {@link #isRestricted(String)}. When the work done
     * in receiving restrictions is complete, initialization listeners will be notified.
     *
     * @param context The Context to register against.
     */
    public void startReceiving(final Context context) {
        // Only the first call after construction or after stopReceiving() does any work. Repeated
        // calls are no-ops.
        if (isReceiving.compareAndSet(false, true)) {
            // The executor and receiver are created once and reused across restarts, so the
            // receiver keeps the executor it was built with.
            if (executor == null) {
                executor = BackgroundExecutor.getInstance();
            }

            if (receiver == null) {
                receiver = new ApplicationRestrictionReceiver(this, executor);
            }

            // Keeps the application context so the manager does not hold on to the caller's
            // Activity. It must be set before the task below runs handleRestrictionChange().
            this.context = context.getApplicationContext();

            // Registration, the first read and setInitialized() run in this order on one task.
            // Initialization listeners therefore fire only after the first read attempt.
            executor.execute(new PrioritizedRunnable() {
                @Override
                public void run() {
                    synchronized (ApplicationRestrictionManager.this) {
                        if (isReceiving.get() && !receiverRegistered) {
                            receiver.registerReceiver(context.getApplicationContext());
                            receiverRegistered = true;
                        }
                    }
                    handleRestrictionChange();
                    initHandler.setInitialized();
                }

                @Override
                public int getPriority() {
                    return -1;
                }

                @Override
                public String toString() {
                    return "AppRestrictions";
                }
            });
        }
    }

    /**
     * If currently registered, unregister using the passed in {@code context}. If not registered, no action will be
     * taken. Notably, this does not unregister listeners.
     *
     * @param context The Context to unregister receiver from.
     */
    public void stopReceiving(final Context context) {
        // Unregisters only after a start. The receiver object is kept for a later
        // startReceiving().
        synchronized (this) {
            if (isReceiving.compareAndSet(true, false) && receiverRegistered) {
                receiver.unregisterReceiver(context.getApplicationContext());
                receiverRegistered = false;
            }
        }
    }

    /**
     * Returns true if currently receiving and listening to restrictions from the
     * operating system, false otherwise.
     *
     * @return True if currently receiving and listening to operating system
     * restriction changes.
     */
    public boolean isReceiving() {
        return isReceiving.get();
    }

    /**
     * Register a restriction listener to be notified when application restrictions change.
     *
     * @param listener A listener interested in restriction changes.  Must not be null.
     */
    public void registerRestrictionListener(final Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        } else if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Attempting to register a null listener");
        }
    }

    /**
     * Remove a previously registered restriction listener.
     *
     * @param listener A registered listener.  Must not be null.
     */
    public void unregisterRestrictionListener(final Listener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        } else if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Attempting to de-register a null or unregistered listener");
        }
    }

    /**
     * Fetches a restriction identified by {@code restrictionString} where this
     * implementation will fetch the system application restrictions provided to
     * user profiles.
     *
     * @param restrictionString Restriction to fetch state for
     * @return The state of the restriction identified by {@code
     * restrictionString} if present, false otherwise
     */
    public boolean isRestricted(final String restrictionString) {
        // A missing bundle and a missing key both read as not restricted.
        return restrictionBundle != null && restrictionBundle.containsKey(restrictionString)
                && restrictionBundle.getBoolean(restrictionString);
    }

    /**
     * Re-reads the bundle for this package and tells listeners. In mock mode the bundle comes from
     * MockApplicationRestrictions and no listener here is called. If UserManager is unavailable,
     * the previous bundle is kept and nobody is told.
     */
    void handleRestrictionChange() {
        if (!MockRestrictions.areMockRestrictionsEnabled()) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager == null) {
                return;
            }
            restrictionBundle = userManager.getApplicationRestrictions(context.getPackageName());

            for (Listener restrictionListener : listeners) {
                restrictionListener.onRestrictionChanged();
            }
        } else {
            restrictionBundle = MockApplicationRestrictions.getMockRestrictionBundle();
        }
    }
}
