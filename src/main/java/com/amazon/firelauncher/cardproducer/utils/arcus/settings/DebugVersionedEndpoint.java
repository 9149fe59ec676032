/*
 * Extends the per-part preference overrides to a VersionedEndpoint. Scheme, authority and root go
 * through an inner DebugEndpoint that wraps the same fallback. The version is read as an int from
 * the same preferences file, otherwise from the fallback's getVersion.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class DebugVersionedEndpoint implements VersionedEndpoint {

    private final DebugEndpoint debugEndpoint;
    private final SharedPreferences sharedPreferences;
    private final String endpointId;
    private final VersionedEndpoint fallbackEndpoint;

    public DebugVersionedEndpoint(final Context context, final String preferenceFilename, final String endpointId, final VersionedEndpoint fallbackEndpoint) {
        // Both the inner DebugEndpoint and this class open the same preferences file, so overrides
        // for all four parts live together. The VersionedEndpoint fallback also serves as the
        // inner endpoint's plain Endpoint fallback.
        this(new DebugEndpoint(context, preferenceFilename, endpointId, fallbackEndpoint), context.getSharedPreferences(preferenceFilename, Context.MODE_PRIVATE), endpointId, fallbackEndpoint);
    }

    private DebugVersionedEndpoint(final DebugEndpoint debugEndpoint, final SharedPreferences sharedPreferences, final String endpointId, final VersionedEndpoint fallbackEndpoint) {
        this.debugEndpoint = debugEndpoint;
        this.sharedPreferences = sharedPreferences;
        this.endpointId = endpointId;
        this.fallbackEndpoint = fallbackEndpoint;
    }

    @Override
    public int getVersion() {
        // Because contains is checked first, a present key returns its stored int and an absent
        // key goes to the fallback.
        return sharedPreferences.contains(getPrefKey("version")) ? sharedPreferences.getInt(getPrefKey("version"), 1) : fallbackEndpoint.getVersion();
    }

    @Override
    public String getScheme() {
        return debugEndpoint.getScheme();
    }

    @Override
    public String getAuthority() {
        return debugEndpoint.getAuthority();
    }

    @Override
    public String getRoot() {
        return debugEndpoint.getRoot();
    }

    private String getPrefKey(final String part) {
        // Uses the same key format as DebugEndpoint, e.g. id "cards" gives
        // "cards_version_override".
        return String.format("%s_%s_override", endpointId, part);
    }
}
