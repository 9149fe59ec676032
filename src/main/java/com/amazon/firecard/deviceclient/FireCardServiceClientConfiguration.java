package com.amazon.firecard.deviceclient;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.firecard.deviceclient.clients.ClientConfiguration;
import com.amazon.firecard.deviceclient.clients.SimpleClientConfiguration;

import java.util.Set;

/**
 * Singleton {@link ClientConfiguration} that is initialized once via
 * {@link #initialize(Context, String, String, String, Set)}, after which {@link #getInstance()}
 * will return it.
 */
public final class FireCardServiceClientConfiguration {

    private static ClientConfiguration instance;

    private FireCardServiceClientConfiguration() {}

    /**
     * Returns the {@link ClientConfiguration} which has been initialized
     * during the call to {@link #initialize(Context, String, String, String, Set)}.
     *
     * @return the {@link ClientConfiguration}
     */
    public static ClientConfiguration getInstance() {
        // Any read before initialize throws instead of returning null.
        if (instance == null) {
            throw new IllegalStateException("ClientConfiguration not initialized. Please call "
                    + "FireCardServiceClientConfiguration.initialize()");
        }
        return instance;
    }

    /**
     * Initializes the singleton {@link #instance} with the environment variables.
     *
     * @param context the context of the application used to schedule the initialization job
     * @param buildId the build id
     * @param clientId the consumer client id
     * @param clientVersion the consumer client version
     * @param supportedTargets the set of targets which the CardConsumer supports
     */
    public static void initialize(final Context context,
                                  final String buildId,
                                  final String clientId,
                                  final String clientVersion,
                                  final Set<String> supportedTargets) {
        // A second call fails instead of replacing the configuration, even when the values are
        // identical.
        if (instance != null) {
            throw new IllegalStateException("Already initialized");
        }
        // Assigned before the job is scheduled, so the initialization job always sees a
        // configuration.
        instance = new SimpleClientConfiguration(buildId, clientId, clientVersion, supportedTargets);

        // Schedule the initialization job off the calling thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                // Scheduling runs asynchronously, so initialize returns before the job is
                // registered and never sees a scheduling failure.
                InitializationJobService.schedule(context);
                return null;
            }
        }.execute();
    }
}
