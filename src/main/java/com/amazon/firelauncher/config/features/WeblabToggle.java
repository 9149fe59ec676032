package com.amazon.firelauncher.config.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firelauncher.weblab.WeblabId;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>A class to centralize the logic required to use Weblab treatments as a feature toggle.</p>
 *
 *<p>The flow of operation for this class is:</p>
 * <ul>
 *     <li>[Constructor]
 *         <ul>
 *             <li>Schedule a prefetch on the given executor, which reads the last known weblab value
 *                 persisted in shared preferences for the current account.</li>
 *         </ul>
 *     </li>
 *     <li>{@link #startReceiving(Executor, WeblabController)} is called
 *         <ul>
 *             <li>Only the first call does anything. An Initialized.InitializationListener waits until the
 *                 WeblabController is initialized, reports the current treatment to the WeblabInitHandler and
 *                 attaches an update listener.</li>
 *             <li>If an update changes the treatment state, the authoritative status is updated and persisted,
 *                 and registered listeners are notified.</li>
 *         </ul>
 *     </li>
 *     <li>Once the prefetch and the initialization listener both have reported to the shared
 *         WeblabInitHandler, the two values are compared. If they differ, the authoritative status is set
 *         to the current value, which is also persisted.</li>
 *     <li>{@link #isEnabled()} returns false in demo mode. Otherwise it returns the authoritative status,
 *         reading the last known value from shared preferences if no status has been determined yet.</li>
 * </ul>
 */
public abstract class WeblabToggle {

    /** Weblab handler that compares the last known and the current weblab once both are available. */
    private final WeblabInitHandler weblabInitHandler;

    /** Application context. */
    private final Context context;

    /**
     * Implementation to provide an account ID.
     * {@link AccountIdProvider#getAccountId()} is a synchronous call that may block, which is why
     * {@link #prefetch()} is run on a separate executor.
     */
    private final AccountIdProvider accountProvider;

    /** Authoritative status for whether this Weblab toggle is currently enabled. */
    private final AtomicReference<Boolean> weblabEnabled = new AtomicReference<Boolean>(null);

    /** Shared preferences for writing last known weblab status. */
    private final SharedPreferences prefs;

    /** A flag for deciding whether to skip triggering a background prefetch. Used to prevent running multiple prefetches. */
    private final AtomicBoolean prefetchStarted = new AtomicBoolean(false);

    /** DemoMode manager; in demo mode the toggle is never enabled. */
    private final DemoModeManager demoModeManager;

    /**
     * A flag recording whether {@link #startReceiving(Executor, WeblabController)} has already been called.
     */
    private final AtomicBoolean isReceiving = new AtomicBoolean(false);

    /** The weblabs log tag from the deriving WeblabToggle. */
    private final String tag;

    /** A set of listeners interested in knowing about changes to this weblab. */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Listener interface for knowing when a weblab's authoritative state changes.
     */
    public interface Listener {
        /**
         * Called to notify clients of changes to the treatment state of a weblab.
         *
         * @param weblabState The new treatment state of the weblab.
         */
        public void onChange(boolean weblabState);
    }

    /**
     * Constructor.
     *
     * @param context Context to use for evaluation.
     * @param accountId The WeblabId to use to construct an account_id for this weblab toggle.
     * @param demoModeManager Demo mode manager to use to skip weblab evaluation if in demo mode.
     * @param prefetchExecutor Executor to schedule work on a separate thread to avoid affecting app startup.
     * @param tag Log tag to use for these logs.
     */
    WeblabToggle(final Context context, final WeblabId accountId,
            final DemoModeManager demoModeManager, final Executor prefetchExecutor, final String tag) {
        // Only the application context is kept, so the toggle does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        accountProvider = AccountIdProvider.getInstance(context, accountId);
        this.prefs = LauncherPreferenceManager.getNonRestorableSharedPreferences(context);
        // The handler shares the same AtomicReference, so whatever it sets is what isEnabled()
        // returns.
        weblabInitHandler = new WeblabInitHandler(this.context, weblabEnabled, accountProvider);
        this.demoModeManager = demoModeManager;
        this.tag = tag;

        // Prefetch runs on the executor because reading the account ID may block.
        prefetchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                prefetch();
            }
        });
    }

    /**
     * Prefetches the information for this weblab test id from shared preferences.
     * This allows for rapid determination of the weblab's state in determining behavior
     * requested by {@link #isEnabled()}. This has the ability to block and should be called
     * on a background thread.
     */
    private void prefetch() {
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, "prefetch() on " + Thread.currentThread().getName());
        }
        // The guard keeps prefetch to a single run per toggle even if it is called again. The log
        // line above is still written on every call.
        if (!prefetchStarted.compareAndSet(false, true)) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - prefetch already triggered");
            }
            return;
        }

        demoModeManager.prefetch(context);
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, " - requested DemoMode prefetch");
        }

        // This may block in AccountIdProvider.getAccountId(), which is why prefetch runs on the
        // executor and not on the constructing thread.
        final String accountId = accountProvider.getAccountId();
        // A stored -1 or a missing key both mean no value has been seen for this account. The
        // value is read before validation so it can be reused below.
        final int lastWeblab = getLastWeblab(accountId);
        // Validation fails for an empty or null account and for an account with nothing stored. In
        // that case the status is forced to false, and the handler is told "unknown" so that the
        // current treatment is persisted once it arrives.
        if (!validateWeblabForAccount(accountId)) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "weblab not valid. Setting weblabEnabled to false");
            }
            weblabEnabled.set(false);
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - last known weblab value: null");
            }
            // Null is stored by the handler as -1. Because any current value (0 or 1) differs from
            // -1, doPostInit will always write the current treatment in this case.
            weblabInitHandler.setLastWeblab(null);
        } else {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - performing initial weblab read");
            }

            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - last known weblab value: " + lastWeblab);
            }
            // A last weblab of -1 means no value has been seen before
            weblabInitHandler.setLastWeblab(lastWeblab == -1 ? null : (lastWeblab != 0));

            // Only a stored 1 counts as enabled here. 0 gives false.
            final boolean enabled = lastWeblab == 1;
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - treatment enabled? " + enabled);
            }

            // boolean_treatment == true for T1, false for C
            if (weblabEnabled.compareAndSet(null, enabled)) {
                // Prefetch was the first one to write to the authoritative status
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, " - prefetch successful");
                }
            } else {
                // The authoritative status was already written elsewhere
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, " - prefetch too late");
                }
            }
        }
    }

    /**
     * <p>
     * Starts listening to the weblab for updates. Only the first call to this method
     * has an effect; every subsequent call does nothing.
     * </p>
     *
     * <p>
     * When an update changes the treatment state, the authoritative status is updated and
     * persisted, and registered listeners are notified on the given executor.
     * </p>
     *
     * @param mainThreadExecutor Executor on which registered listeners are notified.
     * @param weblabController The weblab controller that abstracts away interaction with the weblab for us.
     */
    public void startReceiving(final Executor mainThreadExecutor, final WeblabController weblabController) {
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, "startReceiving()");
        }
        // getAndSet makes the first caller win atomically. Later callers return without adding a
        // second set of listeners to the controller.
        if (isReceiving.getAndSet(true)) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - already called");
            }
            return;
        }

        final Initialized.InitializationListener<WeblabController> initListener = new Initialized.InitializationListener<WeblabController>() {

            @Override
            public void onInitialized(final WeblabController weblabController) {
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, "onInitialized( WeblabController )");
                }

                // Set the current weblab authority to match that of this app launch event
                final boolean inTreatment = isTreatmentEnabled(weblabController);
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, " - onInitialized() :: in treatment? " + inTreatment + " weblabEnabled? " + weblabEnabled);
                }
                // This is one of the two reports the handler waits for. Prefetch sends the other
                // one, and they may arrive in either order.
                weblabInitHandler.setCurrentWeblab(inTreatment);

                weblabController.addUpdateListener(new WeblabController.UpdateListener() {
                    @Override
                    public void onUpdated(final WeblabController weblabController) {
                        if (FireLog.isLoggable(tag, Log.INFO)) {
                            FireLog.i(tag, String.format("onUpdated( WeblabController ) inTreatment? %s weblabEnabled? %s", inTreatment, weblabEnabled));
                        }
                        // Only going to treat T1 as true/enabled
                        final boolean isTreatmentEnabled = isTreatmentEnabled(weblabController);
                        if (FireLog.isLoggable(tag, Log.INFO)) {
                            FireLog.i(tag, " - onUpdated() :: isTreatmentEnabled? " + isTreatmentEnabled);
                        }

                        // The null check must come first. Comparing a primitive boolean with a
                        // null Boolean would unbox it and throw a NullPointerException.
                        if (weblabEnabled.get() == null || isTreatmentEnabled != weblabEnabled.get()) {
                            if (FireLog.isLoggable(tag, Log.INFO)) {
                                FireLog.i(tag, " - updating authoritative setting");
                            }
                            // The status is set before listeners are queued and before the value
                            // is persisted, so isEnabled() already returns the new value when
                            // onChange runs.
                            weblabEnabled.set(isTreatmentEnabled);

                            // Listeners run on the given executor, not on the thread that
                            // delivered the update.
                            mainThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // CopyOnWriteArraySet iterates over a snapshot. A listener
                                    // registered or removed while this loop runs does not affect
                                    // the current pass and causes no
                                    // ConcurrentModificationException.
                                    for (final Listener l : listeners) {
                                        l.onChange(isTreatmentEnabled);
                                    }
                                }
                            });

                            final SharedPreferences.Editor editor = prefs.edit();
                            // The value is stored as 1 or 0, matching what getLastWeblab and
                            // validateWeblabForAccount expect. The key is built from the account
                            // ID at the moment of the update.
                            editor.putInt(getWeblabKey(accountProvider.getAccountId()), isTreatmentEnabled ? 1 : 0);
                            Utils.commitPreferenceEdit(editor);
                        } else {
                            if (FireLog.isLoggable(tag, Log.INFO)) {
                                FireLog.i(tag, " - treatment state unchanged");
                            }
                        }
                        // Keep the handler's current value in step with the latest treatment.
                        weblabInitHandler.setCurrentWeblab(isTreatmentEnabled);
                    }
                });
            }
        };

        // If the controller is already initialized, the listener runs right away on the calling
        // thread. Otherwise it runs whenever the controller reports initialization.
        if (weblabController.isInitialized()) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "init() WeblabController already initialized");
            }
            initListener.onInitialized(weblabController);
        } else {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "init() waiting for WeblabController to finish initialization");
            }
            weblabController.addInitializationListener(initListener);
        }
    }

    /**
     * Determines if the weblab toggle is enabled.
     * If no authoritative status has been determined yet, the last known value is read
     * from shared preferences.
     *
     * @return true if feature is Enabled, false otherwise.
     */

    public boolean isEnabled() {
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, "isEnabled()");
        }
        // Null means the demo mode value is not known yet, for example when the demo prefetch has
        // not finished.
        Boolean isDemo = demoModeManager.isDemo();
        if (isDemo == null) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - demo mode value wasn't available in time");
            }
            // After this call the value is read again. If it is still null, warnOrDie is called
            // and the code falls back to "not demo".
            demoModeManager.startReceiving(context);
            isDemo = demoModeManager.isDemo();
            if (isDemo == null) {
                RuntimeUtils.warnOrDie(tag, "Demo still null after startReceiving() completed");
                isDemo = false;
            }
        }

        // Demo mode always wins. The weblab status is neither read nor changed while in demo mode.
        if (isDemo) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - in Demo mode, not enabling");
            }
            return false;
        }

        // This is reached when neither prefetch, the handler nor an update has set a status yet.
        // The read happens on the caller's thread and may block on the account ID.
        if (weblabEnabled.get() == null) {
            final String accountId = accountProvider.getAccountId();
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - initial background weblab read failed to complete in time");
            }
            // No status determined yet, just read from shared preferences
            if (!validateWeblabForAccount(accountId)) {
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, "weblab not valid. Setting weblabEnabled to false");
                }
                weblabEnabled.compareAndSet(null, false);
            } else {
                // As in prefetch, only a stored 1 means enabled.
                weblabEnabled.compareAndSet(null, getLastWeblab(accountId) == 1);
            }
        }
        // The status is non-null here, because every path above sets it and no code in this class
        // sets it back to null.
        final boolean enabled = weblabEnabled.get();
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, " - enabled? " + enabled);
        }
        return enabled;
    }

    /**
     * @param listener The new listener to receiving weblab state updated.
     */
    public void registerListener(final Listener listener) {
        // Since listeners is a set, registering the same listener twice (by equals) notifies it
        // only once.
        listeners.add(listener);
    }

    /**
     * @param listener The listener to remove from the listener list.
     */
    public void unregisterListener(final Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Treatment enabled states are saved into shared preferences.
     *
     * @param accountId The account_id to use for this weblab.
     * @return The last-read treatment value for the current account.
     *         Defaults to -1 if one could not be found.
     */
    private int getLastWeblab(final String accountId) {
        // -1 is the sentinel for "no value stored". Stored values are otherwise 0 or 1.
        return prefs.getInt(getWeblabKey(accountId), -1);
    }

    /**
     * Determines if the current state of the weblab can be used for determining whether
     * the weblab is enabled or not for the current account.
     *
     * This yields false if the account is empty or null, or if no last weblab value
     * has been stored for the account.
     *
     * @param accountId The account_id to use to determine if the weblab is valid for
     *                  this account in terms a weblab having valid data for the specified
     *                  account.
     * @return TRUE if the weblab can be used for this account, FALSE otherwise.
     */
    private boolean validateWeblabForAccount(final String accountId) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(accountId)) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, " - account is empty or null. weblab not valid");
            }
            return false;
        }

        // An account with no stored value is not valid, even when the account ID is present.
        return getLastWeblab(accountId) != -1;
    }

    /**
     * Method for determining if a weblab is enabled or disabled. This is translated to true for enabled and
     * false for disabled.
     *
     * @return The enabled state of the treatment. Treatment results of T1 should be considered enabled, and
     *         control results should be considered disabled.
     */
    protected abstract boolean isTreatmentEnabled(WeblabController weblabController);

    /**
     * Retrieves the Weblab shared preferences key, using the passed in account ID.
     */
    protected abstract String getWeblabKey(String accountId);

    /**
     * Provides a means to synchronously retrieve the account ID. If interrupted or timed out
     * while waiting for the account ID, this will fall back to the Map Access Utility.
     */
    private static class AccountIdProvider {
        /** The class's log tag. */
        private static final String TAG = FireLog.getTag(AccountIdProvider.class);

        /** Singleton instance. */
        private static volatile AccountIdProvider instance;

        /** A WeblabId instance to access the account ID. */
        private final WeblabId accountId;

        /** The application's context. */
        private final Context context;

        /**
         * Retrieves the singleton instance of the account ID provider.
         */
        public static AccountIdProvider getInstance(final Context context, final WeblabId accountId) {
            // Double-checked locking on a volatile field creates a single provider per process.
            // Only the first caller's WeblabId is kept; later calls return the existing instance
            // and ignore their arguments.
            if (instance == null) {
                synchronized (AccountIdProvider.class) {
                    if (instance == null) {
                        instance = new AccountIdProvider(context, accountId);
                    }
                }
            }
            return instance;
        }

        /**
         * Constructor.
         *
         * @param context Application context.
         * @param accountId WeblabId instance.
         */
        private AccountIdProvider(final Context context, final WeblabId accountId) {
            this.context = context.getApplicationContext();
            this.accountId = accountId;
        }

        /**
         * Returns an account ID from the WeblabId unless that call is interrupted or times out. In
         * that case, will fall back to the Map Access Utility to get the current account ID.
         *
         * @return The account ID.
         */
        public String getAccountId() {
            try {
                // asString() may block. An InterruptedException or TimeoutException sends the call
                // to the fallback below.
                return accountId.asString();
            } catch (final InterruptedException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Interrupted while retrieving account ID", e);
                }
                // Reassert the interrupt flag
                Thread.currentThread().interrupt();
            } catch (final TimeoutException e) {
                // Fall through to MAU
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Timed out while retrieving account ID", e);
                }
            }
            // This is reached only after an interrupt or a timeout.
            return AccountUtils.getMapAccess(context).getAccount();
        }
    }

    /**
     * Collects the last known and the current weblab values in whatever order they arrive and,
     * once both are known, decides whether to transition between T1 and C.
     */
    private class WeblabInitHandler {

        /** The AtomicReference that stores the current status of the weblab for immediate use. */
        private final AtomicReference<Boolean> weblabEnabled;

        /** The last enabled state of the weblab; -2 while not set, -1 if none was seen. */
        private int lastWeblab = -2;

        /** The current enabled state of the weblab; -2 while not set. */
        private int currentWeblab = -2;

        /** {@link Context} instance. */
        private final Context context;

        /** Provider of the account ID. */
        private final AccountIdProvider accountProvider;

        private final String tag = FireLog.getTag(WeblabInitHandler.class);

        /**
         * Constructor.
         * @param context Context instance.
         * @param weblabEnabled AtomicReference containing the current status of the weblab for immediate use.
         * @param accountProvider Provider of the account ID.
         */
        public WeblabInitHandler(final Context context, final AtomicReference<Boolean> weblabEnabled, final AccountIdProvider accountProvider) {
            this.context = context;
            this.weblabEnabled = weblabEnabled;
            this.accountProvider = accountProvider;
        }

        /**
         * Sets the current weblab read from the latest launch event.
         * @param weblab The enabled state of the weblab, where true means "enable" and false means "disable".
         */
        public void setCurrentWeblab(final boolean weblab) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "setCurrentWeblab( " + weblab + " )");
            }
            final boolean shouldInit;
            // The write and the completeness check share one lock with setLastWeblab. Whichever
            // report arrives second is the only one that sees initComplete() return true, so the
            // comparison runs once.
            synchronized (this) {
                currentWeblab = weblab ? 1 : 0;
                shouldInit = initComplete();
            }
            doPostInit(shouldInit);
        }
        /**
         * Sets the last weblab read from the previous launch event.<br>
         * The state of the Boolean can be one of three values:
         * <ul>
         * <li> null - No previous state is known.</li>
         * <li> true - The weblab was enabled.</li>
         * <li> false- The weblab was disabled.</li>
         * </ul>
         * @param weblab Can be null, true, or false. see description above.
         */
        public void setLastWeblab(final Boolean weblab) {
             if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "setLastWeblab( " + weblab + " )");
            }
            final boolean shouldInit;
            synchronized (this) {
                if (weblab == null) {
                    lastWeblab = -1;
                } else if (weblab) {
                    lastWeblab = 1;
                } else {
                    lastWeblab = 0;
                }
                shouldInit = initComplete();
            }
            doPostInit(shouldInit);
        }

        /**
         * Determines if initialization is complete.<br>
         * Initialization is complete when both {@link #lastWeblab} and {@link #currentWeblab} have been set.<br>
         * <b>IMPORTANT!</b> This is not a thread safe method, calls to this method should be synchronized!
         */
        private boolean initComplete() {
            return currentWeblab != -2 && lastWeblab != -2;
        }

        /**
         * Runs the routine to decide whether to transition between T1 and C once initialization has
         * been completed.
         *
         * @param initComplete Whether or not init has occurred.
         */
        private void doPostInit(final boolean initComplete) {
            if (!initComplete) {
                // Do nothing, we have not completed full init
                return;
            }
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "Initialization complete");
            }
            // The handler uses the same 1/0/-1 encoding as the stored preference. For example,
            // last 1 and current 1 change nothing and keep the existing status. Last -1 and
            // current 1 set the status to true and store 1.
            if (currentWeblab != lastWeblab) {
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, "Weblab changed since last seen, current: " + currentWeblab + ", previous: " + lastWeblab);
                }
                // This overrides any value written earlier by prefetch or isEnabled(), because the
                // current launch's treatment takes priority.
                weblabEnabled.set(currentWeblab == 1);
                // Updating lastWeblab makes a later doPostInit with the same current value a
                // no-op.
                lastWeblab = currentWeblab;
                final SharedPreferences.Editor editor = LauncherPreferenceManager.getNonRestorableSharedPreferences(context).edit();
                // Persist the current weblab as the last seen value
                editor.putInt(getWeblabKey(accountProvider.getAccountId()), currentWeblab);
                Utils.commitPreferenceEdit(editor);
            }
        }
    }
}
