package com.amazon.firecard.producer;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.firecard.utility.BrazilVersion;
import com.amazon.firecard.utility.FireLog;

/**
 * What a producer knows about the CDA it talks to, read from the CDA provider's {@code getVersion} call.
 */
final class ServerInfo {
    private static final String TAG = FireLog.getTag(ServerInfo.class);
    private static final String AUTHORITY = "com.amazon.firecard.deviceagent.provider";
    private static final Uri CDA_URI = new Uri.Builder().scheme("content").authority(AUTHORITY).build();

    /** The first CDA version whose provider takes card writes; older ones only take service messages. */
    static final BrazilVersion PROVIDER_VERSION = new BrazilVersion(1, 1);
    /** The first CDA version whose provider applies batches atomically. */
    static final BrazilVersion SAFE_PROVIDER_VERSION = new BrazilVersion(1, 3);
    /** Reported by a CDA provider that does not answer {@code getVersion}. */
    private static final BrazilVersion LEGACY_VERSION = new BrazilVersion(1, 0);
    /** Reported when no CDA provider is installed. */
    private static final BrazilVersion NO_VERSION = new BrazilVersion();

    final BrazilVersion cdaVersion;
    final BrazilVersion minSupportedProducer;
    private final Bundle features;

    private ServerInfo(final BrazilVersion cdaVersion, final BrazilVersion minSupportedProducer, final Bundle features) {
        this.cdaVersion = cdaVersion;
        this.minSupportedProducer = minSupportedProducer;
        this.features = features;
    }

    /**
     * Asks the CDA provider for its version.
     *
     * @param context the producer's context.
     * @return the CDA's version information; never null.
     */
    static ServerInfo detect(final Context context) {
        final ContentProviderClient client =
                context.getContentResolver().acquireUnstableContentProviderClient(AUTHORITY);
        if (client == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "No CDA provider found");
            }
            return new ServerInfo(NO_VERSION, NO_VERSION, Bundle.EMPTY);
        }
        Bundle out;
        try {
            out = client.call("getVersion", null, null);
        } catch (final RemoteException | RuntimeException e) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "CDA provider did not answer getVersion", e);
            }
            out = null;
        } finally {
            client.close();
        }
        if (out == null) {
            return new ServerInfo(LEGACY_VERSION, LEGACY_VERSION, Bundle.EMPTY);
        }
        return new ServerInfo(
                parse(out.getString("com.amazon.firecard.key.PROVIDER_CDA_FULL_VERSION")),
                parse(out.getString("com.amazon.firecard.key.PROVIDER_MIN_SUPPORTED_PRODUCER")),
                out);
    }

    private static BrazilVersion parse(final String version) {
        return version == null ? LEGACY_VERSION : BrazilVersion.fromString(version, LEGACY_VERSION);
    }

    /**
     * @param feature a feature name, e.g. {@code FEATURE_DELETE_ALL_FROM_TARGET}.
     * @return whether the CDA reported the feature.
     */
    boolean isFeatureSupported(final String feature) {
        return features.getBoolean(feature, false);
    }

    @Override
    public String toString() {
        return "ServerInfo{cdaVersion=" + cdaVersion + ", minSupportedProducer=" + minSupportedProducer + "}";
    }
}
