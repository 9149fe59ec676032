/*
 * Answers attribute lookups for segment rules from a map of device attributes gathered once
 * through the remote configuration client's Android context decorator. The map sits in a static
 * volatile field, so all instances share it and the first lookup on any instance pays for the
 * fetch. Serial number and platform are answered directly; every other name is read from the map
 * and type-checked against the requested kind.
 */
package com.amazon.firecard.arcus;

import android.content.Context;
import android.os.Build;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.clientcontextdecorator.RemoteConfigurationAndroidClientContextDecorator;

import java.util.Map;

/**
 * Implementation of {@link ArcusAttributes} that fetches environmental information
 * from the remote configuration client's Android attributes.
 */
public class FireDeviceAttributes implements ArcusAttributes {
    private static final String TAG = FireLog.getTag(FireDeviceAttributes.class);

    /**
     * Null until the first typed lookup, and shared by all instances, which is also why equals
     * treats every instance as equal.
     */
    private static volatile Map<String, Object> attributes;

    /**
     * Make sure {@link #attributes} has been initialized. Concurrent callers may both do the
     * lookup; the first stored result is kept.
     */
    private void ensureInit(final Context context) {
        if (attributes != null) return;

        /* Initialize the remote configuration manager for the instance in which
         * attributes are desired.
         */
        final RemoteConfigurationManager remoteConfigurationManager =
                RemoteConfigurationManager.forAppId(context, "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID")
                        .createOrGet();

        /* Add Android client context to every request. */
        Map<String, Object> deviceAttrs =
                new RemoteConfigurationAndroidClientContextDecorator(context).decorate(remoteConfigurationManager)
                        .openAttributes().getAllAttributes();
        if (attributes == null) {
            attributes = deviceAttrs;
        }
    }

    @Override
    public String getStringAttribute(Context context, String name) {
        if (DeviceAttributeKeys.DEVICE_SERIAL_NUMBER.equals(name)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the serial comes from Build.getSerial; older releases read
                // the Build.SERIAL field.
                return Build.getSerial();
            }
            return Build.SERIAL;
        } else if (DeviceAttributeKeys.PLATFORM.equals(name)) {
            // The platform attribute is a fixed string rather than a map lookup.
            return "FireOS";
        }

        return getTypedAttribute(context, name, String.class);
    }

    @Override
    public Double getNumberAttribute(Context context, String name) {
        // Any Number subtype passes the check and is widened to double, e.g. an Integer 42 becomes
        // 42.0; a missing name yields null.
        Number number = getTypedAttribute(context, name, Number.class);

        return number == null ? null : number.doubleValue();
    }

    @Override
    public Boolean getBooleanAttribute(Context context, String name) {
        return getTypedAttribute(context, name, Boolean.class);
    }

    private <T> T getTypedAttribute(final Context context, String name, Class<T> expectedClass) {
        // Initialization must come before the map read, since attributes stays null until then.
        ensureInit(context);

        final Object obj = attributes.get(name);

        if (obj == null) {
            return null;
        }

        // isAssignableFrom lets subclasses through, so a Long satisfies a Number request, but a
        // String stored under that name is rejected with a warning and null.
        if (!expectedClass.isAssignableFrom(obj.getClass())) {
            RuntimeUtils.warnOrDie(TAG, String.format(
                    "%s is not a valid " + expectedClass.getSimpleName() + " attribute (wrong type: " + obj.getClass().getSimpleName() + ")", name));

            return null;
        }

        return expectedClass.cast(obj);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Instances carry no state of their own, so any two of this class are equal and share one
        // hash code.
        return obj != null && getClass() == obj.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
