package com.amazon.firelauncher.reccardproducer.arcus;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.csf.ConfigurationManager;
import com.amazon.firelauncher.reccardproducer.csf.RemoteConfigurationManagerProvider;
import com.amazon.firelauncher.reccardproducer.settings.Mapping;
import com.amazon.firelauncher.reccardproducer.settings.OfflineSetting;
import com.amazon.firelauncher.reccardproducer.settings.keys.appconfigs.ConfigId;
import com.amazon.firelauncher.reccardproducer.settings.values.Value;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.clientcontextdecorator.RemoteConfigurationAndroidClientContextDecorator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Arcus specific remote configuration, this is arcus-specific
 * implementation for how to initialize remote configuration.
 */
public class ArcusRemoteConfiguration implements RemoteConfiguration {

    /**
     * The default initialization wait time for Arcus remote configuration
     */
    private static final Long INITIALIZATION_WAIT_MS = 5000L;

    /** Logging tag for this class. */
    private static final String TAG = FireLog.getTag(ArcusRemoteConfiguration.class);

    /**
     * The callback to notify of sync results.
     */
    private final AggregateSyncCallback callback;

    /**
     * The config id to be used to gather remote configuration
     */
    private final ConfigId configId;
    /**
     * Override for retrieving configuration manager outside of the remote configuration manager provider.
     */
    private ConfigurationManager overrideManager;
    /**
     * Counted down exactly once, when initialize() finishes. sync() and waitForInitialization()
     * block on it.
     */
    final CountDownLatch latch = new CountDownLatch(1);

    /**
     * The offline setting for this remote configuration, used as the default configuration of the
     * {@link RemoteConfigurationManager}.
     */
    private final Value<JSONObject> offlineSetting;

    /**
     * A mapping which given a configuration will return a {@link RemoteConfigurationManager}.
     */
    private final Mapping<Value<JSONObject>, RemoteConfigurationManager> manager;

    /**
     * The decorator for arcus remote configuration parameters (ex: model, serialnumber etc..)
     */
    private final RemoteConfigurationAndroidClientContextDecorator decorator;

    /**
     * The arcus attributes to be added to the manager remote configuration.
     */
    private final Parameters parameters;


    /**
     * The constructor
     * @param callback - the callback to notify of sync results
     * @param configId - the config id to be used to gather remote configuration
     * @param offlineSetting - the offline {@link JSONObject} setting used as default configuration
     * @param manager - to gather a remote configuration
     * @param decorator - to decorate the remote configuration
     * @param parameters - to decorate the remote configuration
     */
    public ArcusRemoteConfiguration(final AggregateSyncCallback callback,
                                    final ConfigId configId,
                                    final Value<JSONObject> offlineSetting,
                                    final Mapping<Value<JSONObject>, RemoteConfigurationManager> manager,
                                    final RemoteConfigurationAndroidClientContextDecorator decorator,
                                    final Parameters parameters) {
        this.callback = callback;
        this.configId = configId;
        this.offlineSetting = offlineSetting;
        this.manager = manager;
        this.decorator = decorator;
        this.parameters = parameters;
    }

    public ArcusRemoteConfiguration(final Context context, final ConfigId configId){
        this(context, new SimpleAggregateSyncCallback(), configId, new OfflineSetting(configId, context), new RemoteConfigurationAndroidClientContextDecorator(context), new ArcusParameters(context));
    }

    public ArcusRemoteConfiguration(final Context context,
                                    final AggregateSyncCallback callback,
                                    final ConfigId configId,
                                    final Value<JSONObject> offlineSetting ,
                                    final RemoteConfigurationAndroidClientContextDecorator decorator,
                                    final Parameters parameters) {
        this(callback,
             configId,
             offlineSetting,
             new Mapping<Value<JSONObject>, RemoteConfigurationManager>() {
              @Override
              public RemoteConfigurationManager map(final Value<JSONObject> from) throws Exception {
                  // forAppId is outside the try, so a failure there propagates. Only a failure
                  // applying the offline default falls back to a manager without a default
                  // configuration.
                  final RemoteConfigurationManager.Builder builder =
                              RemoteConfigurationManager.forAppId(context, configId.appConfigId());
                  try {
                      final RemoteConfigurationManager manager =
                              builder.withDefaultConfiguration(from.value()).createOrGet();
                      return manager;
                  } catch (final Exception e) {
                      if (FireLog.isLoggable(TAG, Log.ERROR)) {
                          FireLog.e(TAG, "No valid offline remote setting found for the current device, not setting default", e);
                      }
                      return builder.createOrGet();
                  }
              }
              },
              decorator,
              parameters);
    }

    /**
     * Same effect as registerCallback().
     */
    public void registerRetryCallBack(final ConfigurationSyncCallback callback) {
        this.callback.register(callback);
    }


        /**
         * If initialize() has not completed within 5000 ms, this throws and no sync is attempted.
         */
        @Override
        public void sync() throws Exception {
            // Sync must not run before the remote configuration is completely initialized.
            waitForInitialization(INITIALIZATION_WAIT_MS, TimeUnit.MILLISECONDS);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Syncing config %s", configId == null ? "" : configId));
            }
            configurationManager().sync(callback);
        }

    @Override
    public void registerCallback(final ConfigurationSyncCallback callback) {
        this.callback.register(callback);
    }

    @Override
    public void deregisterCallback(final ConfigurationSyncCallback callback) {
        this.callback.deregister(callback);
    }

    /**
     * Creates the remote configuration manager from the offline setting and decorates it
     * with the client context and arcus parameters.  Does nothing once initialized.
     */
    @Override
    public void initialize() throws Exception {
        // Once the latch is at zero, repeat calls return immediately. If mapping or decoration
        // throws, the latch stays at 1, so a later call retries and waiters keep timing out.
        if(latch.getCount() == 0) {
            return;
        }
        final RemoteConfigurationManager manager = this.manager.map(offlineSetting);
        // Both decorations happen before countDown(), so a waiting sync() never proceeds against
        // an undecorated manager.
        decorator.decorate(manager);
        parameters.decorateManager(manager);
        latch.countDown();
    }

    @Override
    public String name() {
        return this.configId.readableId();
    }

    @Override
    public void waitForInitialization(final Long timeOut, final TimeUnit unit) throws Exception {
        // await returns false only on timeout. After countDown() it returns immediately on every
        // call.
        if (!latch.await(timeOut, unit)) {
            throw new Exception("Timed out when waiting for RemoteConfiguration to initialize");
        }
    }

    /**
     * Returns the {@link ConfigurationManager} for this app config ID opened by the {@link RemoteConfigurationManagerProvider},
     * or the override manager if one is set.
     * @return ConfigurationManager for this instance's app configuration.
     * @throws Exception Exception if unable to create the requested configuration manager.
     */
    @Override
    public ConfigurationManager configurationManager() throws Exception {
        // A non-null override always takes precedence, and setting it back to null returns to the
        // provider.
        return overrideManager == null ? RemoteConfigurationManagerProvider.getInstance(getConfigId()) : overrideManager;
    }

    /**
     * Gets the ID of the app configuration associated with this instance.
     * @return ID of the app configuration associated with this instance.
     * @throws Exception Exception if unable to get configId.
     */
    public String getConfigId() throws Exception {
        return configId.appConfigId();
    }

    /**
     * Overrides the manager returned by {@link #configurationManager()}.
     * @param manager ConfigurationManager that should be returned.
     */
    public void setConfigurationManagerOverride(final ConfigurationManager manager) {
        overrideManager = manager;
    }
}
