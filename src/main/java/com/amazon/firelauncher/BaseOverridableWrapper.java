/*
 * Keeps a name-keyed map of substitute return values that subclasses consult through getOverride.
 * When a value of a compatible type, or null, is stored under a name, it replaces the real value;
 * otherwise the real value passes through. Setting, clearing and lookup synchronize on the
 * instance.
 */
package com.amazon.firelauncher;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for wrappers whose return values can be overridden by name.
 */
public abstract class BaseOverridableWrapper {
    private final String classTag;
    /**
     * A key mapped to null is a real override, and it makes getOverride return null.
     */
    private final Map<String, Object> overrideMap = new HashMap<>();

    public BaseOverridableWrapper(String classTag) {
        super();
        this.classTag = classTag;
    }

    /**
     * A later call with the same name replaces the earlier value.
     */
    public synchronized void setOverride(final String overrideName, final Object returnValue) {
        overrideMap.put(overrideName, returnValue);
    }

    public synchronized void clearOverride(final String methodName) {
        overrideMap.remove(methodName);
    }

    public synchronized void clearOverrides() {
        overrideMap.clear();
    }

    protected synchronized <T> T getOverride(final String methodName, final Class<T> returnClassType,
                                             final T returnValue) {
        // With an empty map, the real value is returned without a type check or logging.
        if (hasOverrides()) {
            return getOverrideInternal(methodName, returnClassType, returnValue);
        }
        return returnValue;
    }

    private synchronized <T> T getOverrideInternal(final String methodName, final Class<T> returnClassType,
                                                   final T returnValue) {
        // For example, if "getCount" maps to the String "5" and Integer.class is requested, the
        // type check fails and the real value is returned.
        if (hasOverride(methodName, returnClassType)) {
            Object obj = overrideMap.get(methodName);
            if (FireLog.isLoggable(classTag, Log.DEBUG)) {
                FireLog.d(classTag, String.format("Overriding map cache for %s, value: %s", methodName, obj));
            }
            // The unchecked cast holds because hasOverride confirmed the value is null or an
            // instance of returnClassType.
            return (T) obj;
        }
        return returnValue;
    }

    public boolean hasOverrides() {
        return !this.overrideMap.isEmpty();
    }

    protected boolean hasOverride(final String methodName, final Class returnClassType) {
        return overrideMap.containsKey(methodName) &&
                (overrideMap.get(methodName) == null || returnClassType.isInstance(overrideMap.get(methodName)));
    }
}
