/*
 * Float flavor of NumericDebugValue: moves the boxed current value through Bundle float entries
 * and SharedPreferences float keys, and hands each save to Utils.commitPreferenceEdit.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.firelauncher.utils.Utils;

public class FloatDebugValue extends NumericDebugValue<Float> {
    public FloatDebugValue(Float defaultValue, Float minValue, Float maxValue, Float step, String persistenceId) {
        super(defaultValue, minValue, maxValue, step, persistenceId, Float.class);
    }

    @Override
    public void setValueFrom(Context context, Number value) {
        // floatValue narrows any Number: Integer 3 becomes 3.0f, and Double 0.1 becomes the
        // nearest float.
        setCurrentValue(context, value.floatValue());
    }

    @Override
    protected Float getValueFromBundle(Bundle bundle, String key) {
        // Bundle.getFloat returns 0.0f when the key is absent.
        return bundle.getFloat(key);
    }

    @Override
    protected void putValueInBundle(Bundle bundle, String key) {
        bundle.putFloat(key, currentValue);
    }

    @Override
    protected void loadValue(SharedPreferences prefs, String key) {
        // A missing key keeps the current value.
        currentValue = prefs.getFloat(key, currentValue);
    }

    @Override
    protected void saveValue(SharedPreferences.Editor editor, String key) {
        editor.putFloat(key, currentValue);
        Utils.commitPreferenceEdit(editor);
    }
}
