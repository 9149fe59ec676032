// Stand-in for the AWS remote configuration client. A sync reads the app configuration's document from the
// location that the system property "remoteconfiguration.endpoint" points at (a file: or http(s):
// URL): <endpoint>/<last part of the app configuration id>.json. Without the property a sync fails.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ArcusThrottler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RemoteConfigurationManager {
    public static final String ENDPOINT_PROPERTY = "remoteconfiguration.endpoint";

    private static final Map<String, RemoteConfigurationManager> MANAGERS = new HashMap<>();
    private static final Executor SYNC_EXECUTOR = Executors.newSingleThreadExecutor();

    private final String appConfigId;
    private final Attributes attributes = new Attributes();
    private ArcusThrottler mThrottler = new ArcusThrottler();
    private Configuration configuration;

    private RemoteConfigurationManager(final String appConfigId, final JSONObject defaultConfiguration) {
        this.appConfigId = appConfigId;
        this.configuration = new Configuration(defaultConfiguration == null ? new JSONObject() : defaultConfiguration);
    }

    /**
     * The context argument is ignored in this stub, so nothing is kept on the device, whereas the
     * library's manager uses the context to store its configurations locally.
     */
    public static Builder forAppId(final Context context, final String appConfigId) {
        return new Builder(appConfigId);
    }

    /** The manager made earlier for the app configuration. */
    public static RemoteConfigurationManager getInstance(final String appConfigId) {
        synchronized (MANAGERS) {
            final RemoteConfigurationManager manager = MANAGERS.get(appConfigId);
            if (manager == null) {
                throw new IllegalStateException("No manager created for " + appConfigId);
            }
            return manager;
        }
    }

    public synchronized Configuration openConfiguration() {
        return configuration;
    }

    public Attributes openAttributes() {
        return attributes;
    }

    public synchronized void overwriteConfiguration(final JSONObject json) {
        configuration = new Configuration(json);
    }

    public void sync(final ConfigurationSyncCallback callback) {
        final long wait = mThrottler.millisUntilNextSync(System.currentTimeMillis());
        if (wait > 0) {
            callback.onThrottle(wait);
            return;
        }
        SYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject fetched;
                try {
                    fetched = fetch();
                } catch (IOException | JSONException e) {
                    callback.onFailure(e);
                    return;
                }
                mThrottler.onSynced(System.currentTimeMillis());
                final Configuration result;
                final boolean modified;
                synchronized (RemoteConfigurationManager.this) {
                    modified = !configuration.asString().equals(fetched.toString());
                    if (modified) {
                        configuration = new Configuration(fetched);
                    }
                    result = configuration;
                }
                if (modified) {
                    callback.onConfigurationModified(result);
                } else {
                    callback.onConfigurationUnmodified(result);
                }
            }
        });
    }

    private JSONObject fetch() throws IOException, JSONException {
        final String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null || endpoint.isEmpty()) {
            throw new IOException("No remote configuration endpoint set (" + ENDPOINT_PROPERTY + ")");
        }
        final String name = appConfigId.substring(appConfigId.lastIndexOf(':') + 1);
        final URL url = new URL(endpoint.endsWith("/") ? endpoint + name + ".json" : endpoint + "/" + name + ".json");
        final URLConnection connection = url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    public static class Builder {
        private final String appConfigId;
        private JSONObject defaultConfiguration;

        Builder(final String appConfigId) {
            this.appConfigId = appConfigId;
        }

        public Builder withDefaultConfiguration(final JSONObject defaultConfiguration) {
            this.defaultConfiguration = defaultConfiguration;
            return this;
        }

        /** The app configuration's manager, made on first use with the default configuration. */
        public RemoteConfigurationManager createOrGet() {
            synchronized (MANAGERS) {
                RemoteConfigurationManager manager = MANAGERS.get(appConfigId);
                if (manager == null) {
                    manager = new RemoteConfigurationManager(appConfigId, defaultConfiguration);
                    MANAGERS.put(appConfigId, manager);
                }
                return manager;
            }
        }
    }
}
