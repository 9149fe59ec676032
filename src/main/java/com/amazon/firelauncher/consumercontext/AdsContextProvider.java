/*
 * Publishes ad-related device values (advertising id, ad tracking opt-out, DTCP flag,
 * recommendations preference, mature content restriction, KET flag, blocked content types and SIS
 * id) as string attributes through the CustomContextProvider base class, and keeps them current.
 * create starts a background HandlerThread and calls initialize, which posts one task that reads
 * every value, hands them to internalUpdateAttributes, and then registers settings observers and
 * preference, restriction, SIS and remote-settings listeners. Each change callback builds a
 * one-key map, queues the store on the same worker handler and calls notifyListeners with that
 * key. The OTAD settings and the two remote-settings flags are kept in fields for the getters
 * rather than stored as attributes.
 */
package com.amazon.firelauncher.consumercontext;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusUtils;
import com.amazon.firecard.deviceclient.CloudCardRefreshService;
import com.amazon.firecard.deviceclient.consumercontext.ConsumerContextUpdateService;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.ads.AdsRefreshManager;
import com.amazon.firelauncher.arcus.LauncherArcusConfigs;
import com.amazon.firelauncher.consumercontext.AdsContextConstants.AttributeKeys;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.restrictions.ContentTypeRestrictionProvider;
import com.amazon.firelauncher.restrictions.MatureContentRestrictionManager;
import com.amazon.firelauncher.sis.SisManager;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AdsContextProvider extends CustomContextProvider {
    private static final String TAG = FireLog.getTag("AdsContextProvider");

    private final Context context;
    private final SharedPreferences preferences;
    private final AdsRefreshManager adsRefreshManager;
    private final CloudCardRefreshService cloudCardRefreshService;
    private final RemoteSettingsAccess remoteSettings;
    private final Handler backgroundWorkerHandler;
    private final MetricReporter metricReporter;
    private final PackageManager packageManager;
    private final MatureContentRestrictionManager matureContentRestrictionManager;
    private final SisManager sisManager;
    private final KetFlagProvider ketFlagProvider;
    private final ContentTypeRestrictionProvider contentTypeRestrictionProvider;

    /**
     * Created in initialize and registered for every Uri in Uris; since it is built with the
     * worker handler, its callbacks and so handleSettingsChange run on the worker thread.
     */
    ContentObserver contentObserver;
    /**
     * Created in initialize but registered with sisManager only inside the posted initialization
     * task.
     */
    SisManager.SisIdChangeListener sisIdChangeListener;
    /**
     * Written by the initialization task and by handleSettingsChange on the worker thread; read by
     * getOtadStatus, which maps null or empty to unset.
     */
    private String otadStatus;
    private String otadEligibility;

    /**
     * Reacts only to the pref_recommendations key; the value is read with a default of true, so a
     * missing preference publishes true.
     */
    final SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences prefs,
                                                      final String key) {
                    if ("pref_recommendations".equals(key)) {
                        Map<String, String> updatedAttributes = new HashMap<String, String>();
                        updatedAttributes.put(AttributeKeys.RECOMMENDATIONS_ENABLED,
                                Boolean.toString(prefs.getBoolean(
                                        "pref_recommendations",
                                        true)));

                        internalUpdateAttributes(updatedAttributes);
                        notifyListeners(AttributeKeys.RECOMMENDATIONS_ENABLED);
                    }
                }
            };

    /**
     * Blocked content types are stored as one comma-joined string; an empty set yields an empty
     * string rather than a missing attribute.
     */
    final ContentTypeRestrictionProvider.Listener contentRestrictionChangeListener =
            new ContentTypeRestrictionProvider.Listener() {
                @Override
                public void onRestrictionSetChanged(final Set<String> blockedContentTypes) {
                    Map<String, String> updatedAttributes = new HashMap<String, String>();
                    updatedAttributes.put(AttributeKeys.BLOCKED_CONTENT_TYPES,
                            TextUtils.join(",", blockedContentTypes));

                    internalUpdateAttributes(updatedAttributes);
                    notifyListeners(AttributeKeys.BLOCKED_CONTENT_TYPES);
                }
            };

    /**
     * Publishes the string form of restricted; a change to true also triggers the refresh of ad
     * targets inside internalUpdateAttributes.
     */
    final MatureContentRestrictionManager.Listener matureContentRestrictionListener =
            new MatureContentRestrictionManager.Listener() {
                @Override
                public void onRestrictionChanged(final boolean restricted) {
                    Map<String, String> updatedAttributes = new HashMap<String, String>();
                    updatedAttributes.put(AttributeKeys.MATURE_CONTEXT_RESTRICTED,
                            Boolean.toString(restricted));

                    internalUpdateAttributes(updatedAttributes);
                    notifyListeners(AttributeKeys.MATURE_CONTEXT_RESTRICTED);
                }
            };

    /**
     * Both the ready and the changed callbacks re-read the two flags, so the cached values follow
     * the latest remote settings.
     */
    final RemoteSettingsListener remoteSettingsListener = new RemoteSettingsListener() {
        @Override
        public void onReady() {
            cacheRemoteSettings();
        }

        @Override
        public void onSettingsChanged() {
            cacheRemoteSettings();
        }
    };

    // Cached remote settings; default to true and may be read from other threads.
    private volatile boolean isMetricEnabled = true;
    private volatile boolean isSnapshotEnabled = true;

    /**
     * Set to true only as the last step of the posted initialization task, so isInitialized stays
     * false until the initial values are handed off and all listeners are registered.
     */
    private volatile boolean initialized = false;

    /**
     * Creates a new instance with its own background thread and initializes it.
     */
    public static AdsContextProvider create(final Context context) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "create AdsContextProvider");
        }
        // Create thread for Ads context.
        final HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        // The thread is started first because getLooper returns null for a thread that is not
        // alive.
        handlerThread.start();

        final Handler backgroundWorkerHandler = new Handler(handlerThread.getLooper());

        // initialize only posts work to this handler, so create returns before any attribute is
        // read and isInitialized may still be false.
        AdsContextProvider adsContextProvider = new AdsContextProvider(context, backgroundWorkerHandler);
        adsContextProvider.initialize();
        return adsContextProvider;
    }

    /**
     * Resolves every collaborator from the given context and the launcher singletons; the stored
     * context is the application context.
     */
    private AdsContextProvider(final Context context, final Handler backgroundWorkerHandler) {
        this(context.getApplicationContext(),
             LauncherPreferenceManager.getRestorableSharedPreferences(context),
             LauncherState.getAdsRefreshManager(),
             LauncherState.getMatureContentRestrictionManager(),
             ConsumerContextUpdateService.getInstance(context),
             CloudCardRefreshService.getInstance(context),
             ArcusUtils.getArcusCache(context)
                       .getArcusAccess(LauncherArcusConfigs.getInstance(context).ADS),
             backgroundWorkerHandler,
             MetricReporterProvider.getMetricReporter(context),
             context.getPackageManager(),
             SisManager.getInstance(context.getApplicationContext()),
             KetFlagProvider.getInstance(context),
             ContentTypeRestrictionProvider.getInstance());
    }

    /**
     * Takes every collaborator as an argument and registers nothing, so no attribute is published
     * until initialize runs.
     */
    AdsContextProvider(final Context context,
                       final SharedPreferences preferences,
                       final AdsRefreshManager adsRefreshManager,
                       final MatureContentRestrictionManager matureContentRestrictionManager,
                       final ConsumerContextUpdateService contextCommunicationService,
                       final CloudCardRefreshService cloudCardRefreshService,
                       final RemoteSettingsAccess remoteSettings,
                       final Handler backgroundWorkerHandler,
                       final MetricReporter metricReporter,
                       final PackageManager packageManager,
                       final SisManager sisManager,
                       final KetFlagProvider ketFlagProvider,
                       final ContentTypeRestrictionProvider contentTypeRestrictionProvider) {
        super("AdsCardProcessor", context, contextCommunicationService, backgroundWorkerHandler);
        this.context = context;
        this.preferences = preferences;
        this.adsRefreshManager = adsRefreshManager;
        this.matureContentRestrictionManager = matureContentRestrictionManager;
        this.cloudCardRefreshService = cloudCardRefreshService;
        this.remoteSettings = remoteSettings;
        this.backgroundWorkerHandler = backgroundWorkerHandler;
        this.metricReporter = metricReporter;
        this.packageManager = packageManager;
        this.sisManager = sisManager;
        this.ketFlagProvider = ketFlagProvider;
        this.contentTypeRestrictionProvider = contentTypeRestrictionProvider;
    }

    public boolean isMetricEnabled() {
        return isMetricEnabled;
    }

    public boolean isSnapshotEnabled() {
        return isSnapshotEnabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Maps a changed settings Uri to at most one attribute: advertising id, limit ad tracking and
     * DTCP each produce one, while the two OTAD Uris only refresh their fields and publish
     * nothing.
     */
    private void handleSettingsChange(final Uri uri) {
        Map<String, String> updatedAttributes = new HashMap<String, String>();
        if (Uris.ADVERTISING_ID.equals(uri)) {
            updatedAttributes.put(
                    AttributeKeys.ADVERTISING_ID,
                    Settings.Secure.getString(context.getContentResolver(),
                            "advertising_id"));
        } else if (Uris.LIMIT_AD_TRACKING.equals(uri)) {
            updatedAttributes.put(
                    AttributeKeys.OPT_OUT,
                    Boolean.toString(getSettingAsBool("limit_ad_tracking")));
        } else if (Uris.IS_DTCP_ENABLED.equals(uri)) {
            updatedAttributes.put(
                    AttributeKeys.IS_DTCP_ENABLED,
                    Boolean.toString(isDtcpEnabled()));
        } else if (Uris.OTAD_STATUS.equals(uri)) {
            // The setting name is taken from the Uri's last path segment, so the read matches the
            // observed Uri.
            otadStatus = Settings.Secure.getString(context.getContentResolver(), Uris.OTAD_STATUS.getLastPathSegment());
        } else if (Uris.OTAD_ELIGIBILITY.equals(uri)) {
            otadEligibility = Settings.Secure.getString(context.getContentResolver(), Uris.OTAD_ELIGIBILITY.getLastPathSegment());
        } else {
            // Only the Uris registered in registerContentObservers are expected; anything else
            // goes to RuntimeUtils.warnOrDie and leaves the map empty.
            RuntimeUtils.warnOrDie(TAG, "Unknown uri was found: " + uri);
        }

        if (!updatedAttributes.isEmpty()) {// Only if any valid attributes were retrieved
            internalUpdateAttributes(updatedAttributes);
            // Each branch adds at most one key, so the first key is the only changed one; e.g. a
            // limit_ad_tracking change notifies with optOut.
            notifyListeners(updatedAttributes.keySet().iterator().next());
        }
    }

    /**
     * Called by create after construction. The observer and listeners are created here but
     * registered only inside the posted task, so the initial reads and the registrations happen on
     * the worker thread.
     */
    void initialize() {
        // Building the observer with the worker handler makes onChange run on that thread.
        contentObserver = new ContentObserver(backgroundWorkerHandler) {
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                super.onChange(selfChange, uri);
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Ads context change, Uri : %s", uri));
                }
                handleSettingsChange(uri);
            }
        };

        // The id is passed through RuntimeUtils.obscure only for logging; the stored attribute
        // holds the value as received.
        sisIdChangeListener = new SisManager.SisIdChangeListener() {
            @Override
            public void onChange(final String newSisId) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("SIS ID changed: %s", RuntimeUtils.obscure(newSisId)));
                }
                Map<String, String> updatedAttributes = new HashMap<String, String>(1);
                updatedAttributes.put(AttributeKeys.SIS_ID, newSisId);
                internalUpdateAttributes(updatedAttributes);
                notifyListeners(AttributeKeys.SIS_ID);
            }
        };

        backgroundWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Provision the initial set of context entities
                Map<String, String> initialAttributes = new LinkedHashMap<String, String>() {
                    {
                        // A LinkedHashMap keeps the attributes in this insertion order, with sisId
                        // appended last when present.
                        put(AttributeKeys.ADVERTISING_ID,
                                Settings.Secure.getString(context.getContentResolver(),
                                        "advertising_id"));
                        put(AttributeKeys.OPT_OUT, Boolean.toString(
                                getSettingAsBool("limit_ad_tracking")));
                        put(AttributeKeys.IS_DTCP_ENABLED, Boolean.toString(isDtcpEnabled()));
                        put(AttributeKeys.RECOMMENDATIONS_ENABLED,
                                Boolean.toString(
                                        preferences.getBoolean("pref_recommendations",
                                                true)));
                        put(AttributeKeys.MATURE_CONTEXT_RESTRICTED,
                                Boolean.toString(matureContentRestrictionManager.isRestricted()));
                        put(AttributeKeys.IS_KET_DEVICE,
                                Boolean.toString(ketFlagProvider.isKetDevice()));
                        put(AttributeKeys.BLOCKED_CONTENT_TYPES,
                                TextUtils.join(",", contentTypeRestrictionProvider.getBlockedContentTypes()));
                    }
                };

                // Read the current OTAD status and eligibility.
                otadStatus = Settings.Secure.getString(context.getContentResolver(),
                        Uris.OTAD_STATUS.getLastPathSegment());
                // The OTAD values are read here so the getters have values before any change is
                // observed; they are not added to the attribute map.
                otadEligibility = Settings.Secure.getString(context.getContentResolver(),
                        Uris.OTAD_ELIGIBILITY.getLastPathSegment());


                // The listener is registered before the current id is read, so a change made after
                // registration reaches the listener.
                sisManager.registerSisIdChangeListener(sisIdChangeListener);
                // A null SIS id leaves the key out of the initial attributes instead of storing
                // null.
                if (sisManager.getSisId() != null) {
                    initialAttributes.put(AttributeKeys.SIS_ID, sisManager.getSisId());
                }
                contentTypeRestrictionProvider.registerListener(contentRestrictionChangeListener);
                // This posts the initial map as another task on the same handler, so it is stored
                // after the current task finishes, not inline.
                internalUpdateAttributes(initialAttributes);

                // Observers and the remaining listeners are registered after the initial map is
                // queued; their updates also go through internalUpdateAttributes and so queue
                // behind the initial store on the same handler.
                registerContentObservers();
                preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
                matureContentRestrictionManager.registerRestrictionListener(matureContentRestrictionListener);
                remoteSettings.addSettingsListener(remoteSettingsListener);
                // If remote settings are already initialized, the flags are cached now instead of
                // waiting for a listener callback; otherwise the defaults of true stay until a
                // callback arrives.
                if (remoteSettings.isInitialized()) {
                    cacheRemoteSettings();
                }
                initialized = true;
            }
        });
    }

    /**
     * Called from the remote-settings callbacks and from initialization; each call overwrites both
     * flags with the current remote values, so the last call wins.
     */
    private void cacheRemoteSettings() {
        isMetricEnabled = remoteSettings.getBoolean(
                "metric_enabled", true);

        isSnapshotEnabled = remoteSettings.getBoolean(
                "snapshot_enabled",
                true);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Caching remote settings, isMetricEnabled: %s, isSnapshotEnabled: %s",
                    isMetricEnabled, isSnapshotEnabled));
        }
    }

    /**
     * Every store is deferred to the worker thread, so maps from any caller are applied one at a
     * time in the order they were posted.
     */
    private void internalUpdateAttributes(final Map<String, String> attributes) {
        // Switch to the handler thread so all the operations executed inside run() work on the
        // same thread.
        backgroundWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<String> changedKeys = updateAttributes(attributes);
                // The refresh happens only when the mature key is in the returned set and its new
                // value is the string true; e.g. {matureContentRestricted=true} with that key
                // returned refreshes each package from getTargetsWithAdData, while
                // {matureContentRestricted=false} refreshes none.
                boolean restricting = changedKeys.contains(AttributeKeys.MATURE_CONTEXT_RESTRICTED)
                        && Boolean.toString(true)
                                .equals(attributes.get(AttributeKeys.MATURE_CONTEXT_RESTRICTED));

                if (restricting) {
                    // When mature content restrictions become enabled, refresh every target
                    // that currently holds ad data
                    for (String targetAppPackageName : adsRefreshManager.getTargetsWithAdData()) {
                        cloudCardRefreshService.refreshTarget(targetAppPackageName);
                    }
                }
            }
        });
    }

    /**
     * Reads a secure integer setting as a boolean: a missing setting counts as 0 and so false, and
     * any nonzero value, such as 2, counts as true.
     */
    private boolean getSettingAsBool(final String key) {
        int val = 0;
        try {
            val = Settings.Secure.getInt(context.getContentResolver(), key);
        } catch (Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Secure setting not found, key: %s", key));
            }
        }
        return val == 0 ? false : true;
    }

    // Falls back to the KSO component state when the global setting is missing
    private boolean isDtcpEnabled() {
        int enabled = 0;
        try {
            enabled = Settings.Global.getInt(context.getContentResolver(),
                    Uris.IS_DTCP_ENABLED.getLastPathSegment());
        } catch (Settings.SettingNotFoundException e) {
            // Only a missing setting takes the component fallback, which records a metric on each
            // use; a present value of 0 returns false without it.
            enabled = handleDtcpSettingError();
        }
        return enabled != 0 ? true : false;
    }

    /**
     * Returns 1 or 0 to isDtcpEnabled and records one AdMetric whose reason shows which result was
     * chosen.
     */
    int handleDtcpSettingError() {
        // Use the enabled state of the KSO launch activity and record it as the metric reason
        ComponentName ksoComponent =
                new ComponentName(AdsContextConstants.KSO_PACKAGE, AdsContextConstants.KSO_ACTIVITY);
        int activateState = packageManager.getComponentEnabledSetting(ksoComponent);
        // Only an explicit ENABLED state gives 1; DEFAULT, DISABLED and any other state give 0, so
        // a component left at its default counts as not enabled.
        int enabled = activateState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? 1 : 0;

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "IS_DTCP_ENABLED global setting not found, falling back to kso component enable setting: " + (enabled != 0));
        }

        AdMetric metric = new AdMetric(
            MetricsComponent.CONSUMER_CONTEXT.toString(),
            AdsContextConstants.METRIC_DTCP_SETTING_NOT_FOUND);
        metric.addProducer(TAG);
        // The reason is KsoPackageEnabled when the fallback gives 1 and KsoPackageDisabled when it
        // gives 0.
        metric.addReason(enabled != 0
                ? AdsContextConstants.KSO_APP_ENABLED
                : AdsContextConstants.KSO_APP_DISABLED);
        // A validation failure is passed to RuntimeUtils.warnOrDie; if that call returns, the
        // computed value is still returned.
        try {
            metricReporter.record(metric);
        } catch (MetricsValidationException mve) {
            RuntimeUtils.warnOrDie(TAG, "Error recording metric " + AdMetric.class.toString() +
                    ". Message: " + mve.getMessage());
        }
        return enabled;
    }

    /**
     * Registers the single contentObserver for all five Uris with notifyForDescendants false, so
     * only changes to these exact Uris reach handleSettingsChange.
     */
    private void registerContentObservers() {
        for (Uri uri : Arrays.asList(Uris.ADVERTISING_ID, Uris.LIMIT_AD_TRACKING,
                Uris.IS_DTCP_ENABLED, Uris.OTAD_STATUS, Uris.OTAD_ELIGIBILITY)) {
            context.getContentResolver().registerContentObserver(uri, false, contentObserver);
        }
    }


    /**
     * Retrieves the value of the OTAD status for this device.
     * @return The value of the setting or 'unset' if it has not been set.
     */
    public String getOtadStatus() {
      // Null and empty both read as unset, so callers never get null; e.g. before the
      // initialization task runs the field is null and unset is returned.
      if (TextUtils.isEmpty(this.otadStatus)) {
        return "unset";
      }

      return this.otadStatus;
    }

    /**
     * Retrieves the value of the OTAD eligibilty for this device.
     * @return The value of the setting or 'unset' if it has not been set.
     */
    public String getOtadEligibility() {
      // Same rule as getOtadStatus: a null or empty eligibility yields unset.
      if (TextUtils.isEmpty(this.otadEligibility)) {
        return "unset";
      }

      return this.otadEligibility;
    }

    /**
     * handleSettingsChange compares incoming Uris against these with equals, and isDtcpEnabled and
     * the OTAD reads use their last path segment as the setting name.
     */
    static final class Uris {
        static final Uri ADVERTISING_ID =
                Settings.Secure.getUriFor("advertising_id");
        static final Uri LIMIT_AD_TRACKING =
                Settings.Secure.getUriFor("limit_ad_tracking");
        /**
         * Unlike the others, this is a global setting, matching the Settings.Global read in
         * isDtcpEnabled.
         */
        static final Uri IS_DTCP_ENABLED =
                Settings.Global.getUriFor("IS_DTCP_ENABLED");
        static final Uri OTAD_STATUS =
            Settings.Secure.getUriFor("otad_status");
        static final Uri OTAD_ELIGIBILITY =
            Settings.Secure.getUriFor("otad_eligibility");

        private Uris() { }
    }
}
