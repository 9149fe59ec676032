/*
 * Long flavor of NumericDebugValue: moves the boxed current value through Bundle long entries and
 * SharedPreferences long keys, and hands each save to Utils.commitPreferenceEdit.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.firelauncher.utils.Utils;

public class LongDebugValue extends NumericDebugValue<Long> {
    public LongDebugValue(Long defaultValue, Long minValue, Long maxValue, Long step, String persistenceId) {
        super(defaultValue, minValue, maxValue, step, persistenceId, Long.class);
    }

    @Override
    public void setValueFrom(Context context, Number value) {
        // longValue drops any fraction, so 2.9 becomes 2, while an Integer widens exactly.
        setCurrentValue(context, value.longValue());
    }

    @Override
    protected Long getValueFromBundle(Bundle bundle, String key) {
        // Bundle.getLong returns 0L when the key is absent.
        return bundle.getLong(key);
    }

    @Override
    protected void putValueInBundle(Bundle bundle, String key) {
        bundle.putLong(key, currentValue);
    }

    @Override
    protected void loadValue(SharedPreferences prefs, String key) {
        // A missing key keeps the current value.
        currentValue = prefs.getLong(key, currentValue);
    }

    @Override
    protected void saveValue(SharedPreferences.Editor editor, String key) {
        editor.putLong(key, currentValue);
        Utils.commitPreferenceEdit(editor);
    }
}
