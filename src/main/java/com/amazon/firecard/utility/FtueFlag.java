package com.amazon.firecard.utility;

import android.content.Context;
import android.provider.Settings;

/**
 * Class to manage an individual FTUE experience state flag
 *
 * FTUE flags are read and set in the secure settings.
 */
public class FtueFlag {

    private final String name;

    private final Context context;

    /**
     * Constructor
     * @param context  A Context used to retrieve the ContentResolver for getting settings from and
     *                 setting settings into
     * @param name  The name of the setting to track
     */
    public FtueFlag(Context context, String name) {
        this.name = name;
        // Keeping the application context means the flag does not hold a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * @return true if:
     *         1.) The FTUE flag is in its default state, i.e. null
     *         OR
     *         2.) {@code expectedValue} is non-null and does not match the flag's value in the
     *             secure settings.
     */
    public boolean get(String expectedValue) {
        String current = Settings.Secure.getString(context.getContentResolver(), name);
        // With a null expectedValue, the result is true only while the setting is unset.
        return current == null || (expectedValue != null && !expectedValue.equals(current));
    }

    /**
     * @param newValue the string to set the flag to if get() returns true; "unregistered" is
     *                 stored when null
     * @return
     *         - true, if an invocation of get() would have returned true and newValue stored in its
     *         place
     *         - false, if an invocation of get() would have returned false
     */
    public boolean getAndClear(String newValue) {
        // newValue doubles as the expected value, so a stored value equal to newValue returns
        // false without writing.
        if(!this.get(newValue)) {
            return false;
        }
        // Storing a non-null value makes later calls with null return false, since get then sees a
        // value.
        Settings.Secure.putString(context.getContentResolver(), name, newValue != null ? newValue : "unregistered");
        return true;
    }
}
