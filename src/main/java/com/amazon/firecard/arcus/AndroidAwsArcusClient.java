/*
 * Adapts the AWS remote configuration manager to the AwsArcusClient interface. Sync,
 * configuration, attributes and overwrite calls all pass straight to one wrapped manager.
 * BuilderFactory keeps an application context and makes a Builder per app ID. The Builder collects
 * the default configuration, then createOrGet runs the SDK's manager through the client-context
 * decorator and wraps it. clearThrottle reaches into the manager's private throttler by reflection
 * to zero its next sync attempt time, and logs any failure instead of throwing.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.clientcontextdecorator.RemoteConfigurationAndroidClientContextDecorator;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ArcusThrottler;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Terminology:
 *
 * - AppConfig ID (or Application ID) is a unique identifier for a Arcus config,
 * sometimes in URN form: e.g. "urn:mac-prime:AppConfig:FireCard".
 *
 * The following is an values set that we can fetch from AwsArcusClient:
 * - Availability - Dynamic segmented values that depend on conditions in the app or the environment. For example, an element might be disabled in one country and enabled in another.
 * - Weblabs - Segmented treatment assignments for A/B testing.
 *
 */
/* package */ final class AndroidAwsArcusClient implements AwsArcusClient {
    private static final String TAG = FireLog.getTag(AndroidAwsArcusClient.class);

    /**
     * Holds the decorated manager from Builder.createOrGet; the client keeps no other state, so
     * every result comes from this manager.
     */
    private final RemoteConfigurationManager manager;

    /**
     * Private, so instances come only from Builder.createOrGet.
     */
    private AndroidAwsArcusClient(RemoteConfigurationManager manager) {
        this.manager = manager;
    }

    @Override
    public void sync(ConfigurationSyncCallback callback) {
        manager.sync(callback);
    }

    @Override
    public Configuration openConfiguration() {
        return manager.openConfiguration();
    }

    @Override
    public Attributes openAttributes() {
        return manager.openAttributes();
    }

    @Override
    public void overwriteConfiguration(JSONObject json) {
        manager.overwriteConfiguration(json);
    }

    @Override
    public void clearThrottle() {
        FireLog.d(TAG, "clearing throttle");
        try {
            // Resets the SDK's private throttler state through reflection
            ArcusThrottler throttler = (ArcusThrottler) getFieldObject(manager, "mThrottler");
            // The zero is written into the throttler object read just above, and that same object
            // is then stored back into the manager.
            setFieldObject(throttler, "mNextSyncAttemptTime", 0);
            setFieldObject(manager, "mThrottler", throttler);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            FireLog.e(TAG, "Unable to clear throttle", e);
        }
    }

    /**
     * getDeclaredField searches only the target's runtime class, not its superclasses, so the
     * field must be declared there; the earlier accessibility flag is put back after the write.
     */
    private static void setFieldObject(final Object credentials, final String fieldName, final Object fieldObject) throws IllegalAccessException, NoSuchFieldException {
        final Field field = credentials.getClass().getDeclaredField(fieldName);
        final boolean accessibility = field.isAccessible();
        field.setAccessible(true);
        field.set(credentials, fieldObject);
        field.setAccessible(accessibility);

    }

    /**
     * Mirrors setFieldObject for reads; a primitive field comes back boxed.
     */
    private static Object getFieldObject(final Object credentials, final String fieldName) throws NoSuchFieldException, IllegalAccessException {
        final Field field = credentials.getClass().getDeclaredField(fieldName);
        final boolean accessibility = field.isAccessible();
        field.setAccessible(true);
        final Object fieldObject = field.get(credentials);
        field.setAccessible(accessibility);
        return fieldObject;
    }

    static final class BuilderFactory implements AwsArcusClient.BuilderFactory {
        private final Context context;

        /* package */ BuilderFactory(Context context) {
            // Keeps the application context instead of the one passed in, so the factory does not
            // pin a shorter-lived context such as an activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public Builder forAppId(String appId) {
            // Each call makes a fresh decorator and builder for the given app ID; the factory
            // caches nothing.
            return new Builder(context, appId, new RemoteConfigurationAndroidClientContextDecorator(context));
        }
    }

    static final class Builder implements AwsArcusClient.Builder {
        private final RemoteConfigurationManager.Builder builder;
        private final RemoteConfigurationAndroidClientContextDecorator decorator;

        /* package */ Builder(Context context, String appId, RemoteConfigurationAndroidClientContextDecorator decorator) {
            this.builder = RemoteConfigurationManager.forAppId(context, appId);
            this.decorator = decorator;
        }

        @Override
        public Builder withDefaultConfiguration(JSONObject defaultConfigurationJson) {
            builder.withDefaultConfiguration(defaultConfigurationJson);
            return this;
        }

        @Override
        public AwsArcusClient createOrGet() {
            // The SDK builder's result passes through the decorator before wrapping, so the client
            // only ever uses the decorated manager.
            RemoteConfigurationManager remoteConfigurationManager = decorator.decorate(builder.createOrGet());
            return new AndroidAwsArcusClient(remoteConfigurationManager);
        }
    }
}
