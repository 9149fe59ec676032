/*
 * Builds a default configuration object from a context and a collection of attributes.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import java.util.Collection;

import org.json.JSONObject;

public interface DefaultConfigurationProvider {
    public JSONObject getDefaultConfig(Context context, Collection<ArcusAttribute<?>> defaultLookupErrorAttributes);
}
