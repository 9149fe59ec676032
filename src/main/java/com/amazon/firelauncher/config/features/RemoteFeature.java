/*
 * Keeps one named feature's configuration in step with remote settings, weblabs and a
 * configuration registry, and tells feature listeners when it changes. init registers three
 * callbacks. The remote-settings and weblab readiness callbacks each post a task to the executor,
 * and that task runs initInternal only once both sources report initialized. Registry changes post
 * an update that does nothing until then. Each refresh looks the feature up by name and passes the
 * subclass its current configuration and any weblab values through updateFeature; any failure
 * leads to updateFeature(null, null). The initialization flag is read across threads, and
 * refreshes are serialized by a lock.
 */
package com.amazon.firelauncher.config.features;

import static android.util.Log.ERROR;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.config.ConfigurableFeature;
import com.amazon.firelauncher.config.ConfigurableFeatures;
import com.amazon.firelauncher.config.ConfigurationException;
import com.amazon.firelauncher.config.ConfigurationRegistry;
import com.amazon.firelauncher.config.FeatureConfiguration;
import com.amazon.firelauncher.config.WeblabValues;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/**
 * Feature configuration backed by remote settings and weblabs.
 *
 * <p>Updates are performed on the executor and the listeners are notified on the same
 * thread. If the listeners must be notified on a specific thread, the FeatureChangeListener
 * implementation needs to proxy that behavior.
 */
public abstract class RemoteFeature<C> implements ConfigurableFeature<C> {
    private static final String TAG = FireLog.getTag(RemoteFeature.class);

    protected final RemoteSettingsAccess remoteSettings;
    protected final ConfigurationRegistry<FeatureConfiguration<?>> featureConfigurations;
    /**
     * A copy-on-write set lets notifyListeners iterate while other threads add or remove
     * listeners, without ConcurrentModificationException; adding the same listener twice has no
     * effect.
     */
    protected final Set<FeatureChangeListener> listeners =
            new CopyOnWriteArraySet<FeatureChangeListener>();

    private final Executor executor;
    private final String featureName;
    private final WeblabController weblabController;
    /**
     * The callback objects are kept in fields so tearDown removes exactly the instances that init
     * registered.
     */
    private final RemoteSettingsListener remoteSettingsListener = new RemoteSettingsInitListener();
    private final WeblabControllerInitListener weblabListener = new WeblabControllerInitListener();
    private final RegistryChangeListener registryChangeListener = new RegistryChangeListener();

    /**
     * Written by initInternal on the executor thread and by init, and read from any thread through
     * isInitialized(), so it is volatile.
     */
    private volatile boolean isInitialized = false;

    /**
     * The constructor registers nothing; callers must invoke init afterwards, as the subclasses'
     * create factories do. The executor and featureName are not null-checked, so a null executor
     * fails only when the first callback posts work.
     */
    protected RemoteFeature(
            @ConfigurableFeatures.InternalFeatureName final String featureName,
            final Executor executor,
            final RemoteSettingsAccess remoteSettings,
            final WeblabController weblabController,
            final ConfigurationRegistry<FeatureConfiguration<?>> featureConfigurations) {

        this.executor = executor;
        this.featureName = featureName;
        this.remoteSettings = Objects.requireNonNull(remoteSettings);
        this.weblabController = Objects.requireNonNull(weblabController);
        this.featureConfigurations = Objects.requireNonNull(featureConfigurations);

    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Only sets the flag; it never loads configuration itself. The first load happens in
     * initInternal when a readiness callback runs on the executor.
     */
    void init() {
        remoteSettings.addSettingsListener(remoteSettingsListener);
        weblabController.addInitializationListener(weblabListener);
        featureConfigurations.addRegistryChangeListener(registryChangeListener);

        // initialized only once both remote settings and weblabs are ready
        isInitialized = remoteSettings.isInitialized() && weblabController.isInitialized();
    }

    /**
     * Loads before raising the flag, then notifies listeners even on this first load. It can run
     * more than once, for example when both readiness callbacks execute after both sources are
     * ready; each run simply reloads and notifies again.
     */
    private void initInternal() {
        updateInternal();
        isInitialized = true;
        notifyListeners();
    }

    /**
     * Unregisters in the reverse order of init. It does not clear feature listeners or reset the
     * flag, and tasks already handed to the executor can still run.
     */
    public void tearDown() {
        featureConfigurations.removeRegistryChangeListener(registryChangeListener);
        weblabController.removeInitializationListener(weblabListener);
        remoteSettings.removeSettingsListener(remoteSettingsListener);
    }

    /**
     * Registry changes that arrive before initialization are dropped here; initInternal's own load
     * covers them.
     */
    private void update() {
        if (isInitialized()) {
            updateInternal();
            notifyListeners();
        }
    }

    /**
     * Synchronized so that, if the executor runs tasks in parallel, two refreshes cannot
     * interleave their updateFeature calls.
     */
    private synchronized void updateInternal() {
        try {
            // Returns null when nothing is registered under this name; actualConfig is then null
            // and the subclass falls back to its default.
            final FeatureConfiguration<?> featureConfig = featureConfigurations.findByName(featureName);
            // Weblab values are passed only when the registry entry also implements WeblabValues;
            // otherwise the subclass receives null.
            final FeatureConfiguration<?> configInUse = (featureConfig instanceof WeblabValues) ? featureConfig : null;
            final WeblabValues weblabValues = (WeblabValues)configInUse;
            @SuppressWarnings("unchecked")
            final C actualConfig = featureConfig == null ? null : (C)featureConfig.currentConfiguration();

            updateFeature(actualConfig, weblabValues);
        } catch (final ConfigurationException e) {
            if (FireLog.isLoggable(TAG, ERROR)) {
                e(TAG, "Unable to configure feature", e);
            }
            updateFeature(null, null);
        } catch (final InterruptedException e) {
            // Restores the interrupt status that catching the exception cleared, so the executor
            // thread still sees the interrupt.
            Thread.currentThread().interrupt();
            if (FireLog.isLoggable(TAG, ERROR)) {
                e(TAG, "Interrupted getting configuration", e);
            }
            updateFeature(null, null);
        } catch (final Exception e) {
            // Any other failure goes through warnOrDie with the feature prefix; if that returns,
            // defaults are applied.
            warnOrDie(TAG, "Error getting configuration", e);
            updateFeature(null, null);
        }
    }

    /**
     * A null config means "use your default". The method is always invoked while holding
     * updateInternal's lock.
     */
    protected abstract void updateFeature(C config, final WeblabValues weblabValues);

    /**
     * The value handed to every FeatureChangeListener.
     */
    protected abstract C currentConfiguration();

    @Override
    public void addFeatureChangeListener(final FeatureChangeListener<C> listener) {
        // Null listeners are ignored without error.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeFeatureChangeListener(final FeatureChangeListener<C> listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    protected void notifyListeners() {
        // Runs on the caller's thread: the executor for registry updates, or a restriction
        // callback in subclasses. Each listener gets a fresh currentConfiguration() call, and one
        // listener's exception does not stop the others.
        for (final FeatureChangeListener<C> listener : listeners) {
            try {
                listener.onFeatureChanged(currentConfiguration());
            } catch (final Exception e) {
                warnOrDie(TAG, "Notifying listener " + listener + " failed", e);
            }
        }
    }

    /**
     * Prefixes messages with the feature name; for example, featureName "upnext" and msg "boom"
     * are logged as "[upnext] boom".
     */
    protected final void e(final String tag, final String msg) {
        FireLog.e(tag, String.format("[%s] %s", featureName, msg));
    }

    protected final void e(final String tag, final String msg, final Throwable t) {
        FireLog.e(tag, String.format("[%s] %s", featureName, msg), t);
    }

    protected final void warnOrDie(final String tag, final String msg) {
        RuntimeUtils.warnOrDie(tag, String.format("[%s] %s", featureName, msg));
    }

    protected final void warnOrDie(final String tag, final String msg, final Throwable t) {
        RuntimeUtils.warnOrDie(tag, String.format("[%s] %s", featureName, msg), t);
    }

    private class RemoteSettingsInitListener implements RemoteSettingsListener {
        private final Runnable onRemoteSettingsReady = new Runnable() {
            @Override
            public String toString() {
                return featureName + " onSettingsReady";
            }

            @Override
            public void run() {
                // Whichever source becomes ready second triggers initialization; if weblabs are
                // not ready yet, this run does nothing and the weblab callback will initialize.
                if (weblabController.isInitialized()) {
                    initInternal();
                }
            }
        };

        @Override
        public void onSettingsChanged() {
            // we only care about the part of this update that makes it initialized, not changes after that point
        }

        @Override
        public void onReady() {
            // Posts the work so that initialization runs on the executor rather than on the
            // remote-settings callback thread.
            executor.execute(onRemoteSettingsReady);
        }
    }

    private class WeblabControllerInitListener implements Initialized.InitializationListener<WeblabController> {
        private final Runnable onWeblabControllerReady = new Runnable() {
            @Override
            public String toString() {
                return featureName + " onWeblabsReady";
            }

            @Override
            public void run() {
                // Mirror of the remote-settings check: it only initializes once remote settings
                // are ready too.
                if (remoteSettings.isInitialized()) {
                    initInternal();
                }
            }
        };

        @Override
        public void onInitialized(final WeblabController target) {
            executor.execute(onWeblabControllerReady);
        }
    }

    /**
     * Listener that reloads the configuration of this feature.
     *
     * <p>This listener is called by the {@link ConfigurationRegistry} when the registry changes
     * to force a reload.
     */
    private class RegistryChangeListener implements ConfigurationRegistry.RegistryChangeListener {
        private final Runnable doUpdate = new Runnable() {
            @Override
            public String toString() {
                return featureName + " update";
            }

            @Override
            public void run() {
                // Has no effect until initialization has completed.
                update();
            }
        };

        @Override
        public void onRegistryChanged() {
            executor.execute(doUpdate);
        }
    }
}
