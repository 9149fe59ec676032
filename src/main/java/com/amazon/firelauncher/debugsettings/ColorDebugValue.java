/*
 * Keeps a color debug setting as an uppercase eight-digit "#AARRGGBB" string, so bundles and
 * preferences deal only in strings while callers read and write packed ARGB ints through
 * getCurrentColor and setCurrentColor. Both constructors normalize their input through toString
 * before it becomes the default.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import com.amazon.firelauncher.utils.Utils;

public class ColorDebugValue extends DebugValue<String> {
    public ColorDebugValue(int alpha, int red, int green, int blue, String persistenceId) {
        this(toString(Color.argb(alpha, red, green, blue)), persistenceId);
    }

    public ColorDebugValue(String hexAARRGGBB, String persistenceId) {
        // Color.parseColor also accepts "#RRGGBB"; "#FF0000" parses to 0xFFFF0000 and is stored as
        // "#FFFF0000".
        super(toString(Color.parseColor(hexAARRGGBB)), persistenceId, String.class);
    }

    private static String toString(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Each channel is 0..255, so %02X gives exactly two hex digits; alpha 128, red 10, green
        // 0, blue 255 yields "#800A00FF".
        return String.format("#%02X%02X%02X%02X", a, r, g, b);
    }

    public int getCurrentColor() {
        return Color.parseColor(getCurrentValue());
    }

    public void setCurrentColor(Context context, int color) {
        setCurrentValue(context, toString(color));
    }

    @Override
    protected String getValueFromBundle(Bundle bundle, String key) {
        return bundle.getString(key);
    }

    @Override
    protected void putValueInBundle(Bundle bundle, String key) {
        bundle.putString(key, currentValue);
    }

    @Override
    protected void loadValue(SharedPreferences prefs, String key) {
        // A missing key keeps whatever value is current.
        currentValue = prefs.getString(key, currentValue);
    }

    @Override
    protected void saveValue(SharedPreferences.Editor editor, String key) {
        editor.putString(key, currentValue);
        Utils.commitPreferenceEdit(editor);
    }
}
