// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Creates weblab clients. A client hands out the default treatment of each weblab until
 * {@link IMobileWeblabClient#update()} has read treatments from the document named by the global
 * setting {@link #TREATMENTS_URL_SETTING} (an http(s), file or content url; http(s) urls get the
 * client's ids and weblab names as query parameters). The document is a JSON object mapping weblab
 * names to treatments. Read treatments are kept in the storage directory, so they survive a
 * restart; handed-out treatments (triggers) are recorded in a log file there.
 */
public final class MobileWeblabClientFactory {
    public static final String TREATMENTS_URL_SETTING = "mobile_weblab_treatments_url";
    private static final String TAG = "MobileWeblabClient";
    private static final String TREATMENTS_FILE = "treatments.json";
    private static final String TRIGGERS_FILE = "triggers.log";
    private static final int TIMEOUT_MS = 15000;

    private MobileWeblabClientFactory() {
    }

    public static IMobileWeblabClient createMobileWeblabClient(final MobileWeblabClientAttributes attributes,
                                                               final MobileWeblabRuntimeConfiguration config,
                                                               final String sessionId, final String marketplaceId,
                                                               final String directedId, final Context context) {
        final Client client = new Client(attributes, config, context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        client.setSessionId(sessionId);
        client.setMarketplaceId(marketplaceId);
        client.setDirectedId(directedId);
        if (config.isUpdateAtInitEnabled()) {
            client.triggerExecutor.execute(() -> {
                try {
                    client.update();
                } catch (MobileWeblabException e) {
                    Log.w(TAG, "Update at init failed", e);
                }
            });
        }
        return client;
    }

    private static final class Client implements IMobileWeblabClient {
        private final MobileWeblabClientAttributes attributes;
        private final Context context;
        private final File storage;
        private final Map<String, String> treatments = new HashMap<>();
        private final ExecutorService triggerExecutor = Executors.newSingleThreadExecutor();
        private volatile String directedId;
        private volatile String marketplaceId;
        private volatile String sessionId;

        Client(final MobileWeblabClientAttributes attributes, final MobileWeblabRuntimeConfiguration config, final Context context) {
            this.attributes = attributes;
            this.context = context;
            this.storage = new File(config.getStorageDirectory());
            try {
                final JSONObject stored = new JSONObject(new String(readAll(new java.io.FileInputStream(
                        new File(storage, TREATMENTS_FILE))), StandardCharsets.UTF_8));
                putAll(stored);
            } catch (IOException | JSONException e) {
                // Nothing stored yet: defaults apply.
            }
        }

        private void putAll(final JSONObject json) throws JSONException {
            synchronized (treatments) {
                final Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    treatments.put(key, json.getString(key));
                }
            }
        }

        @Override
        public IMobileWeblab getWeblab(final String name) {
            final String defaultTreatment = attributes.getWeblabs().get(name);
            if (defaultTreatment == null) {
                return null;
            }
            return () -> {
                final String treatment;
                synchronized (treatments) {
                    final String t = treatments.get(name);
                    treatment = t != null ? t : defaultTreatment;
                }
                final java.util.concurrent.Future<MobileWeblabTriggerResult> future =
                        triggerExecutor.submit((Callable<MobileWeblabTriggerResult>) () -> recordTrigger(name, treatment));
                return new IMobileWeblabTreatmentAndTriggerResult() {
                    @Override
                    public String getTreatment() {
                        return treatment;
                    }

                    @Override
                    public java.util.concurrent.Future<MobileWeblabTriggerResult> getFutureMobileWeblabTrigger() {
                        return future;
                    }
                };
            };
        }

        private MobileWeblabTriggerResult recordTrigger(final String name, final String treatment) {
            if (!storage.isDirectory() && !storage.mkdirs()) {
                return MobileWeblabTriggerResult.FAILED;
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(storage, TRIGGERS_FILE), true),
                    StandardCharsets.UTF_8)) {
                writer.write(System.currentTimeMillis() + "\t" + name + "\t" + treatment + "\t" + marketplaceId + "\t"
                        + sessionId + "\n");
                return MobileWeblabTriggerResult.RECORDED;
            } catch (IOException e) {
                return MobileWeblabTriggerResult.FAILED;
            }
        }

        @Override
        public void update() throws MobileWeblabException {
            final String location = Settings.Global.getString(context.getContentResolver(), TREATMENTS_URL_SETTING);
            if (location == null || location.isEmpty()) {
                throw new MobileWeblabException("No treatments location set in " + TREATMENTS_URL_SETTING);
            }
            final byte[] body;
            try {
                body = fetch(location);
            } catch (IOException e) {
                throw new MobileWeblabException("Cannot read treatments from " + location, e);
            }
            final JSONObject json;
            try {
                json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                putAll(json);
            } catch (JSONException e) {
                throw new MobileWeblabException("Malformed treatments from " + location, e);
            }
            if (storage.isDirectory() || storage.mkdirs()) {
                try (OutputStream out = new FileOutputStream(new File(storage, TREATMENTS_FILE))) {
                    synchronized (treatments) {
                        out.write(new JSONObject(treatments).toString().getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Cannot store treatments", e);
                }
            }
        }

        private byte[] fetch(final String location) throws IOException {
            final Uri uri = Uri.parse(location);
            final String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase() : "";
            if (scheme.equals("http") || scheme.equals("https")) {
                final Uri.Builder builder = uri.buildUpon()
                        .appendQueryParameter("domain", String.valueOf(attributes.getDomain()))
                        .appendQueryParameter("weblabs", android.text.TextUtils.join(",", attributes.getWeblabs().keySet()));
                if (marketplaceId != null) {
                    builder.appendQueryParameter("marketplaceId", marketplaceId);
                }
                if (directedId != null) {
                    builder.appendQueryParameter("customerId", directedId);
                }
                if (sessionId != null) {
                    builder.appendQueryParameter("sessionId", sessionId);
                }
                final HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    return readAll(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            }
            if (scheme.equals("file")) {
                return readAll(new java.io.FileInputStream(uri.getPath()));
            }
            final InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Nothing at " + location);
            }
            return readAll(in);
        }

        private static byte[] readAll(final InputStream in) throws IOException {
            try (InputStream input = in) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }

        @Override
        public void addWeblab(final String name, final String defaultTreatment) {
            attributes.addWeblab(name, defaultTreatment);
        }

        @Override
        public void setDirectedId(final String directedId) {
            this.directedId = directedId;
        }

        @Override
        public void setMarketplaceId(final String marketplaceId) {
            this.marketplaceId = marketplaceId;
        }

        @Override
        public String getMarketplace() {
            return marketplaceId;
        }

        @Override
        public void setSessionId(final String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public MobileWeblabClientAttributes getIMobileWeblabClientAttributes() {
            return attributes;
        }
    }
}
