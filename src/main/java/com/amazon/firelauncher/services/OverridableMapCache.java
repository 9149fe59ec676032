/*
 * Wraps another MapCache so that any value getter can be replaced at run time. setOverride stores
 * a value under one of the property-name constants, and each getter asks the inherited getOverride
 * for that key, passing the wrapped cache's own answer as the fallback. Listener, receiving and
 * update calls go straight to the wrapped cache, so listeners registered here live in the wrapped
 * cache's set. notifyListeners lets a caller that changed an override alert those listeners, and
 * passes this wrapper so they read the overridden values.
 */
package com.amazon.firelauncher.services;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.BaseOverridableWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;

public class OverridableMapCache extends BaseOverridableWrapper implements MapCache {
    private static final String TAG = FireLog.getTag(OverridableMapCache.class);

    public static final String ACCOUNT_ID = "accountId";
    public static final String CUSTOMER_ATTRIBUTES = "customerAttributes";
    public static final String DEVICE_ATTRIBUTES = "deviceAttributes";
    public static final String COR = "cor";
    public static final String PFM = "pfm";
    public static final String USER_NAME = "userName";
    public static final String FIRST_NAME = "firstName";
    public static final String IS_READER_TABLET = "isReaderTablet";
    public static final String DEVICE_TYPE = "deviceType";

    /**
     * Marks the property argument as one of the constants above. It is dropped at compile time, so
     * nothing checks the key at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MapCacheOverride {}

    private final MapCache wrappedCache;

    public OverridableMapCache(MapCache wrappedCache) {
        super(TAG);
        this.wrappedCache = wrappedCache;
    }

    /**
     * Synchronized like notifyListeners, so setting an override cannot interleave with a
     * notification pass on the same wrapper.
     */
    @Override
    public synchronized void setOverride(@MapCacheOverride String property, Object value) {
        super.setOverride(property, value);
    }

    public synchronized void notifyListeners() {
        for (final ChangeListener listener: getListeners()) {
            try {
                // Each listener runs in its own try, and its failure goes to
                // RuntimeUtils.warnOrDie. Unless that call throws, the listeners after it are
                // still called.
                listener.onChanged(this);
            } catch (Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Listener " + listener + " failed with exception.", e);
            }
        }
    }

    @Override
    public String getAccountId() {
        return getOverride(ACCOUNT_ID, String.class, wrappedCache.getAccountId());
    }

    @Override
    public String getAccountIdSync() throws InterruptedException {
        // The wrapped getAccountIdSync is evaluated as an argument before getOverride runs, so it
        // is called, and may wait, even when an override for ACCOUNT_ID is set.
        return getOverride(ACCOUNT_ID, String.class, wrappedCache.getAccountIdSync());
    }

    @Override
    public AttributeStore customerAttributes() {
        return getOverride(CUSTOMER_ATTRIBUTES, AttributeStore.class, wrappedCache.customerAttributes());
    }

    @Override
    public AttributeStore deviceAttributes() {
        return getOverride(DEVICE_ATTRIBUTES, AttributeStore.class, wrappedCache.deviceAttributes());
    }

    @Override
    public String getCor() {
        return getOverride(COR, String.class, wrappedCache.getCor());
    }

    @Override
    public String getPfm() {
        return getOverride(PFM, String.class, wrappedCache.getPfm());
    }

    @Override
    public String getUserName() {
        return getOverride(USER_NAME, String.class, wrappedCache.getUserName());
    }

    @Override
    public String getFirstName() {
        return getOverride(FIRST_NAME, String.class, wrappedCache.getFirstName());
    }

    @Override
    public Boolean isReaderTablet() {
        return getOverride(IS_READER_TABLET, Boolean.class, wrappedCache.isReaderTablet());
    }

    @Override
    public String getDeviceType() {
        return getOverride(DEVICE_TYPE, String.class, wrappedCache.getDeviceType());
    }

    @Override
    public void registerListener(ChangeListener listener) {
        wrappedCache.registerListener(listener);
    }

    @Override
    public void unregisterListener(ChangeListener listener) {
        wrappedCache.unregisterListener(listener);
    }

    @Override
    public Set<ChangeListener> getListeners() {
        return wrappedCache.getListeners();
    }

    @Override
    public void startReceiving(Context context) {
        wrappedCache.startReceiving(context);
    }

    @Override
    public void stopReceiving() {
        wrappedCache.stopReceiving();
    }

    @Override
    public void update() {
        wrappedCache.update();
    }
}
