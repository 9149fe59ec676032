/*
 * Stores a boolean debug setting under one key in SharedPreferences or a Bundle.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.firelauncher.utils.Utils;

public class BooleanDebugValue extends DebugValue<Boolean> {
    public BooleanDebugValue(Boolean defaultValue, String persistenceKey) {
        super(defaultValue, persistenceKey, Boolean.class);
    }

    @Override
    protected Boolean getValueFromBundle(Bundle bundle, String key) {
        // Bundle.getBoolean returns false when the key is missing.
        return bundle.getBoolean(key);
    }

    @Override
    protected void putValueInBundle(Bundle bundle, String key) {
        bundle.putBoolean(key, currentValue);
    }

    @Override
    protected void loadValue(SharedPreferences sharedPrefs, String key) {
        // The current value is the fallback, so a missing preference leaves it unchanged.
        currentValue = sharedPrefs.getBoolean(key, currentValue);
    }

    @Override
    protected void saveValue(SharedPreferences.Editor sharedPrefsEditor, String key) {
        sharedPrefsEditor.putBoolean(key, currentValue);
        // The edit is committed here through Utils.commitPreferenceEdit, right after the value is
        // staged.
        Utils.commitPreferenceEdit(sharedPrefsEditor);
    }
}
