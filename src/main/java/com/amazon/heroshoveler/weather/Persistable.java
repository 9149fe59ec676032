package com.amazon.heroshoveler.weather;

import android.content.SharedPreferences;

/**
 * An object that saves itself into SharedPreferences under a key prefix. A {@link Loader} reads
 * it back from the same prefix.
 */
public interface Persistable {

    /**
     * Reads back what {@link #persist} wrote under a prefix.
     */
    interface Loader<T> {
        /**
         * @return the saved object, or null when nothing is saved under the prefix
         */
        T load(SharedPreferences preferences, String prefix);
    }

    /**
     * Writes this object into the editor under the prefix. The caller commits the editor.
     */
    void persist(SharedPreferences.Editor editor, String prefix);
}
