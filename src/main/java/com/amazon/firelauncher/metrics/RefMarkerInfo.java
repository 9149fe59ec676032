package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for dealing with the construction of Ref Markers.
 *
 * Values are set per {@link RefMarkerComponent} and joined into a Ref Marker
 * in the order requested by the metric type.
 */
public abstract class RefMarkerInfo {
    //
    // Ref Marker pieces that are common
    //
    private static final ArraySet<String> COMPONENTS = new ArraySet<>();
    /**
     * These run during class initialization and register their names in COMPONENTS. That is why
     * COMPONENTS is declared above them: declared below, it would still be null here.
     */
    public static final RefMarkerComponent PREFIX = refMarkerComponent("PREFIX");
    public static final RefMarkerComponent ORIENTATION = refMarkerComponent("ORIENTATION");
    public static final RefMarkerComponent DEVICE_TYPE = refMarkerComponent("DEVICE_TYPE");
    public static final RefMarkerComponent CHANNEL = refMarkerComponent("CHANNEL");

    /** Special component name for undefined */
    protected static final String UNDEFINED_WIDGET = "undef";

    private static final String TAG = FireLog.getTag(RefMarkerInfo.class);

    /** Set of build models that don't map to a device type */
    private static final Set<String> UNSUPPORTED_BUILD_MODELS =
            Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
                    // The Model string used within tests (ie Robolectric) or builds with the model as "unknown"
                    "unknown", "robolectric"
            )));

    /**
     * Construct a new component for use in Ref Markers.
     *
     * @param name Unique identifier for the component
     * @return A new component that can be added to a Ref Marker.
     */
    protected static RefMarkerComponent refMarkerComponent(final String name) {
        // The lock guards the shared name set. Names must be unique across every subclass, and a
        // duplicate goes to warnOrDie.
        synchronized (COMPONENTS) {
            if (!COMPONENTS.add(name)) {
                RuntimeUtils.warnOrDie(TAG, "A ref marker component named "
                        + name + " already exists");
            }
        }
        // Each call returns a distinct instance that does not override equals. Map lookups
        // therefore match by identity, and two components with the same name are never equal.
        return new RefMarkerComponent() {
            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** Mapping of components to their values */
    private final SimpleArrayMap<RefMarkerComponent, String> refMarkerComponents = new SimpleArrayMap<>(32);

    public RefMarkerInfo(final Context context, final String prefix, final MetricsConfig metricsPageMetricsConfig) {
        setComponent(PREFIX, prefix);
        setComponent(DEVICE_TYPE, getDeviceType(Build.MODEL));
        setComponent(CHANNEL, metricsPageMetricsConfig.getShortName());

        // Any orientation other than portrait, including undefined, is recorded as 'l'.
        final char orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? 'p' : 'l';
        setComponent(ORIENTATION, String.valueOf(orientation));
    }

    /**
     * Returns the device type based on the given build model.
     */
    static String getDeviceType(final String buildModel) {
        // Internal check for valid build model, either too short or unsupported ones
        if (buildModel.length() < 6 || UNSUPPORTED_BUILD_MODELS.contains(buildModel)) {
            // Shorter models would leave fewer than two characters after trimming, or make
            // substring throw. These and the test model names map to "x".
            return "x";
        }

        // Drops the first two and last two characters, then lowercases. A model "ABCDEF" gives
        // "cd".
        String deviceType = buildModel.substring(2, buildModel.length() - 2).toLowerCase();
        // Normalize some device types
        if (deviceType.equals("fo")) {
            return "fd";
        } else if (deviceType.equals("me")) {
            return "mp";
        } else {
            return deviceType;
        }
    }

    /**
     * Set the value for the Ref Marker component
     * @param component The Ref Marker component to set
     * @param value The new value for the component
     * @return The current Ref Marker instance
     */
    protected RefMarkerInfo setComponent(final RefMarkerComponent component, final String value) {
        refMarkerComponents.put(component, value);
        return this;
    }

    /**
     * Get the current assigned value of the ref marker component.
     * @param component The ref marker component to look up.
     * @return The current assigned value to the component or null if no value is set.
     */
    public String getComponent(final RefMarkerComponent component) {
        return refMarkerComponents.get(component);
    }


    /**
     * Construct a ref marker for the requested components
     * @return The constructed ref marker string.
     */
    protected final String buildRefMarker(final RefMarkerComponent... components) {
        final String refMarker;

        // Build values in the order requested
        final String[] values = new String[components.length];
        // Values follow the argument order, not the order of setComponent calls. (PREFIX, CHANNEL)
        // set to "a" and "b" gives "a_b".
        for (int i = 0; i < components.length; i++) {
            final RefMarkerComponent required = components[i];
            final String componentValue = refMarkerComponents.get(required);
            // If warnOrDie returns, the null stays in the array and is joined as the text null.
            if (componentValue == null) {
                RuntimeUtils.warnOrDie(TAG, "Missing ref-marker component: "
                        + required);
            }
            values[i] = componentValue;
        }
        // Components are joined with _
        refMarker = TextUtils.join("_", values);

        // Warn for any ref markers which are too long
        if (refMarker.length() > 64) {
            RuntimeUtils.warnOrDie(TAG, "The following item ref-marker exceeds the 32 character limit: "
                    + refMarker);
        }
        return refMarker;
    }

    /**
     * Return the overall ref marker.
     * @return Ref marker
     */
    public abstract String getRefMarker();

    /**
     * A dumb token that does no-operation but is handy for the type safe enum.
     */
    public static class RefMarkerComponent {
        /**
         * Private, so instances can only be made inside RefMarkerInfo, which does so in
         * refMarkerComponent.
         */
        private RefMarkerComponent() {
        }
    }

    /**
     * Return the ref marker values as a Bundle.
     * @return A bundle built from the ref marker values.
     */
    protected abstract Bundle toBundle();
}
