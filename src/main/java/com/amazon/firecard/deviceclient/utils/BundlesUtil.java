/*
 * toPersistableBundle and toIntent form a pair. The first stores each extra it can represent under
 * its own key, plus two reserved keys: one for the action and one naming the extras that were
 * string lists. The second reads and removes those reserved keys, then restores the action and the
 * lists. Extras of other types are logged and never reach toIntent.
 */
package com.amazon.firecard.deviceclient.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries an {@link Intent}'s action and extras through a job's {@link PersistableBundle} and back.
 * String lists, which a PersistableBundle cannot hold, travel as String arrays and come back as lists.
 */
public final class BundlesUtil {
    private static final String TAG = FireLog.getTag(BundlesUtil.class);

    /**
     * Reserved keys that toPersistableBundle writes and toIntent removes again before the extras
     * are copied to the Intent.
     */
    private static final String KEY_ACTION = "__intent_action";
    private static final String KEY_STRING_LISTS = "__string_list_keys";

    public static PersistableBundle toPersistableBundle(final Intent intent) {
        final PersistableBundle result = new PersistableBundle();
        // A null Intent yields an empty bundle.
        if (intent == null) {
            return result;
        }
        if (intent.getAction() != null) {
            result.putString(KEY_ACTION, intent.getAction());
        }
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return result;
        }
        final List<String> listKeys = new ArrayList<>();
        for (final String key : extras.keySet()) {
            final Object value = extras.get(key);
            // A null value is kept as a null String entry, so its key survives the round trip.
            if (value == null || value instanceof String) {
                result.putString(key, (String) value);
            } else if (value instanceof Integer) {
                result.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                result.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                result.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else if (value instanceof String[]) {
                result.putStringArray(key, (String[]) value);
            } else if (value instanceof int[]) {
                result.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                result.putLongArray(key, (long[]) value);
            } else if (value instanceof double[]) {
                result.putDoubleArray(key, (double[]) value);
            } else if (value instanceof boolean[]) {
                result.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof ArrayList && isStringList((ArrayList<?>) value)) {
                // Only an ArrayList whose items are all String or null qualifies, and an empty
                // list does too. For example, [a, b] under key ids becomes the array {a, b}, and
                // ids joins listKeys.
                final ArrayList<?> list = (ArrayList<?>) value;
                result.putStringArray(key, list.toArray(new String[0]));
                listKeys.add(key);
            } else {
                // Anything else, such as a Float, a nested Bundle or a Parcelable, is not copied.
                FireLog.w(TAG, "Dropping extra that a PersistableBundle cannot hold: " + key);
            }
        }
        // The reserved list key is written only when some list was converted; otherwise toIntent
        // reads null and skips restoring lists.
        if (!listKeys.isEmpty()) {
            result.putStringArray(KEY_STRING_LISTS, listKeys.toArray(new String[0]));
        }
        return result;
    }

    public static Intent toIntent(final PersistableBundle bundle) {
        final Intent intent = new Intent();
        if (bundle == null) {
            return intent;
        }
        // Copying into a Bundle lets the reserved keys be removed and the arrays replaced without
        // changing the caller's PersistableBundle.
        final Bundle extras = new Bundle(bundle);
        final String action = extras.getString(KEY_ACTION);
        if (action != null) {
            intent.setAction(action);
        }
        extras.remove(KEY_ACTION);
        final String[] listKeys = extras.getStringArray(KEY_STRING_LISTS);
        extras.remove(KEY_STRING_LISTS);
        if (listKeys != null) {
            for (final String key : listKeys) {
                // If a listed key holds no String array, an empty list is put in its place.
                final String[] values = extras.getStringArray(key);
                final ArrayList<String> list = new ArrayList<>();
                if (values != null) {
                    for (final String value : values) {
                        list.add(value);
                    }
                }
                extras.putStringArrayList(key, list);
            }
        }
        intent.putExtras(extras);
        return intent;
    }

    private static boolean isStringList(final ArrayList<?> list) {
        for (final Object item : list) {
            if (item != null && !(item instanceof String)) {
                return false;
            }
        }
        return true;
    }

    private BundlesUtil() {
        throw new AssertionError("No BundlesUtil instances");
    }
}
