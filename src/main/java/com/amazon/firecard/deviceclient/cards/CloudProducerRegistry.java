package com.amazon.firecard.deviceclient.cards;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.deviceclient.utils.DeviceClientSharedPrefs;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for keeping track of all cloud card producers on device.
 */
public class CloudProducerRegistry {

    /**
     * The instance is created lazily under the class lock. Later callers reuse the prefs from the
     * first context passed.
     */
    private static CloudProducerRegistry instance;
    /**
     * The ads producer is always reported by getProducers but is never written to prefs.
     */
    private static final Set<String> ADS_PRODUCER = Collections.singleton("AdsCardProcessor");
    private final SharedPreferences prefs;

    /**
     * Singleton factory implementation
     */
    public final static class SingletonFactory implements Factory {
        @Override
        public CloudProducerRegistry create(final Context applicationContext) {
            return CloudProducerRegistry.getInstance(applicationContext);
        }
    }

    /**
     * Factory for creating {@link CloudProducerRegistry}
     */
    public interface Factory {
        CloudProducerRegistry create(final Context applicationContext);
    }

    /**
     * Provides an instance of the {@link CloudProducerRegistry}
     */
    public static synchronized CloudProducerRegistry getInstance(final Context context) {
        if (instance == null) {
            SharedPreferences prefs = DeviceClientSharedPrefs.getInstance(context);
            instance = new CloudProducerRegistry(prefs);
        }

        return instance;
    }

    /**
     * Visible for testing
     */
    CloudProducerRegistry(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Adds a cloud producer ID to the list of producers on device.
     */
    public void addProducer(String producerId) {
        // This copies the set, because the one returned by getStringSet must not be modified.
        Set<String> existingProducers = new HashSet<>(
                prefs.getStringSet("producers", Collections.<String>emptySet()));
        existingProducers.add(producerId);
        // commit() writes synchronously, so the next getProducers call sees the new producer.
        // Adding a duplicate leaves the set unchanged.
        prefs.edit().putStringSet("producers", existingProducers).commit();
    }

    /**
     * Returns the list of cloud producers that have cards on device.
     */
    public Set<String> getProducers() {
        // Every call rereads prefs and returns a new unmodifiable copy, so callers cannot change
        // the registry through it.
        Set<String> cloudProducers = new HashSet<>(
                prefs.getStringSet("producers",
                        Collections.<String>emptySet()));
        cloudProducers.addAll(ADS_PRODUCER);
        return Collections.unmodifiableSet(cloudProducers);
    }
}
