/*
 * A string debug setting whose default must be one of a fixed list of options, given either
 * directly or by index. Values move through a Bundle and SharedPreferences in the same way as a
 * free-form string. Only the default is checked against the list; load and set are not overridden,
 * so they do no check of their own. The options are handed out only as copies.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.firelauncher.utils.Utils;

import java.util.Arrays;
import java.util.Objects;

/**
 * A {@link DebugValue} that allows for selecting from a hardcoded list of values
 */
public class StringSelectionDebugValue extends DebugValue<String> {
    private final String[] valueOptions;

    public StringSelectionDebugValue(@NonNull final String persistenceKey, final int defaultIndex, @NonNull final String... valueOptions) {
        // The index is resolved before delegating, so options ("a", "b") with index 1 give the
        // default "b", and index 2 throws ArrayIndexOutOfBoundsException.
        this(persistenceKey, valueOptions[defaultIndex], valueOptions);
    }

    public StringSelectionDebugValue(@NonNull final String persistenceKey, @NonNull final String defaultValue, @NonNull final String... valueOptions) {
        // The check sits inside the super argument because super must come first, so an invalid
        // default throws before the base constructor is called.
        super(checkValueIsProvided(defaultValue, valueOptions), persistenceKey, String.class);
        this.valueOptions = valueOptions;
    }

    /**
     * Scans the options linearly with Objects.equals and returns its input unchanged, so it can be
     * used inline. For example, "c" checked against {"a", "b"} throws with the message "Value c
     * not found in a, b".
     */
    private static String checkValueIsProvided(@NonNull final String valueToTest, @NonNull final String[] values) {
        for (String value : values) {
            if (Objects.equals(value, valueToTest)) {
                return valueToTest;
            }
        }
        throw new IllegalArgumentException("Value " + valueToTest + " not found in " + TextUtils.join(", ", values));
    }

    @Override
    protected String getValueFromBundle(@NonNull final Bundle bundle, @NonNull final String preferenceKey) {
        return bundle.getString(preferenceKey);
    }

    @Override
    protected void putValueInBundle(@NonNull final Bundle bundle, @NonNull final String preferenceKey) {
        bundle.putString(preferenceKey, currentValue);
    }

    @Override
    protected void loadValue(@NonNull final SharedPreferences sharedPrefs, @NonNull final String preferenceKey) {
        // The stored value wins over the current one, and a missing key keeps the current value.
        currentValue = sharedPrefs.getString(preferenceKey, currentValue);
    }

    @Override
    protected void saveValue(@NonNull final SharedPreferences.Editor sharedPrefsEditor, @NonNull final String preferenceKey) {
        sharedPrefsEditor.putString(preferenceKey, currentValue);
        Utils.commitPreferenceEdit(sharedPrefsEditor);
    }

    @NonNull
    public String[] getValueOptions() {
        // Returns a copy, so callers cannot overwrite or reorder the options this setting holds.
        return Arrays.copyOf(valueOptions, valueOptions.length);
    }
}
