/*
 * Stores a free-form string debug setting and moves it between a Bundle and SharedPreferences
 * under the key the base class passes in. It also carries suggested values for a UI to offer.
 * Nothing here checks a stored value against the suggestions.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.firelauncher.utils.Utils;

/**
 * Represents a specific, string-based debug value used internally.
 */
public class StringDebugValue extends DebugValue<String> {
    private final String[] suggestions;

    public StringDebugValue(final String defaultValue, final String persistenceKey, final String... suggestions) {
        super(defaultValue, persistenceKey, String.class);
        // The varargs array is kept as passed; with no suggestions given, it is an empty array.
        this.suggestions = suggestions;
    }

    @Override
    protected String getValueFromBundle(final Bundle bundle, final String preferenceKey) {
        return bundle.getString(preferenceKey);
    }

    @Override
    protected void putValueInBundle(final Bundle bundle, final String preferenceKey) {
        bundle.putString(preferenceKey, currentValue);
    }

    @Override
    protected void loadValue(final SharedPreferences sharedPrefs, final String preferenceKey) {
        // The current value is the fallback, so a missing key leaves the setting unchanged.
        currentValue = sharedPrefs.getString(preferenceKey, currentValue);
    }

    @Override
    protected void saveValue(final SharedPreferences.Editor sharedPrefsEditor, final String preferenceKey) {
        sharedPrefsEditor.putString(preferenceKey, currentValue);
        // Each save hands the editor to Utils.commitPreferenceEdit, so callers do not finish the
        // edit themselves.
        Utils.commitPreferenceEdit(sharedPrefsEditor);
    }

    public String[] getSuggestions() {
        // Returns the stored array itself, so changes made by the caller show up in this setting.
        return suggestions;
    }
}
