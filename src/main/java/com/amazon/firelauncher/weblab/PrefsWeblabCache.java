package com.amazon.firelauncher.weblab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.LauncherPreferences;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firelauncher.weblab.debug.ClientAccess;
import com.amazon.weblab.mobile.IMobileWeblabClient;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeblabController implementation which caches up-to-date values to SharedPreferences for later retrieval.
 * When the wrapped instance initializes or updates, all weblab values are pulled from it and written to prefs.
 * This class enables weblab access synchronously, before the wrapped instance is ready.
 */
public final class PrefsWeblabCache extends WeblabControllerWrapper implements ClientAccess {

    private static final String TAG = FireLog.getTag(PrefsWeblabCache.class);

    private final ClientAccess debugAcccess;

    // prefs key to read/write to
    private final String prefsKey;

    // prefs instance to use for caching
    private final SharedPreferences prefs;

    // version of config pulled from prefs on init
    private JSONObject initialConfig;

    // active representation of the most up-to-date saved config
    private final AtomicReference<JSONObject> cachedConfig = new AtomicReference<>(null);

    // listeners to notify once the wrapped instance is initialized
    private final Set<UpdateListener> pendingUpdateListeners = new CopyOnWriteArraySet<>();

    /**
     * Creates an instance which caches results from the wrapped instance to disk.
     *
     * @param ctx  Application context
     * @param base WeblabController instance to wrap
     * @return WeblabController which caches up-to-date values to disk
     */
    public static WeblabController create(final Context ctx,
                                          final WeblabController base) {
        // The "weblabs" key is used in the launcher cache prefs.
        final PrefsWeblabCache cache = new PrefsWeblabCache(
                "weblabs",
                LauncherPreferences.getCacheSharedPreferences(ctx),
                base);
        cache.init();

        return cache;
    }

    /**
     * Instantiates a PrefsWeblabCache instance.
     *
     * @param prefsKey The key at which to store the data (should be unique)
     * @param prefs    SharedPreferences instance for caching
     * @param base     WeblabController instance to wrap
     */
    PrefsWeblabCache(final String prefsKey,
                     final SharedPreferences prefs,
                     final WeblabController base) {
        super(base);

        this.prefsKey = Objects.requireNonNull(prefsKey);
        this.prefs = Objects.requireNonNull(prefs);
        this.debugAcccess = base instanceof ClientAccess ? (ClientAccess) base : null;
    }

    /**
     * Initializes the in-memory variables.
     */
    void init() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "init");
        }

        // This registers with the base through super, because this class's own
        // addInitializationListener fires immediately and never reaches the base.
        super.addInitializationListener(new Initialized.InitializationListener<WeblabController>() {
            @Override
            public void onInitialized(WeblabController initTarget) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "base ready");
                }
                // The compare-and-set succeeds only while cachedConfig still holds the snapshot
                // loaded from prefs. Pending listeners are therefore dispatched at most once, and
                // not at all if an update has already replaced the snapshot. Until updatePrefs
                // runs, cachedConfig is briefly null.
                if (cachedConfig.compareAndSet(initialConfig, null)) {
                    updatePrefs();
                    dispatchPendingUpdate();
                }
            }
        });

        // Every base update rewrites the prefs. Listeners registered on this class are also
        // registered on the base, so they receive the update directly.
        super.addUpdateListener(new UpdateListener() {
            @Override
            public void onUpdated(WeblabController c) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "base updated");
                }
                updatePrefs();
            }
        });
        // This runs after the listeners are attached. If the base calls back at once, both values
        // are null, the compare-and-set succeeds, and this then reloads what updatePrefs just
        // wrote.
        initFromPrefs();
    }

    /**
     * Reads cached values from prefs, only needed during init
     */
    private void initFromPrefs() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "reading prefs");
        }
        try {
            // A missing key parses as "{}", so every weblab falls back to its default treatment
            // until the base is ready.
            initialConfig = new JSONObject(prefs.getString(prefsKey, "{}"));
        } catch (JSONException e) {
            // should never happen, as we never save invalid JSON
            RuntimeUtils.warnOrDie(TAG, "Invalid JSON saved in prefs for " + prefsKey, e);
            initialConfig = new JSONObject();
        }
        // From here on cachedConfig is non-null, except in the window after the initialization
        // compare-and-set.
        cachedConfig.set(initialConfig);
    }

    /**
     * Queries weblab values from the underlying instance and saves them to prefs.
     */
    void updatePrefs() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "writing prefs");
        }

        // The JSON is rebuilt from scratch, so weblabs the base no longer lists are dropped from
        // the cache.
        JSONObject json = new JSONObject();
        for (Weblab w : super.getWeblabs()) {
            // This goes through super to query the base, which records a trigger for every weblab
            // on each write.
            Weblab.Treatment t = super.getTreatmentAndRecordTrigger(w);
            try {
                json.put(w.getName(), t.name());
            } catch (JSONException e) {
                RuntimeUtils.warnOrDie(TAG, "Unexpected JSONException saving weblab " + w.getName() + " treatment " + t.name(), e);
            }
        }

        // Prefs are committed before the in-memory copy is swapped, so memory is never ahead of
        // disk.
        Utils.commitPreferenceEdit(prefs.edit().putString(prefsKey, json.toString()));
        cachedConfig.set(json);
    }

    /**
     * Dispatches onUpdated calls to any buffered UpdateListeners.
     */
    private void dispatchPendingUpdate() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "dispatching pending update");
        }

        // Iterating over a copy lets listeners unregister during dispatch. The clear() afterwards
        // ensures this path notifies each buffered listener at most once.
        for (UpdateListener l : new ArrayList<>(pendingUpdateListeners)) {
            try {
                l.onUpdated(this);
            } catch (Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Error dispatching onUpdated to " + l, e);
            }
        }

        pendingUpdateListeners.clear();
    }

    /**
     * Gets the treatment for the given weblab name, defaulting to the weblab's designated default treatment if no treatment was found.
     *
     * @param weblab The weblab to get the treatment for.
     * @return The treatment for the given weblab name.
     */
    @Override
    public Weblab.Treatment getTreatmentAndRecordTrigger(Weblab weblab) {
        JSONObject cache = cachedConfig.get();

        // This is only reachable in the window between the initialization compare-and-set and
        // updatePrefs setting the new config.
        if (cache == null) {
            RuntimeUtils.wtfOrDie(TAG, "The cachedConfig is not expected to be null.");
            updatePrefs();
            return super.getTreatmentAndRecordTrigger(weblab);
        }

        // A weblab missing from the cache gets its own default. A stored name that isn't a
        // Treatment makes valueOf throw.
        String treatment = cache.optString(weblab.getName(), weblab.getDefaultTreatment().name());
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Returning %s for weblab %s", treatment, weblab.getName()));
        }

        return Weblab.Treatment.valueOf(treatment);
    }

    /**
     * Registers an UpdateListener instance. While cached data is present, the listener is also buffered so that it is
     * notified as soon as the underlying controller instance is initialized.
     *
     * @param l UpdateListener to register
     */
    @Override
    public void addUpdateListener(UpdateListener l) {
        super.addUpdateListener(l);

        // Listeners are buffered whenever a cached config exists, but the buffer is drained only
        // by the one-time dispatch after the base initializes.
        if (l != null && cachedConfig.get() != null) {
            pendingUpdateListeners.add(l);
        }
    }

    /**
     * Removes an UpdateListener instance.
     *
     * @param l UpdateListener instance to remove
     */
    @Override
    public void removeUpdateListener(UpdateListener l) {
        super.removeUpdateListener(l);

        pendingUpdateListeners.remove(l);
    }

    /**
     * This is always true because prefs-backed values, even an empty set, can be served before the
     * base is ready.
     */
    @Override
    public boolean isInitialized() {
        // cached values are always available
        return true;
    }

    @Override
    public void addInitializationListener(final Initialized.InitializationListener<WeblabController> listener) {
        if (listener != null) {
            // This instance is always considered initialized, so the listener is called immediately.
            listener.onInitialized(this);
        }
    }

    @Override
    public void removeInitializationListener(Initialized.InitializationListener<WeblabController> listener) {
        // Initialization listeners are never stored, so there is nothing to remove.
    }

    @Override
    public IMobileWeblabClient getClient() {
        if (debugAcccess != null) {
            return debugAcccess.getClient();
        }
        return null;
    }
}
