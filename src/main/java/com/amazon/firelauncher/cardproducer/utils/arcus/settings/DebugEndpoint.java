/*
 * Lets values in a local SharedPreferences file override single parts of another Endpoint. Each
 * getter builds a key from the endpoint id and the part name. If that key is stored, it returns
 * the stored string; otherwise it asks the fallback endpoint. Overrides are per part, so only the
 * authority, for instance, can be replaced.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class DebugEndpoint implements Endpoint {

    private final SharedPreferences sharedPreferences;
    private final String endpointId;
    private final Endpoint fallbackEndpoint;

    public DebugEndpoint(final Context context, final String preferenceFilename, final String endpointId, final Endpoint fallbackEndpoint) {
        this(context.getSharedPreferences(preferenceFilename, Context.MODE_PRIVATE), endpointId, fallbackEndpoint);
    }

    private DebugEndpoint(final SharedPreferences sharedPreferences, final String endpointId, final Endpoint fallbackEndpoint) {
        this.sharedPreferences = sharedPreferences;
        this.endpointId = endpointId;
        this.fallbackEndpoint = fallbackEndpoint;
    }

    @Override
    public String getScheme() {
        // The contains check decides between the override and the fallback, so the fallback is
        // consulted only when no override key exists.
        return sharedPreferences.contains(getPrefKey("scheme")) ? sharedPreferences.getString(getPrefKey("scheme"), null) : fallbackEndpoint.getScheme();
    }

    @Override
    public String getAuthority() {
        return sharedPreferences.contains(getPrefKey("authority")) ? sharedPreferences.getString(getPrefKey("authority"), null) : fallbackEndpoint.getAuthority();
    }

    @Override
    public String getRoot() {
        return sharedPreferences.contains(getPrefKey("root")) ? sharedPreferences.getString(getPrefKey("root"), null) : fallbackEndpoint.getRoot();
    }

    private String getPrefKey(final String part) {
        // Example: endpointId "cards" and part "root" give the key "cards_root_override".
        return String.format("%s_%s_override", this.endpointId, part);
    }
}
