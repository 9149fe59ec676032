/*
 * Turns a JSON array of intent flag names into one integer mask. Each name is looked up in a
 * private enum, and its value is OR-ed into the result. An empty array yields 0. Any read or
 * lookup failure aborts the whole transform with a JSONException, so a partial mask is never
 * returned.
 */
package com.amazon.firecard.view;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Transforms a JSON array of intent flag names into an Integer containing the combined flag mask.
 */
final class IntentFlagsTransformer implements Transformation<JSONArray, Integer> {
    private static final String TAG = FireLog.getTag(IntentFlagsTransformer.class);

    @Override
    public Integer transform(final JSONArray array) throws JSONException {
        if (array.length() == 0) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Producer has no specified flags.");
            }
            return 0;
        }
        int intMask = 0;

        for (int i = 0; i < array.length(); i++) {
            try {
                final String flag = array.getString(i);
                final int intFlag = IntentFlagsInventory.getFlag(flag);
                // OR-ing makes duplicates harmless: ["FLAG_ACTIVITY_CLEAR_TOP",
                // "FLAG_ACTIVITY_CLEAR_TOP"] gives 0x04000000, and adding
                // "FLAG_ACTIVITY_NO_ANIMATION" gives 0x04010000.
                intMask = intMask | intFlag;
            } catch (final Exception e) {
                // Any failure while reading element i or looking up its name is rewrapped, so
                // callers only ever see JSONException. The original message and cause are kept as
                // text in the new message.
                throw new JSONException(String.format("Error parsing flags from Json. Message: %s, Cause %s",
                        e.getMessage(), e.getCause()));
            }
        }
        return intMask;
    }

    /**
     * Lookup table from flag name to bit value. Names are matched exactly, case included, through
     * the enum's valueOf.
     */
    private enum IntentFlagsInventory {

        FLAG_GRANT_READ_URI_PERMISSION(0x00000001),
        FLAG_GRANT_WRITE_URI_PERMISSION(0x00000002),
        FLAG_FROM_BACKGROUND(0x00000004),
        FLAG_DEBUG_LOG_RESOLUTION(0x00000008),
        FLAG_EXCLUDE_STOPPED_PACKAGES(0x00000010),
        FLAG_INCLUDE_STOPPED_PACKAGES(0x00000020),
        FLAG_GRANT_PERSISTABLE_URI_PERMISSION(0x00000040),
        FLAG_GRANT_PREFIX_URI_PERMISSION(0x00000080),
        FLAG_RECEIVER_REGISTERED_ONLY(0x40000000),
        FLAG_RECEIVER_REPLACE_PENDING(0x20000000),
        FLAG_RECEIVER_FOREGROUND(0x10000000),
        FLAG_RECEIVER_NO_ABORT(0x08000000),
        FLAG_ACTIVITY_CLEAR_TOP(0x04000000),
        FLAG_ACTIVITY_FORWARD_RESULT(0x02000000),
        FLAG_ACTIVITY_PREVIOUS_IS_TOP(0x01000000),
        FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS(0x00800000),
        FLAG_ACTIVITY_BROUGHT_TO_FRONT(0x00400000),
        FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY(0x00100000),
        FLAG_ACTIVITY_NEW_DOCUMENT(0x00080000),
        FLAG_ACTIVITY_NO_USER_ACTION(0x00040000),
        FLAG_ACTIVITY_REORDER_TO_FRONT(0x00020000),
        FLAG_ACTIVITY_NO_ANIMATION(0x00010000),
        FLAG_ACTIVITY_CLEAR_TASK(0x00008000),
        FLAG_ACTIVITY_TASK_ON_HOME(0x00004000),
        FLAG_ACTIVITY_RETAIN_IN_RECENTS(0x00002000);

        private final int flag;

        IntentFlagsInventory(final int flag) {
            this.flag = flag;
        }

        /**
         * An unknown name throws IllegalArgumentException and a null name throws
         * NullPointerException; transform catches both.
         */
        static int getFlag(final String flag) throws Exception {
            return valueOf(flag).flag;
        }
    }
}
