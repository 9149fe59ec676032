package com.amazon.firecard.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.utility.FireLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for Intent manipulation
 */
public final class Intents {
    /**
     * Tag for the error logs written in applyExtras.
     */
    private static final String TAG = FireLog.getTag(Intents.class);
    /**
     * Shared empty fallbacks let the transformers always get non-null input when flags or extras
     * are absent. They are shared across every call, so nothing may add to them.
     */
    private static final JSONArray EMPTY_JSON_ARRAY = new JSONArray();
    private static final JSONObject EMPTY_JSON_OBJECT = new JSONObject();

    /**
     * Converts the data in a JSONObject to an {@link Intent}
     * @param json JSON object containing parseable {@link Intent} data
     * @param actionKey Key denoting the {@link String} property for the {@link Intent} action
     * @param dataKey Key denoting the {@link String} property for the {@link Intent} data
     * @param dataTypeKey Key denoting the {@link String} property for the {@link Intent} data type
     * @param categoriesKey Key denoting the {@link org.json.JSONArray} property for the {@link Intent}
     *                      categories
     * @param packageKey Key denoting the top level {@link String} property for the {@link Intent}
     *                   package name
     * @param classKey Key denoting the {@link org.json.JSONObject} property for the {@link Intent}
     *                 class  data
     * @param classPackageKey Key denoting the {@link String} property within the class object for the
     *                 {@link Intent} class package name
     * @param classNameKey Key denoting the {@link String} property within the class object for the
     *                 {@link Intent} class name
     * @param flagsKey Key denoting the {@link org.json.JSONArray} property for the {@link Intent}
     *                 flags
     * @param extrasKey Key denoting the {@link org.json.JSONObject} property for the {@link Intent}
     *                 extras
     * @return Parsed and packaged {@link Intent}
     * @throws org.json.JSONException Thrown if the JSON could not be parsed
     */
    public static Intent fromJson(JSONObject json,
                           String actionKey, String dataKey, String dataTypeKey,
                           String categoriesKey, String packageKey, String classKey,
                           String classPackageKey, String classNameKey,
                           String flagsKey, String extrasKey)
            throws JSONException {
        // New transformers are created on each call. Their output feeds withFlags and withExtras
        // below.
        Transformation<JSONArray, Integer> intentFlagsTransform = new IntentFlagsTransformer();
        Transformation<JSONObject, Map<String, Object>> intentExtrasTransform = new IntentExtrasTransformer();

        // The opt* lookups return null for a missing key or a value of another JSON type. Null
        // categories are skipped by the builder; null flags and extras fall back to the empty
        // instances.
        JSONArray flags = json.optJSONArray(flagsKey);
        JSONArray categories = json.optJSONArray(categoriesKey);
        JSONObject extras = json.optJSONObject(extrasKey);

        // Every property is optional: a null action, package, data or type leaves that field
        // unset. Flags are always set, and are 0 when the transformer yields 0.
        IntentBuilder builder = new IntentBuilder(new Intent())
                .withAction(json.optString(actionKey, null))
                .withCategories(categories)
                .withPackage(json.optString(packageKey, null))
                .withDataAndType(json.optString(dataKey, null), json.optString(dataTypeKey, null))
                .withFlags(intentFlagsTransform.transform(flags == null ? EMPTY_JSON_ARRAY : flags))
                .withExtras(intentExtrasTransform.transform(extras == null ? EMPTY_JSON_OBJECT : extras));

        // The class object is nested, so its package and name are read with the inner keys, not
        // the top-level package key.
        JSONObject component = json.optJSONObject(classKey);
        if (component != null) {
            // Both inner values must be present. If either is missing, the intent gets no
            // component and no error is raised.
            builder.withClassName(
                        component.optString(classPackageKey, null),
                        component.optString(classNameKey, null));
        }

        return builder.build();
    }

    /**
     * Convenience function which calls {@link Intents#fromJson(org.json.JSONObject, String, String, String,
     * String, String, String, String, String, String, String)} with the appropriate default keys.
     * @param json JSON object containing parseable {@link Intent} data
     * @return Parsed and packaged {@link Intent}
     * @throws org.json.JSONException Thrown if the JSON could not be parsed
     */
    public static Intent fromJson(JSONObject json)
            throws JSONException {
        // The top-level "package" sets the intent package. "package_name" is read only inside the
        // "class" object.
        return Intents.fromJson(json,
                "action", "data", "data_type",
                "categories", "package", "class",
                "package_name", "class_name",
                "flags", "extras");
    }

    /**
     * Converts an {@link com.amazon.firecard.action.AndroidIntentAction}'s fields to an {@link Intent}
     * @param action Action from which a new {@link Intent} will be created
     * @return {@link Intent} containing the field data of the passed in {@link com.amazon.firecard.action.AndroidIntentAction}
     */
    public static Intent fromAction(AndroidIntentAction action) {
        // The same builder rules apply here as for JSON: null fields are skipped, and flags always
        // overwrite the intent's flags.
        IntentBuilder builder = new IntentBuilder()
                .withAction(action.getIntentAction())
                .withPackage(action.getPackage())
                .withFlags(action.getFlags())
                .withClassName(action.getComponentPackage(), action.getComponentClass())
                .withCategories(action.getCategories())
                .withDataAndType(action.getUri(), action.getType())
                .withExtras(action.getExtras());

        return builder.build();
    }

    /**
     * Private constructor for static utility class
     */
    private Intents() { }

    /**
     * Materializes an {@link Intent} given the values with which it should be built
     */
    private static class IntentBuilder {

        /**
         * The intent is changed in place and build() returns that same object. A builder therefore
         * produces exactly one intent.
         */
        private final Intent intent;

        IntentBuilder() {
            this(new Intent());
        }

        IntentBuilder(Intent intent) {
            this.intent = intent;
        }

        IntentBuilder withAction(String action) {
            if (action != null) {
                intent.setAction(action);
            }
            return this;
        }

        IntentBuilder withPackage(String packageName) {
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            return this;
        }

        /**
         * setFlags replaces any flags already on the intent rather than adding to them, so this
         * should be called once.
         */
        IntentBuilder withFlags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        /**
         * Setting a component needs both parts; a single non-null part is ignored.
         */
        IntentBuilder withClassName(String classPackage, String className) {
            if (classPackage != null && className != null) {
                intent.setClassName(classPackage, className);
            }
            return this;
        }

        IntentBuilder withCategories(Collection<String> categoryList) {
            if (categoryList != null) {
                for (String category : categoryList) {
                    intent.addCategory(category);
                }
            }
            return this;
        }

        /**
         * getString can throw JSONException, which propagates out of fromJson.
         */
        IntentBuilder withCategories(JSONArray categoryArray) throws JSONException {
            if (categoryArray != null) {
                for (int i = 0; i < categoryArray.length(); i++) {
                    intent.addCategory(categoryArray.getString(i));
                }
            }
            return this;
        }

        /**
         * On an Android Intent, setData clears the type and setType clears the data. When both are
         * given they must be set together or one would be lost.
         */
        IntentBuilder withDataAndType(String data, String type) {
            if (data != null && type != null) {
                intent.setDataAndType(Uri.parse(data), type);
            } else if (data != null) {
                intent.setData(Uri.parse(data));
            } else if (type != null) {
                intent.setType(type);
            }
            return this;
        }

        IntentBuilder withExtras(Map<String, Object> extras) {
            if (extras != null) {
                applyExtras(intent, extras);
            }
            return this;
        }

        Intent build() {
            return intent;
        }

        /**
         * Returns the list if every non-null element is an instance of the given type.
         * @throws ClassCastException if any element is of another type
         */
        private static ArrayList checkedList(ArrayList list, Class<?> type) {
            for (Object element : list) {
                if (element != null && !type.isInstance(element)) {
                    throw new ClassCastException(element.getClass() + " is not " + type);
                }
            }
            return list;
        }

        /**
         * Applies the {@param Map<String, Object>} to the {@link Intent} as extras.
         * @param intent {@link Intent} which will receive the new keys
         * @param extras {@link Map} of extras to be inserted into the {@link Intent}
         */
        private void applyExtras(Intent intent, Map<String, Object> extras) {
            // Branch order matters. Boxed primitives, String, arrays and ArrayList are all
            // Serializable, so they must be tested before the Serializable branch. String must
            // also come before CharSequence. A value that is both Serializable and Parcelable is
            // stored as Serializable.
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                String key = extra.getKey();
                Object value = extra.getValue();

                if (value == null) {
                    // The cast picks a single putExtra overload for null; without it the call is
                    // ambiguous. The key is still added, with a null value.
                    intent.putExtra(key, (Serializable) null);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof boolean[]) {
                    intent.putExtra(key, (boolean[]) value);
                } else if (value instanceof Bundle) {
                    intent.putExtra(key, (Bundle) value);
                } else if (value instanceof Byte) {
                    intent.putExtra(key, (Byte) value);
                } else if (value instanceof byte[]) {
                    intent.putExtra(key, (byte[]) value);
                } else if (value instanceof Character) {
                    intent.putExtra(key, (Character) value);
                } else if (value instanceof char[]) {
                    intent.putExtra(key, (char[]) value);
                } else if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                } else if (value instanceof String[]) {
                    intent.putExtra(key, (String[]) value);
                } else if (value instanceof CharSequence) {
                    intent.putExtra(key, (CharSequence) value);
                } else if (value instanceof CharSequence[]) {
                    intent.putExtra(key, (CharSequence[]) value);
                } else if (value instanceof Double) {
                    intent.putExtra(key, (Double) value);
                } else if (value instanceof double[]) {
                    intent.putExtra(key, (double[]) value);
                } else if (value instanceof Float) {
                    intent.putExtra(key, (Float) value);
                } else if (value instanceof float[]) {
                    intent.putExtra(key, (float[]) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof int[]) {
                    intent.putExtra(key, (int[]) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof long[]) {
                    intent.putExtra(key, (long[]) value);
                } else if (value instanceof Short) {
                    intent.putExtra(key, (Short) value);
                } else if (value instanceof short[]) {
                    intent.putExtra(key, (short[]) value);
                }
                // Try each supported ArrayList extra type in turn
                else if (value instanceof ArrayList) {
                    // Tries the list as Integer, then String, then CharSequence, then Parcelable.
                    // If all four throw, the list is logged and not added.
                    try {
                        intent.putIntegerArrayListExtra(key, checkedList((ArrayList) value, Integer.class));
                    } catch (ClassCastException e) {
                        try {
                            intent.putStringArrayListExtra(key, checkedList((ArrayList) value, String.class));
                        } catch (ClassCastException f) {
                            try {
                                intent.putCharSequenceArrayListExtra(key, checkedList((ArrayList) value, CharSequence.class));
                            } catch (ClassCastException g) {
                                try {
                                    intent.putParcelableArrayListExtra(key, checkedList((ArrayList) value, Parcelable.class));
                                } catch (ClassCastException h) {
                                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                        FireLog.e(TAG, "Unable to determine ArrayList extra type", h);
                                    }
                                }
                            }
                        }
                    }
                } else if (value instanceof Serializable && !(value instanceof Parcelable[])) {
                    intent.putExtra(key, (Serializable) value);
                } else if (value instanceof Parcelable) {
                    intent.putExtra(key, (Parcelable) value);
                } else if (value instanceof Parcelable[]) {
                    intent.putExtra(key, (Parcelable[]) value);
                } else {
                    // An unsupported value type is logged and skipped. The remaining extras are
                    // still applied.
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Cannot add extra " + key + " with value " + value
                                + " of class " + value.getClass());
                    }
                }
            }
        }
    }
}
