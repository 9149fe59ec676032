package com.amazon.firecard.deviceagent.utils;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 *Utility class that holds number of methods used for validating objects across
 * the service
 */
public class ValidationUtils {

    private static final String TAG = FireLog.getTag(ValidationUtils.class);

    /**
     * @param objectArray array of objects to be validated for '<b>not null</b>'.
     * @return Returns <b>true</b> if all given objects are not null else returns <b>false</b>
     */
    public static boolean validateInputNotNull(final Object ... objectArray) {
        // Stops at the first null and logs one warning that does not name the argument. An empty
        // argument list returns true.
        for (Object toValidate : objectArray) {
            if (toValidate == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "object should not be null");
                }
                return false;
            }
        }
        return true;
    }
    
}
