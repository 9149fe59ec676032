package com.amazon.firelauncher.weblab;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.weblab.debug.ClientAccess;
import com.amazon.firelauncher.weblab.debug.WeblabOverrideCache;
import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.model.MobileWeblabException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeoutException;

/**
 * Controller that allows for overriding weblabs both through the override shared prefs and {@link WeblabOverrideCache}.
 */
public class OverrideWeblabController extends WeblabControllerWrapper implements ClientAccess {

    private static final String TAG = FireLog.getTag(OverrideWeblabController.class);

    // Map containing active weblab overrides
    private static final Map<String, Weblab.Treatment> activeWeblabOverrides = new HashMap<>();

    // Global override flags read from the shared prefs
    private static boolean disableAllWeblabs = false;
    private static boolean disableOtherWeblabs = false;
    /**
     * These flags and the override map are static, so every instance shares them. They are only
     * ever set to true or added to, never cleared or removed.
     */
    private static boolean initWeblabOverrideDone = false;

    private final ClientAccess clientAccess;
    private final Context appContext;
    private final WeblabController baseWeblabController;
    /**
     * A copy-on-write set lets listeners add or remove themselves while a notification is being
     * delivered.
     */
    private final Set<UpdateListener> updateListeners = new CopyOnWriteArraySet<>();

    /**
     * Base updates are re-broadcast with this wrapper as the source, so listeners always read
     * treatments through the overrides.
     */
    private final UpdateListener controllerUpdateListener = new UpdateListener() {
        @Override
        public void onUpdated(WeblabController c) {
            notifyUpdateListeners();
        }
    };

    private final WeblabOverrideCache.ChangeListener cacheChangeListener = new WeblabOverrideCache.ChangeListener() {
        @Override
        public void onChanged() {
            notifyUpdateListeners();
        }
    };

    /**
     * Creates a new a WeblabController where weblabs can be overridden. This method also initializes the listeners of this controller.
     *
     * @param ctx  The application context.
     * @param base The base WeblabController to delegate to.
     * @return The WeblabController implementation that supports weblab overriding.
     */
    public static WeblabController create(Context ctx, WeblabController base) {
        // Listeners are registered in init() rather than the constructor, so the controller is
        // fully built before it can receive callbacks.
        OverrideWeblabController controller = new OverrideWeblabController(ctx, base);
        controller.init();
        return controller;
    }

    /**
     * Private constructor to enforce the use of {@link #create(Context, WeblabController)} for initialization.
     *
     * @param context The application context.
     * @param base    The base WeblabController to delegate to.
     */
    private OverrideWeblabController(Context context, WeblabController base) {
        super(base);
        appContext = context;
        baseWeblabController = base;
        // A null clientAccess makes getClient() return null.
        clientAccess = base instanceof ClientAccess ? (ClientAccess) base : null;
    }

    /**
     * Registers the controller listeners.
     */
    private void init() {
        baseWeblabController.addUpdateListener(controllerUpdateListener);
        WeblabOverrideCache weblabOverrideCache = WeblabOverrideCacheProvider.getOverrideCache();
        weblabOverrideCache.addChangeListener(cacheChangeListener);
        // This re-reads the prefs on every create() even if the static state is already loaded.
        // New entries overwrite old ones, but nothing is removed.
        initWeblabOverride(appContext);
    }

    /**
     * Updates the underlying controller, but only if updates are enabled in the override cache.
     *
     * @throws MobileWeblabException If the update fails.
     * @throws InterruptedException  If the thread waiting for weblab state is interrupted.
     * @throws TimeoutException      If a timeout occurs.
     */
    @Override
    public void update() throws MobileWeblabException, InterruptedException, TimeoutException {
        // When updates are disabled, the call returns silently without throwing.
        if (WeblabOverrideCacheProvider.getOverrideCache().updateEnabled()) {
            super.update();
        }
    }

    /**
     * Fetches the weblab client of the base controller.
     *
     * @return the Weblab client, otherwise null
     */
    @Override
    public IMobileWeblabClient getClient() {
        if (clientAccess != null) {
            return clientAccess.getClient();
        }
        return null;
    }

    /**
     * Gets the treatment for the given weblab. If the weblab is overridden, returns the override treatment. Otherwise, returns the
     * treatment of the base controller, which also records the trigger.
     *
     * @param weblab The weblab to get the treatment for.
     * @return The treatment for the given weblab.
     */
    @Override
    public Weblab.Treatment getTreatmentAndRecordTrigger(Weblab weblab) {
        // An override short-circuits the base controller, so no trigger is recorded for overridden
        // weblabs.
        Weblab.Treatment treatment = getWeblabOverride(appContext, weblab);
        if (treatment != null) {
            return treatment;
        }
        treatment = super.getTreatmentAndRecordTrigger(weblab);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Returning %s for weblab %s, base class: %s",
                    treatment.name(), weblab.getName(), baseWeblabController.getClass().getSimpleName()));
        }
        return treatment;
    }

    /**
     * Returns the weblab overridden treatment if the weblab override is found.
     *
     * @param context used to fetch the shared prefs for weblab override value.
     * @param weblab  weblab whose override is required.
     * @return override treatment if the override is found for this weblab else null.
     */
    public static Weblab.Treatment getWeblabOverride(Context context, Weblab weblab) {
        return getWeblabOverride(context, weblab.getName());
    }

    /**
     * Returns the weblab overridden treatment if the weblab override is found.
     *
     * @param context     used to fetch the shared prefs for weblab override value.
     * @param weblabAName name of the weblab whose override is required.
     * @return override treatment if the override is found for this weblab else null.
     */
    public static Weblab.Treatment getWeblabOverride(Context context, String weblabAName) {
        // This static entry point can run before any controller exists, so the prefs are loaded
        // lazily here.
        if (!initWeblabOverrideDone) {
            initWeblabOverride(context);
        }
        WeblabOverrideCache weblabOverrideCache = WeblabOverrideCacheProvider.getOverrideCache();

        // Check if the weblab has been updated and is cached via WeblabOverrideCache
        Weblab.Treatment overridenTreatment = weblabOverrideCache.getWeblabTreatment(weblabAName);
        boolean isOverriden = activeWeblabOverrides.containsKey(weblabAName);
        // Precedence is: disableAll, then the cache override, then the shared-pref override, then
        // disableOthers. Otherwise null is returned.
        if (disableAllWeblabs) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "disableAllWeblabs is turned on, returning C for: " + weblabAName);
            }
            return Weblab.Treatment.C;
        }

        if (overridenTreatment != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("WeblabOverrideCacheProvider override found for %s: %s", weblabAName, overridenTreatment));
            }
            return overridenTreatment;
        } else {
            if (isOverriden && activeWeblabOverrides.get(weblabAName) != null) {
                Weblab.Treatment treatment = activeWeblabOverrides.get(weblabAName);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("Shared pref setting override found for %s: %s", weblabAName, treatment));
                }
                return treatment;
            } else if (disableOtherWeblabs) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "disableOtherWeblabs is turned on, returning C for: " + weblabAName);
                }
                return Weblab.Treatment.C;
            } else {
                // overridenTreatment is null here, which tells the caller there is no override and
                // it should ask the base controller.
                return overridenTreatment;
            }
        }
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        if (listener != null) {
            updateListeners.add(listener);
        }
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        if (listener != null) {
            updateListeners.remove(listener);
        }
    }

    /**
     * A throwing listener is reported through warnOrDie, and the remaining listeners still run
     * unless that call throws.
     */
    private void notifyUpdateListeners() {
        for (UpdateListener l : updateListeners) {
            try {
                l.onUpdated(this);
            } catch (Exception e) {
                RuntimeUtils.warnOrDie(TAG, "UpdateListener " + l + " failed", e);
            }
        }
    }

    /**
     * Reads the shared prefs and constructs a map with the override values.
     *
     * @param context used to fetch the shared prefs for weblab override value.
     */
    private static void initWeblabOverride(Context context) {
        // Check if global disable weblabs settings are enabled
        OverrideWeblabSharedPrefs prefs = OverrideWeblabSharedPrefs.getInstance(context);
        // The flags are only switched on here. Turning a pref back off has no effect while the
        // static state persists.
        if (prefs.getWeblabDisableAll()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Override disable all weblabs found true");
            }
            disableAllWeblabs = true;
        }

        if (prefs.getWeblabDisableOthers()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Override disable other weblabs found true");
            }
            disableOtherWeblabs = true;
        }

        // Construct client weblab override map
        Map<String, String> settings = OverrideWeblabSharedPrefs.getInstance(context).getClientWeblabOverrides();
        if (!settings.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Override settings found: " + settings.entrySet());
            }
            for (String weblabName : settings.keySet()) {
                String type = settings.get(weblabName);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("Overriding weblab %s with value %s", weblabName, type));
                }
                // An unknown or missing treatment name is skipped, so the remaining entries still
                // load.
                try {
                    activeWeblabOverrides.put(weblabName, Weblab.Treatment.valueOf(type));
                } catch (IllegalArgumentException | NullPointerException e) {
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, String.format("Ignoring override for weblab %s with value %s", weblabName, type), e);
                    }
                }
            }
        }

        // This is set last, so a failure above leaves it false and the next getWeblabOverride call
        // reads the prefs again.
        initWeblabOverrideDone = true;
    }
}
