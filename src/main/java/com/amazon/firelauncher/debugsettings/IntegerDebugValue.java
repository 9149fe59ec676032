/*
 * Integer flavor of NumericDebugValue: moves the boxed current value through Bundle int entries
 * and SharedPreferences int keys, and hands each save to Utils.commitPreferenceEdit.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.firelauncher.utils.Utils;

public class IntegerDebugValue extends NumericDebugValue<Integer> {
    public IntegerDebugValue(Integer defaultValue, Integer minValue, Integer maxValue, Integer step, String persistenceId) {
        super(defaultValue, minValue, maxValue, step, persistenceId, Integer.class);
    }

    @Override
    public void setValueFrom(Context context, Number value) {
        // intValue truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2; a Long beyond int
        // range keeps only its low 32 bits.
        setCurrentValue(context, value.intValue());
    }

    @Override
    protected Integer getValueFromBundle(Bundle bundle, String key) {
        // Bundle.getInt returns 0 when the key is absent.
        return bundle.getInt(key);
    }

    @Override
    protected void putValueInBundle(Bundle bundle, String key) {
        bundle.putInt(key, currentValue);
    }

    @Override
    protected void loadValue(SharedPreferences prefs, String key) {
        // A missing key keeps the current value.
        currentValue = prefs.getInt(key, currentValue);
    }

    @Override
    protected void saveValue(SharedPreferences.Editor editor, String key) {
        editor.putInt(key, currentValue);
        Utils.commitPreferenceEdit(editor);
    }
}
