/*
 * Lazily creates and hands out one ArcusManager per ArcusConfig, sharing a single application
 * context, serial executor, client builder factory, metric reporter and default attribute set
 * among them. The set of configs is fixed at construction. getArcusAccess builds a manager on
 * first request and registers it with putIfAbsent; only the thread whose instance was stored
 * initializes it and wires the config's actions up as settings and sync listeners.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.remotesettings.RemoteSettingsSyncListener;
import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This holds remote settings instances, one per app config.
 */
public final class DefaultArcusCache implements ArcusCache {
    /**
     * Keyed by ArcusConfig, so lookups rely on its equals and hashCode.
     */
    private final ConcurrentMap<ArcusConfig, ArcusManager> cache = new ConcurrentHashMap<>();
    private final List<ArcusConfig> appConfigs;
    private final AwsArcusClient.BuilderFactory builderFactory;
    private final SerialExecutor serialExecutor;
    private final Context context;
    private final Collection<ArcusAttribute<?>> defaultAttributes;
    private final MetricReporter metricReporter;

    DefaultArcusCache(Context context,
                      AwsArcusClient.BuilderFactory arcusClientFactory,
                      Collection<ArcusAttribute<?>> defaultAttributes,
                      SerialExecutor serialExecutor,
                      Collection<ArcusConfig> appConfigs,
                      MetricReporter metricReporter) {
        Objects.requireNonNull(context, "context null");
        // Only the application context is kept, so an activity passed in is not retained by the
        // cache.
        this.context = Objects.requireNonNull(context.getApplicationContext(), "app context null");

        this.serialExecutor = Objects.requireNonNull(serialExecutor);
        Objects.requireNonNull(appConfigs);
        // An empty collection is rejected; null has already failed the check above.
        if (appConfigs.size() == 0) {
            throw new IllegalArgumentException(
                    "Cannot create Arcus cache with no app configs");
        }

        this.builderFactory = arcusClientFactory;
        // Copied into an unmodifiable list, so later changes to the caller's collection do not
        // show up in getAppConfigs.
        this.appConfigs = Collections.unmodifiableList(new ArrayList<>(appConfigs));
        // A null attribute collection is treated as an empty set.
        this.defaultAttributes = defaultAttributes == null ? Collections.<ArcusAttribute<?>>emptySet() : defaultAttributes;
        this.metricReporter = metricReporter;
    }

    public DefaultArcusCache(Context context,
                             SerialExecutor serialExecutor,
                             Collection<ArcusAttribute<?>> defaultAttributes,
                             Collection<ArcusConfig> appConfigs) {

        // Public form that builds the Android client factory and fetches the metric reporter from
        // the given context.
        this(context,
                new AndroidAwsArcusClient.BuilderFactory(context),
                defaultAttributes,
                serialExecutor,
                appConfigs,
                MetricReporterProvider.getMetricReporter(context));
    }

    @Override
    public List<ArcusConfig> getAppConfigs() {
        return appConfigs;
    }

    @Override
    public RemoteSettingsAccess getArcusAccess(final ArcusConfig appConfig) {
        // Fast path: an existing manager is returned without building a new one.
        ArcusManager ret = cache.get(appConfig);

        if (ret == null) {
            ret = new ArcusManager(this.context,
                    appConfig.getAppConfigId(),
                    serialExecutor,
                    builderFactory,
                    metricReporter,
                    defaultAttributes,
                    appConfig.getArcusAttributes(),
                    appConfig.getDefaultConfiguration());
            // Two threads may both build a manager here; putIfAbsent keeps exactly one, and the
            // other is dropped without ever being initialized.
            ArcusManager oldRet = cache.putIfAbsent(appConfig, ret);

            if (oldRet != null) {
                // another thread registered an instance first; use that one
                ret = oldRet;
            } else {
                // Listeners are added after initialize, and only once per config, because only the
                // storing thread reaches this branch.
                ret.initialize();

                // only the thread that created the instance adds the listeners
                addConfigActionListeners(appConfig, ret);
            }
        }

        return ret;
    }

    /**
     * Add a listener for every ConfigAction defined in the passed appConfig.
     */
    private void addConfigActionListeners(final ArcusConfig appConfig, final ArcusManager access) {
        final Context appContext = this.context.getApplicationContext();
        // Each action gets its own pair of listeners: onChanged fires on settings changes and
        // onSynced on every successful sync whatever isNewArcusConfiguration says, while ready,
        // failure and throttle events are ignored.
        for (final ArcusConfigAction action : appConfig.getConfigActions()) {
            access.addSettingsListener(new RemoteSettingsListener() {
                @Override
                public void onReady() {}

                @Override
                public void onSettingsChanged() {
                    action.onChanged(appContext, access);
                }
            });
            access.addSyncListener(new RemoteSettingsSyncListener() {
                @Override
                public void onSuccess(boolean isNewArcusConfiguration) {
                    action.onSynced(appContext, access);
                }

                @Override
                public void onFailure() {}

                @Override
                public void onThrottled(long retryInMs) {}
            });
        }
    }
}
