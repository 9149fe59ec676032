/*
 * Tracks the current COR/PFM pair from a MapCache and passes change events to registered listeners
 * once both that pair and the remote settings are available. initialize subscribes to the
 * MapCache, reads the pair if customer attributes are already loaded, then subscribes to remote
 * settings; shutdown undoes both subscriptions and drops all listeners. A MapCache event notifies
 * listeners only when the stored pair actually differs, while remote-settings ready or changed
 * events notify whenever the cache is initialized. Subclasses read the pair through
 * getCurrentCorPfm.
 */
package com.amazon.firelauncher.services;

import android.util.Log;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A basic cache access for COR specific remote settings. Should be used in place of direct remote
 * setting access when the settings are COR specific.
 */
abstract class BaseCorPfmSettingsCache implements CorPfmSettingsCache {
    protected final String tag;
    protected final RemoteSettingsAccess remoteSettingsAccess;
    private final MapCache mapCache;
    /**
     * Copy-on-write set: a listener added twice is kept once, and notifyListeners iterates a
     * snapshot, so listeners may register or unregister from inside onChanged.
     */
    private final Set<CorPfmSettingsCache.ChangeListener> listeners =
            new CopyOnWriteArraySet<>();
    private final MapCache.ChangeListener mapListener = new MapCache.ChangeListener() {
        @Override
        public void onChanged(MapCache cache) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "Received onChange event in MapCache change listener. " +
                        "Handling COR/PFM change");
            }
            // Both conditions matter: an unchanged pair stays silent, and a changed pair is still
            // not announced until remote settings are ready too.
            if (handleCorPfmChange(cache) && isInitialized()) {
                notifyListeners();
            }
        }
    };

    /**
     * Null until customer attributes are known. It is volatile so isInitialized and
     * getCurrentCorPfm can read it without taking the lock held by the synchronized writers.
     */
    private volatile CorPfm currCorPfm;

    private final RemoteSettingsListener remoteSettingsListener = new RemoteSettingsListener() {
        @Override
        public void onReady() {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "Received onReady event in RemoteSettingsListener");
            }
            if (isInitialized()) {
                notifyListeners();
            }
        }

        @Override
        public void onSettingsChanged() {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, "Received onSettingsChanged event in RemoteSettingsListener");
            }
            if (isInitialized()) {
                notifyListeners();
            }
        }
    };

    protected BaseCorPfmSettingsCache(
            RemoteSettingsAccess remoteSettingsAccess,
            MapCache mapCache,
            String tag) {

        this.remoteSettingsAccess = remoteSettingsAccess;
        this.mapCache = mapCache;
        this.tag = tag;
    }

    /**
     * Must be called once, otherwise the behavior is undefined.
     */
    @Override
    public synchronized void initialize() {
        if (FireLog.isLoggable(tag, Log.DEBUG)) {
            FireLog.d(tag, "Registering Map listener " + mapListener);
        }
        // Registered before the pair is read, so a change arriving afterwards still goes through
        // handleCorPfmChange. Both methods are synchronized, so that handler cannot interleave
        // with the read below.
        mapCache.registerListener(mapListener);

        // If attributes are not loaded yet, currCorPfm stays null and isInitialized stays false
        // until a later MapCache event supplies them.
        if (mapCache.customerAttributes().isInitialized()) {
            String cor = mapCache.getCor();
            String pfm = mapCache.getPfm();
            currCorPfm = new CorPfm(cor, pfm);

            if (FireLog.isLoggable(tag, Log.DEBUG)) {
                FireLog.d(tag, "Map cache initialized. Querying values from the cache. " +
                        "CorPfm: " + currCorPfm);
            }
        }
        if (FireLog.isLoggable(tag, Log.DEBUG)) {
            FireLog.d(tag, "Registering remote settings listener " + remoteSettingsListener);
        }
        remoteSettingsAccess.addSettingsListener(remoteSettingsListener);
    }

    @Override
    public void registerListener(CorPfmSettingsCache.ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(CorPfmSettingsCache.ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return true if the class has all requirements loaded, false otherwise
     */
    @Override
    public boolean isInitialized() {
        // Example: a known pair with remote settings not yet ready gives false, which keeps both
        // listener callbacks silent until both sources are up.
        return currCorPfm != null && remoteSettingsAccess.isInitialized();
    }

    @Override
    public void shutdown() {
        if (FireLog.isLoggable(tag, Log.DEBUG)) {
            FireLog.d(tag, "Deregistering MAP Listener " + mapListener);
        }
        mapCache.unregisterListener(mapListener);
        remoteSettingsAccess.removeSettingsListener(remoteSettingsListener);
        // After this, callers must register again to hear any changes.
        listeners.clear();
    }

    /**
     * Extending classes need to call this method to get the current COR/PFM associated with
     * the current device.
     */
    protected final CorPfm getCurrentCorPfm() {
        return currCorPfm;
    }

    /**
     * Stores the COR/PFM from the given cache if it is initialized.
     *
     * @return true if the stored COR/PFM changed, false otherwise
     */
    private synchronized boolean handleCorPfmChange(MapCache cache) {
        // An uninitialized cache leaves the stored pair untouched, so an earlier valid pair is
        // kept.
        if (!cache.customerAttributes().isInitialized()) {
            if (FireLog.isLoggable(tag, Log.ERROR)) {
                FireLog.e(tag, "MapCache is not initialized, ignoring change");
            }
            return false;
        }

        String cor = cache.getCor();
        String pfm = cache.getPfm();
        CorPfm newCorPfm = new CorPfm(cor, pfm);

        if (FireLog.isLoggable(tag, Log.DEBUG)) {
            FireLog.d(tag, "Handling COR/PFM change. Old=" + currCorPfm + ", New=" + newCorPfm + ".");
        }

        // CorPfm.equals compares both fields null-safely and returns false for null. Example: a
        // stored null and a new pair (A, B) stores the new pair and returns true; a stored (A, B)
        // and a new (A, B) returns false.
        if (newCorPfm.equals(currCorPfm)) {
            return false;
        } else {
            currCorPfm = newCorPfm;
            return true;
        }
    }

    private void notifyListeners() {
        for (CorPfmSettingsCache.ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }
}
