package com.amazon.firelauncher.weblab;

import android.content.SharedPreferences;

import com.amazon.firelauncher.utils.Signal;
import com.amazon.firelauncher.utils.Utils;

import java.util.Objects;
import java.util.concurrent.TimeoutException;

/**
 * WeblabId which saves previous ID results to SharedPreferences. If the cached value is present, no additional calls to the underlying delegate will be
 * made; otherwise, the result will be cached in prefs for later access.
 */
final class PersistentId implements WeblabId {
    private final String key;                   // key to persistently store value at
    private final String def;                   // default value to return when get fails (may be null)
    private final SharedPreferences prefs;      // backing prefs instance
    private final WeblabId base;                // underlying provider of values

    /**
     * Static factory method for PersistentId, allowing automatic clearing based on events.
     *
     * @param key                Key to store value at
     * @param prefs              SharedPreferences instance
     * @param invalidationSignal Signal whose emission will clear the stored value (if any)
     * @param base               Underlying provider of values
     * @return PersistentId instance
     */
    static PersistentId create(final String key,
                               final SharedPreferences prefs,
                               final Signal invalidationSignal,
                               final WeblabId base) {
        // create() always passes a null default, so asString() returns null only when nothing ends
        // up stored under the key.
        final PersistentId id = new PersistentId(
                Objects.requireNonNull(key),
                null,
                Objects.requireNonNull(prefs),
                Objects.requireNonNull(base));
        // Once the signal fires, the stored value is removed, and the next asString() queries the
        // base again.
        if (invalidationSignal != null) {
            invalidationSignal.runWhenSignaled(new Runnable() {
                @Override
                public void run() {
                    id.invalidate();
                }
            });
        }
        return id;
    }

    /**
     * Instantiates a PersistentId instance.
     *
     * @param key    Key to store value at
     * @param defVal Value to return when get fails; may be null
     * @param prefs  SharedPreferences instance
     * @param base   Underlying provider of values
     */
    PersistentId(final String key,
                 final String defVal,
                 final SharedPreferences prefs,
                 final WeblabId base
    ) {
        this.key = key;
        this.def = defVal;
        this.prefs = prefs;
        this.base = base;
    }

    /**
     * Clears any stored value.
     */
    private void invalidate() {
        Utils.commitPreferenceEdit(prefs.edit().remove(key));
    }

    /**
     * Gets the string representation of the value.
     *
     * @return Stored value, or the default if none is stored
     * @throws InterruptedException if the thread is interrupted
     * @throws TimeoutException     if the operation times out
     */
    @Override
    public String asString() throws InterruptedException, TimeoutException {
        // The base is queried only when the key is absent. If base.asString() throws, nothing is
        // stored and the exception propagates.
        if (!prefs.contains(key)) {
            Utils.commitPreferenceEdit(prefs.edit().putString(key, base.asString()));
        }

        // The value is read back from prefs, so every caller gets the persisted value rather than
        // a separate base result.
        return prefs.getString(key, def);
    }
}
