package com.amazon.firelauncher.debugsettings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base class for debug settings, each representing some value whose type is T.
 * The value can be set, saved, or restored from a bundle.
 *
 * Each DebugValue can optionally be associated with a persistenceKey, which is used as the key
 * to access values in the persistence layer.
 *
 * @param <T> the type of value represented by this setting
 */
public abstract class DebugValue<T> {
    protected final T defaultValue;
    /**
     * Starts at defaultValue. loadValue replaces it only when a stored entry exists.
     */
    protected T currentValue;
    private final Class<T> type;
    private final String persistenceKey;
    /**
     * When this is null, changes are saved but nobody is notified.
     */
    private String broadcastAction;

    public DebugValue(T defaultValue, String persistenceKey, Class<T> type) {
        this.defaultValue = defaultValue;
        this.currentValue = defaultValue;
        this.persistenceKey = persistenceKey;
        this.type = type;
    }

    public Class<T> type() {
        return this.type;
    }

    public T getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Context context, T newValue) {
        // Order matters here. The value is stored and persisted before the broadcast, so receivers
        // reading it back see the new value.
        this.currentValue = newValue;
        saveValue(context);
        if (broadcastAction != null) {
            // The intent carries no extras, so receivers must read the value themselves. It
            // reaches only receivers in this process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(broadcastAction));
        }
    }

    public void setCurrentValue(Context context, Bundle bundle, String key) {
        setCurrentValue(context, getValueFromBundle(bundle, key));
    }

    public final void loadValue(Context context) {
        // A null key keeps the value in memory only, so it resets to the default on each start.
        if (persistenceKey == null) {  // skip reading from SharedPrefs, if not saved
            return;
        }
        // Every value shares one preferences file, so two values with the same key overwrite each
        // other.
        SharedPreferences prefs =
                context.getSharedPreferences("DebugSettings", Context.MODE_PRIVATE);
        loadValue(prefs, persistenceKey);
    }

    public void setBroadcastAction(String broadcastAction) {
        this.broadcastAction = broadcastAction;
    }

    private final void saveValue(Context context) {
        if (persistenceKey == null) { // skip write to SharedPrefs, if not saved
            return;
        }

        SharedPreferences prefs =
                context.getSharedPreferences("DebugSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Committing is left to the subclass hook.
        saveValue(editor, persistenceKey);
    }

    /**
     * Gets the current value of this debug setting as a value of type T from the given bundle, if
     * present.
     *
     * @param bundle Bundle containing current value
     * @param key    Key of value to retrieve from bundle
     * @return Current value from the given bundle
     */
    protected abstract T getValueFromBundle(Bundle bundle, String key);

    /**
     * Puts the current value of this debug setting into a bundle.
     *
     * @param bundle         Bundle to put the current value into
     * @param key            Key to associate with value
     */
    protected abstract void putValueInBundle(Bundle bundle, String key);

    protected abstract void loadValue(SharedPreferences prefs, String key);

    protected abstract void saveValue(SharedPreferences.Editor editor, String key);

}
