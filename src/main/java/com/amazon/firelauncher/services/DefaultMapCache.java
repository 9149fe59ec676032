package com.amazon.firelauncher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firelauncher.Delay;
import com.amazon.firelauncher.utils.Utils;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Given a {@link MapAccess}, provides access to customer and device attributes,
 * and stores them on the SharedPreferences for persistence. Invoking
 * the {@link #update} method will cause new async MAP calls to be made. All
 * getter methods will return the last successful result from MAP, or, if none
 * has yet succeeded, possibly-stale values from the SharedPreferences cache.
 *
 * This class also monitors account COR/PFM and account login/logout changes.
 */
public class DefaultMapCache implements MapCache {

    private static final String TAG = FireLog.getTag(DefaultMapCache.class);

    /**
     * Listeners may be added or removed while notifyListeners iterates on the background thread. A
     * listener added twice is held once.
     */
    private Set<ChangeListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Cached MAP values
     */
    private volatile String accountId;
    /**
     * Written by the background update worker and read from callers' threads. Each update replaces
     * the whole map rather than mutating it, so readers see either the old map or the new one.
     */
    private volatile SimpleArrayMap<AttributeKey, String> attributeCache;
    private volatile SimpleArrayMap<DeviceDataKey, String> deviceDataCache;
    private volatile boolean isAuthoritative;

    /**
     * Released once the first MAP update completes; allows for a blocking call to {@link #getAccountIdSync()}
     */
    private final CountDownLatch accountIdLatch = new CountDownLatch(1);

    /**
     * Customer and Device AttributeStores
     */
    private final AttributeStore customerAttributes = new AttributeStore() {
        @Override
        public boolean isInitialized() {
            // Stays null until the preferences held at least one attribute or a MAP update has
            // finished.
            return attributeCache != null;
        }

        @Override
        public boolean isAuthoritative() {
            // Both stores share one flag. It is false while values come only from the preferences
            // loaded at startup.
            return isAuthoritative;
        }
    };

    private final AttributeStore deviceAttributes = new AttributeStore() {
        @Override
        public boolean isInitialized() {
            return deviceDataCache != null;
        }

        @Override
        public boolean isAuthoritative() {
            return isAuthoritative;
        }
    };

    private final SharedPreferences preferences;
    private final MapAccess mapAccess;
    private final Delay updateDelay;
    private final Handler scheduler;
    private final Executor backgroundExecutor;

    /**
     * Creates a new DefaultMapCache with the given scheduler and background executor.
     */
    DefaultMapCache(MapAccess mapAccess, SharedPreferences preferences, Delay updateDelay, Handler scheduler, SerialExecutor backgroundExecutor, Context context) {
        this.preferences = preferences;
        this.mapAccess = mapAccess;
        this.updateDelay = updateDelay;
        this.scheduler = scheduler;
        this.backgroundExecutor = backgroundExecutor;

        init(context);
    }

    /**
     * Creates a new DefaultMapCache.
     */
    public DefaultMapCache(MapAccess mapAccess, SharedPreferences preferences, Delay updateDelay, Context context) {
        // The main-looper handler only times delayed updates. The MAP calls themselves run on the
        // background executor.
        this(mapAccess, preferences, updateDelay, new Handler(Looper.getMainLooper()), BackgroundExecutor.getInstance(), context);
    }

    /**
     * Initializes the DefaultMapCache.
     */
    private void init(final Context context) {
        // Loads persisted values first, so the getters have something to return before the first
        // MAP call finishes.
        getCachedValues();

        // Receivers are registered asynchronously, so a broadcast sent before this task runs is
        // missed. The update queued below covers the state at startup.
        backgroundExecutor.execute(new PrioritizedRunnable() {
            @Override
            public void run() {
                startReceiving(context);
            }
            @Override
            public int getPriority() {
                return -1;
            }
            @Override
            public String toString() {
                return "MAP.startReceiving";
            }
        });
        updateValues();
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    /*
     * Blocks caller until the first MAP update has completed.
     * Warning: Can return null if MAP indicates login failed.
     */
    @Override
    public String getAccountIdSync() throws InterruptedException {
        // Waits without a timeout until the first update worker counts down. Once released, later
        // calls return immediately with the latest account id.
        accountIdLatch.await();
        return accountId;
    }

    @Override
    public AttributeStore customerAttributes() {
        return customerAttributes;
    }

    @Override
    public AttributeStore deviceAttributes() {
        return deviceAttributes;
    }

    @Override
    public String getCor() {
        return getAttribute(AttributeKey.COR);
    }

    @Override
    public String getPfm() {
        return getAttribute(AttributeKey.PFM);
    }

    @Override
    public String getUserName() {
        RuntimeUtils.warnOrDie(TAG, "getUserName() is deprecated", new UnsupportedOperationException());
        // Always returns an empty string after warnOrDie.
        return "";
    }

    @Override
    public String getFirstName() {
        RuntimeUtils.warnOrDie(TAG, "getFirstName() is deprecated", new UnsupportedOperationException());
        return "";
    }

    @Override
    public Boolean isReaderTablet() {
        final String reDevice = getDeviceData(DeviceDataKey.RE_DEVICE);
        // Returns null while device data is not loaded or has no value. Any casing of "true"
        // counts as true.
        return reDevice != null ? "true".equalsIgnoreCase(reDevice) : null;
    }

    @Override
    public String getDeviceType() {
        return getDeviceData(DeviceDataKey.DEVICE_TYPE);
    }

    @Override
    public void registerListener(final ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(final ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts listening for MAP value changes
     */
    @Override
    public void startReceiving(final Context context) {
        // Each holder is an enum constant, so registering again with the same context only rebinds
        // the cache. A different context unregisters the old receiver first.
        for (BroadcastReceiverHolders receiverWrapper : BroadcastReceiverHolders.values()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Registering receiver: " + receiverWrapper.name());
            }
            receiverWrapper.register(context, this);
        }
    }

    /**
     * Stops listening for MAP value changes
     */
    @Override
    public void stopReceiving() {
        for (BroadcastReceiverHolders receiverWrapper : BroadcastReceiverHolders.values()) {
            receiverWrapper.unregister();
        }
    }

    /**
     * @param key Key for cached value stored against SharedPreferences.
     * @return cached SharedPreference value.
     */
    private String getAttribute(final AttributeKey key) {
        if (attributeCache == null) {
            // Returns null both before anything is loaded and when the key has no value.
            return null;
        }
        return attributeCache.get(key);
    }

    /**
     * @param key Key for cached value stored against SharedPreferences.
     * @return cached SharedPreference value.
     */
    private String getDeviceData(final DeviceDataKey key) {
        if (deviceDataCache == null) {
            return null;
        }
        return deviceDataCache.get(key);
    }

    /**
     * Queries MAP for new values for both customer attributes and device data.
     */
    @Override
    public void update() {
        updateValues();
    }

    /**
     * Load the cached MAP login state and attributes from the SharedPreferences
     */
    private void getCachedValues() {
        accountId = preferences.getString(ACCOUNT_ID, null);

        // Attributes
        final AttributeKey[] attributeKeys = AttributeKey.values();
        final SimpleArrayMap<AttributeKey, String> tempCache = new SimpleArrayMap<>(attributeKeys.length);
        for (final AttributeKey key : attributeKeys) {
            // Only keys present in the preferences are copied. A key never written stays absent
            // instead of becoming "".
            if (preferences.contains(key.toString())) {
                tempCache.put(key, preferences.getString(key.toString(), ""));
            }
        }
        // If nothing was stored, the map stays null, so the attribute store reports itself as not
        // initialized.
        if (tempCache.size() > 0) {
            attributeCache = tempCache;
        }

        // Device data
        final DeviceDataKey[] deviceDataKeys = DeviceDataKey.values();
        final SimpleArrayMap<DeviceDataKey, String> tempDeviceDataCache = new SimpleArrayMap<>(deviceDataKeys.length);
        for (final DeviceDataKey key : deviceDataKeys) {
            if (preferences.contains(key.toString())) {
                tempDeviceDataCache.put(key, preferences.getString(key.toString(), ""));
            }
        }
        if (tempDeviceDataCache.size() > 0) {
            deviceDataCache = tempDeviceDataCache;
        }
    }

    /**
     * Updates the values cached in preferences to be equal to the ones currently
     * being used.
     *
     * @return {@code true} if the COR/PFM or the account has changed.
     */
    private boolean cacheValuesLocked() {
        final SharedPreferences.Editor editor = preferences.edit();
        // Attributes: Update if COR or PFM have changed
        final String oCor = getCor();
        final String oPfm = getPfm();
        final CorPfm currentCorPfm = new CorPfm(oCor, oPfm);
        // The last persisted pair is compared with the in-memory pair that the update just set.
        final CorPfm cachedCorPfm = new CorPfm(preferences.getString(AttributeKey.COR.toString(), null), preferences.getString(AttributeKey.PFM.toString(), null));
        // Have cor or pfm changed?
        final boolean corPfmChanged = !currentCorPfm.equals(cachedCorPfm);
        if (corPfmChanged) {
            editor.putString(AttributeKey.COR.toString(), oCor).putString(AttributeKey.PFM.toString(), oPfm);
        }
        // Account: Update if Account has changed
        final String cachedId = preferences.getString(ACCOUNT_ID, null);
        // Objects.equals accepts null on either side, so moving between a null account and a
        // stored id counts as a change.
        final boolean hasAccountChanged = !Objects.equals(accountId, cachedId);
        if (hasAccountChanged) {
            // Update enough to prevent repeated MAP callbacks for the same value
            editor.putString(ACCOUNT_ID, accountId);
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Account changed? %s | COR/PFM changed? %s", hasAccountChanged, corPfmChanged));
        }

        // Update the values stored in the SharedPreferences with the values currently being used in the app
        if (attributeCache != null) {
            for (int i = 0; i < attributeCache.size(); i++) {
                // cor, pfm
                editor.putString(attributeCache.keyAt(i).toString(), attributeCache.valueAt(i));
            }
        }
        if (deviceDataCache != null) {
            for (int i = 0; i < deviceDataCache.size(); i++) {
                editor.putString(deviceDataCache.keyAt(i).toString(), deviceDataCache.valueAt(i));
            }
        }
        Utils.commitPreferenceEdit(editor);

        // Only COR/PFM or account changes are reported. A change in device data alone does not
        // notify listeners.
        return corPfmChanged || hasAccountChanged;
    }

    /**
     * Updates the MAP caches. The actual update may be slightly later than the invocation time.
     */
    private void updateValues() {
        // Update MAP values on background executor with worker that determines if the COR/PFM/account changed
        final Runnable mapUpdateWorker = new PrioritizedRunnable() {
            @Override
            public void run() {
                // Get attributes
                String accountId = mapAccess.getAccount();
                SimpleArrayMap<AttributeKey, String> newAtributeCache = updateCustomerAttributes(accountId);
                SimpleArrayMap<DeviceDataKey, String> newDeviceDataCache = updateDeviceData();

                // Set values
                DefaultMapCache.this.accountId = accountId;
                attributeCache = newAtributeCache;
                deviceDataCache = newDeviceDataCache;

                // Are these values actually new?
                final boolean attributesChanged = cacheValuesLocked();
                // Released after every update whether or not anything changed. Counting down an
                // already released latch has no effect.
                accountIdLatch.countDown();

                // Notify listeners
                if (attributesChanged) {
                    // Listeners are called on the background executor thread, not the main thread.
                    notifyListeners();
                }
            }
            @Override
            public int getPriority() {
                return -1;
            }
            @Override
            public String toString() {
                return "UpdateMapValues";
            }
        };
        final long delayMillis = updateDelay.as(TimeUnit.MILLISECONDS);
        // Don't delay for the very first update
        if (preferences.getBoolean(DELAY_MAP_UPDATE, false) && delayMillis > 0) {
            final Runnable delayedUpdate = new Runnable() {
                @Override
                public void run() {
                    backgroundExecutor.execute(mapUpdateWorker);
                }
            };
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Delaying update by " + delayMillis + "ms");
            }
            // The handler only hands the worker to the background executor when the delay expires,
            // so MAP calls stay off the main thread.
            scheduler.postDelayed(delayedUpdate, delayMillis);
        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Updating without delay");
            }
            backgroundExecutor.execute(mapUpdateWorker);
        }
        // Delay future updates
        Utils.commitPreferenceEdit(preferences.edit().putBoolean(DELAY_MAP_UPDATE, true));
    }

    /**
     * If {@code accountId} is null, only return valid "when unregistered" values.
     */
    private SimpleArrayMap<AttributeKey, String> updateCustomerAttributes(String accountId) {
        // Load the AttributeKeys
        final AttributeKey[] attributeKeys = AttributeKey.values();

        // Step 1. Make async requests of required keys (Or store null for optional keys)
        final SimpleArrayMap<AttributeKey, MapAccess.FutureAttribute<String>> futureAttributes = new SimpleArrayMap<>(attributeKeys.length);
        final SimpleArrayMap<AttributeKey, String> attributeCache = new SimpleArrayMap<>(attributeKeys.length);
        for (final AttributeKey key : attributeKeys) {
            // Without an account, only keys valid when unregistered are requested. The rest are
            // stored as null, because MAP would fail for them.
            final boolean usefulValue = (accountId != null || key.validWhenUnregistered());
            if (usefulValue) {
                futureAttributes.put(key, mapAccess.getAttribute(accountId, key.toString()));
            } else {
                attributeCache.put(key, null); // No requests can be made (MAP will fail) and values are useless, so avoid
            }
        }

        // Step 2. Wait for all Futures to complete
        int i = 0;
        try {
            // The index lives outside the loop so the catch block can name the key whose future
            // failed.
            for (; i < futureAttributes.size(); i++) {
                final AttributeKey key = futureAttributes.keyAt(i);
                final MapAccess.FutureAttribute<String> futureAttribute = futureAttributes.valueAt(i);
                attributeCache.put(key, futureAttribute.get());
            }
        } catch (Exception e) {
            // Not authoritative because one of the required keys failed, so fall back to non-authoritative cache
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Couldn't retrieve " + futureAttributes.keyAt(i) + " from MAP, using non-authoritative values", e);
            }
            isAuthoritative = false;
            // One failed key discards every value already fetched in favor of values peeked from
            // MAP, without new requests.
            return peekCustomerAttributes(accountId);
        }
        isAuthoritative = true;
        return attributeCache;
    }

    /** Get values from disk cache instead of making new MAP calls (non-authoritative) */
    private SimpleArrayMap<AttributeKey, String> peekCustomerAttributes(String accountId) {
        final AttributeKey[] attributeKeys = AttributeKey.values();
        final SimpleArrayMap<AttributeKey, String> attributeCache = new SimpleArrayMap<>(attributeKeys.length);
        for (final AttributeKey key : attributeKeys) {
            final boolean usefulValue = (accountId != null || key.validWhenUnregistered());
            // Keys unusable without an account are stored as null here too, so both paths return
            // the same shape.
            attributeCache.put(key, usefulValue ? mapAccess.peekAttribute(accountId, key.toString()) : null);
        }
        return attributeCache;
    }

    private SimpleArrayMap<DeviceDataKey, String> updateDeviceData() {
        final DeviceDataKey[] deviceDataKeys = DeviceDataKey.values();

        // Step 1. Make async requests for device data
        final SimpleArrayMap<DeviceDataKey, MapAccess.FutureAttribute<String>> futureDeviceData = new SimpleArrayMap<>(deviceDataKeys.length);
        final SimpleArrayMap<DeviceDataKey, String> deviceDataCache = new SimpleArrayMap<>(deviceDataKeys.length);
        for (final DeviceDataKey key : deviceDataKeys) {
            futureDeviceData.put(key, mapAccess.getDeviceData(key.toString()));
        }

        // Step 2. Wait for device data Futures to complete. Fallback to default values.
        for (int i = 0; i < futureDeviceData.size(); i++) {
            final DeviceDataKey key = futureDeviceData.keyAt(i);
            final MapAccess.FutureAttribute<String> futureDeviceDataValue = futureDeviceData.valueAt(i);
            try {
                // A failed request uses that key's default: "false" for re_device and null for
                // DeviceType. Other keys are unaffected.
                deviceDataCache.put(key, futureDeviceDataValue.get());
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Could not find device data for key " + key);
                }
                deviceDataCache.put(key, key.defaultValue);
            }
        }
        return deviceDataCache;
    }

    /**
     * @return All {@link ChangeListener}s for dispatching MAP changes
     */
    @Override
    public Set<ChangeListener> getListeners() {
        return this.listeners;
    }

    /**
     * Notify registered {@link ChangeListener}s that the COR/PFM or the account have changed
     */
    private void notifyListeners() {
        for (ChangeListener listener : this.listeners) {
            try {
                // Each listener's exception is contained, so one failing listener does not stop
                // the others.
                listener.onChanged(this);
            } catch(Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Listener " + listener + " failed with exception.", e);
            }
        }
    }

    private static final String ACCOUNT_ID = "account_id";
    private static final String DELAY_MAP_UPDATE = "delay_MAP_update";

    /**
     * Customer attribute keys. {@link #toString} gives the key used both for MAP and for
     * SharedPreferences.
     */
    private static enum AttributeKey {
        COR("COR", true),
        /**
         * Both keys are valid when unregistered, so COR and PFM are requested even with no
         * account.
         */
        PFM("PFM", true);

        private final String key;
        private final boolean validWhenUnregistered;

        AttributeKey(final String key, final boolean validWhenUnregistered) {
            this.key = key;
            this.validWhenUnregistered = validWhenUnregistered;
        }
        @Override
        public String toString() {
            return key;
        }
        public boolean validWhenUnregistered() {
            return validWhenUnregistered;
        }
    }

    private static enum DeviceDataKey {
        RE_DEVICE("re_device", Boolean.toString(false)),
        DEVICE_TYPE("DeviceType", null);

        final String mapKey;

        final String defaultValue;
        DeviceDataKey(final String mapKey, final String defaultValue) {
            this.mapKey = mapKey;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            // This string is both the MAP key and the SharedPreferences key.
            return mapKey;
        }
    }

    /**
     * Simple {@link BroadcastReceiver} wrapper class. Each constant registers one receiver for its actions
     * and triggers a MAP update when any of them is received.
     */
    private static enum BroadcastReceiverHolders {

        /**
         * Watches for COR/PFM changes.
         */
        COR_PFM_LOCALE(null,
                "android.intent.action.LOCALE_CHANGED",
                "com.amazon.dcp.sso.broadcast.CORPFMHasChanged"
        ),
        /**
         * Watches for accounts being added or removed.
         */
        ACCOUNT(
                "com.amazon.dcp.sso.permission.account.changed",
                "com.amazon.dcp.sso.action.account.added",
                "com.amazon.dcp.sso.action.account.removed"
        ),;

        private static final String TAG = FireLog.getTag(BroadcastReceiverHolders.class);

        /**
         * Enum constants are process-wide singletons, so each holder binds one context and one
         * cache at a time.
         */
        private Context context;
        private DefaultMapCache mapCache;

        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final android.content.Context context, final Intent intent) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "onReceive: " + intent.getAction());
                }
                // Any matching broadcast triggers a full update, subject to the update delay.
                mapCache.update();
            }
        };
        private final IntentFilter intentFilter;
        private final String senderPermission;

        /**
         * A null sender permission accepts the broadcast from any sender. Otherwise the sender
         * must hold the permission.
         */
        BroadcastReceiverHolders(
            final String senderPermission,
            final String... actions
        ) {
            intentFilter = new IntentFilter();
            for (final String action : actions) {
                intentFilter.addAction(action);
            }
            this.senderPermission = senderPermission;
        }

        public void register(final Context context, final DefaultMapCache mapCache) {
            // A matching context keeps the existing registration, so the same receiver is never
            // registered twice.
            if (context.equals(this.context)) {
                this.mapCache = mapCache;
            } else {
                // Deregister old receivers
                unregister();

                this.context = context;
                this.mapCache = mapCache;

                context.registerReceiver(receiver, intentFilter, senderPermission, null);
            }
        }

        public void unregister() {
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
            // Cleared even when no context was bound, so a stale cache is not kept.
            mapCache = null;
            context = null;
        }
    }
}
