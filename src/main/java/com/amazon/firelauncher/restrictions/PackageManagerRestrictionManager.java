package com.amazon.firelauncher.restrictions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.debugsettings.MockRestrictions;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.services.PrioritizedRunnable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * This class intermediates PackageManager restrictions and {@link RestrictionProvider}s by tracking
 * the installation and removal of applications. {@link Listener}s will be notified when an
 * {@link #isRestricted(String)} status may have changed.
 *
 * Requires a context to be set via {@link #startReceiving(Context)} (and subsequently halted by
 * {@link #stopReceiving(Context)}) to start dispatching package restriction changes.
 *
 * Registers its receiver asynchronously to ensure the calling thread is not blocked.
 */
public class PackageManagerRestrictionManager implements Initialized<PackageManagerRestrictionManager> {
    /**
     * Sentinel restriction string. A listener registered with it is called for every package
     * change, with the changed package name.
     */
    public static final String MONITOR_ALL_PACKAGE = "MONITOR_ALL_PACKAGE";
    private static final String TAG = FireLog.getTag(PackageManagerRestrictionManager.class);
    private static PackageManagerRestrictionManager instance;
    /**
     * Iterating this map never throws on concurrent modification, so listeners may register or
     * unregister while a notification loop runs on another thread.
     */
    private final Map<Listener, String> listeners = new ConcurrentHashMap<>();
    private Context context;
    private boolean isReceiving;
    /**
     * Package-private and only filled in while still null, so an executor set beforehand is used
     * instead of the background executor.
     */
    Executor executor;
    private PackageManagerRestrictionReceiver receiver;
    private boolean isRegistered;

    private final Initialized.InitializationHandler<PackageManagerRestrictionManager> initHandler =
            InitializationHandler.create(this);

    @Override
    public boolean isInitialized() {
        return initHandler.isInitialized();
    }

    @Override
    public void addInitializationListener(
            InitializationListener<PackageManagerRestrictionManager> listener) {
        initHandler.addInitializationListener(listener);
    }

    @Override
    public void removeInitializationListener(
            InitializationListener<PackageManagerRestrictionManager> listener) {
        initHandler.removeInitializationListener(listener);
    }

    /**
     * Created lazily under the class lock and kept for the rest of the process.
     */
    public static synchronized PackageManagerRestrictionManager getInstance() {
        if (instance == null) {
            instance = new PackageManagerRestrictionManager();
        }
        return instance;
    }

    private PackageManagerRestrictionManager() {}

    public Context getContext() {
        return context;
    }

    /**
     * Start listening for package information changes. This should be called when the application
     * hosting this library is constructed
     *
     * @param context An application context
     */
    public synchronized void startReceiving(final Context context) {
        // Repeated calls while receiving are ignored. Registration, the first pass over listeners
        // and the initialized flag all happen later on the executor, so isInitialized can still be
        // false when this returns.
        if (!isReceiving) {
            isReceiving = true;
            this.context = context.getApplicationContext();

            // The same receiver object is reused after a stop and restart.
            if (receiver == null) { // can persist across multiple lifecycles of this class
                receiver = new PackageManagerRestrictionReceiver(this);
            }

            if (executor == null) { // can persist across multiple lifecycles of this class
                executor = BackgroundExecutor.getInstance();
            }
            executor.execute(new PrioritizedRunnable() {
                @Override public int getPriority() {
                    return -1;
                }

                @Override public String toString() {
                    return "PMRestrictions";
                }

                @Override
                public void run() {
                    synchronized (PackageManagerRestrictionManager.this) {
                        if (!isReceiving) {
                            return;
                        }
                        if (!isRegistered) {
                            receiver.registerReceiver(context.getApplicationContext());
                            isRegistered = true;
                        }
                    }
                    // The receiver is registered before the first pass, so a package change during
                    // that pass is still delivered.
                    PackageManagerRestrictionManager.this.init();
                    // Initialized only after every listener has had its first call.
                    PackageManagerRestrictionManager.this.initHandler.setInitialized();
                }
            });
        }
    }

    /**
     * Stop listening for package information changes.
     */
    public synchronized void stopReceiving(Context context) {
        // From here isRestricted returns false until receiving starts again. The receiver and
        // executor are kept for a later start.
        if (isReceiving) {
            isReceiving = false;
            if (isRegistered) {
                receiver.unregisterReceiver(context.getApplicationContext());
                isRegistered = false;
            }
        }
    }

    public synchronized boolean isReceiving() {
        return isReceiving;
    }

    /**
     * Notify every registered listener of its restriction string once receiving has started
     */
    private void init() {
        // Each listener gets its registered string, so a monitor-all listener receives
        // MONITOR_ALL_PACKAGE itself rather than a package name.
        for (Map.Entry<Listener, String> l : listeners.entrySet()) {
            l.getKey().onRestrictionChanged(l.getValue());
        }
    }

    /**
     * Matching listeners get the changed string rather than their own, so a monitor-all listener
     * learns which package changed. restrictionString must not be null.
     */
    void notifyRestrictionChanged(String restrictionString) {
        // notify registered package manager listeners
        for (Map.Entry<Listener, String> l : listeners.entrySet()) {
            String listenerPackage = l.getValue();
            if (restrictionString.equals(listenerPackage)
                    || listenerPackage.equals(MONITOR_ALL_PACKAGE)) {
                l.getKey().onRestrictionChanged(restrictionString);
            }
        }
    }

    /**
     * Register a listener to run onRestrictionChanged(PackageName) or when using the monitor
     * all packages restriction string, the listener will be called for all restriction changes.
     *
     * @param listener The receiver of restriction information changes, must not be null
     * @param restrictionString The restriction string to listen on, must not be null
     */
    public void registerRestrictionListener(final Listener listener, final String restrictionString) {
        // Registering does not trigger a callback; a listener added after the first pass only
        // hears later changes. Re-registering replaces the string.
        if (listener != null && restrictionString != null) {
            listeners.put(listener, restrictionString);
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Attempting to register a null listener or packageName");
            }
        }
    }

    /**
     * Unregister a listener from receiving information changes. No subsequent callbacks will be
     * received.
     *
     * @param listener The receiver of restriction information changes, must not be null
     */
    public void unregisterRestrictionListener(final Listener listener) {
        if (listener != null && listeners.containsKey(listener)) {
            listeners.remove(listener);
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Attempting to de-register a null or unregistered listener");
            }
        }
    }

    /**
     * Check whether the given package is installed on the system.
     *
     * @param restrictionString The restriction string to check against
     * @return True if the given package is not installed on the system. False if the package
     * is installed or if this class is not actively receiving package events.
     */
    public boolean isRestricted(final String restrictionString) {
        // Mock mode takes precedence even before receiving has started.
        if (MockRestrictions.areMockRestrictionsEnabled()) {
            return MockPackageManagerRestrictions.getMockRestriction(restrictionString);
        }

        // Before startReceiving there is no context to query, so the package reads as
        // unrestricted.
        if (!isReceiving()) {
            return false;
        }

        PackageManager manager = context.getPackageManager();
        try {
            // Flags 0: only existence matters. Any string with no installed package of that name
            // reads as restricted.
            manager.getPackageInfo(restrictionString, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return false;
    }

    /**
     * Receiver which receives whenever a package is added or removed on the system.
     *
     * Because this class is not declared in the Manifest it needs to be registered
     * before it can receive broadcasts.
     */
    private static class PackageManagerRestrictionReceiver extends BroadcastReceiver {
        private static final String TAG = FireLog.getTag(PackageManagerRestrictionReceiver.class);
        PackageManagerRestrictionManager manager;

        PackageManagerRestrictionReceiver(PackageManagerRestrictionManager manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onReceive: " + RuntimeUtils.obscure(intent));
            }
            // Both actions lead to the same notification; listeners re-check isRestricted rather
            // than relying on the action.
            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_REMOVED:
                case Intent.ACTION_PACKAGE_ADDED:
                    Uri data = intent.getData();
                    // For the "package" scheme this is the bare name: "package:com.amazon.mp3"
                    // yields "com.amazon.mp3".
                    String packageName = data.getSchemeSpecificPart();
                    manager.notifyRestrictionChanged(packageName);
                    break;
            }
        }

        /**
         * Cancel the receiving package information changes
         *
         * @param context A context
         */
        public void unregisterReceiver(Context context) {
            context.unregisterReceiver(this);
        }

        /**
         * Register to receive package information changes
         *
         * @param context A context
         */
        public void registerReceiver(Context context) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, and a filter with no data scheme would not
            // match them.
            filter.addDataScheme("package");
            context.registerReceiver(this, filter);
        }
    }

    /**
     * A class which may handle affects caused by the set of package restrictions
     */
    public interface Listener {
        /**
         * Called whenever a restriction has changed. The package is caused if either the package
         * was removed or re-added to the system.
         * @param restrictionString The restriction string that this change applies to.
         */
        void onRestrictionChanged(String restrictionString);
    }
}
