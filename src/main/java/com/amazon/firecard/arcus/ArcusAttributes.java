package com.amazon.firecard.arcus;

import android.content.Context;

/**
 * Arcus client can get multiple types of values which arcus attribute provider can give information for.
 */
public interface ArcusAttributes {
    /**
     * Get a string that satisfies the criteria for the provided key.
     * @param key the key associated with the request value
     * @return the string that satisfies the criteria or an empty string if none exists
     */
    String getStringAttribute(Context context, String key);

    /**
     * Get a boolean that satisfies the criteria for the provided key.
     * @param key the key associated with the request value
     * @return the boolean that satisfies the criteria or false if none exists
     */
    Boolean getBooleanAttribute(Context context, String key);

    /**
     * Get a number that satisfies the criteria for the provided key.
     * @param key the key associated with the request value
     * @return the number that satisfies the criteria or -1 if none exists
     */
    Double getNumberAttribute(Context context, String key);
}
