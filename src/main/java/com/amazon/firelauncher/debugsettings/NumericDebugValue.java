/*
 * Holds a numeric debug setting bounded by an inclusive minimum and maximum and carrying a step
 * size. The constructor checks the range, the default and the step once. setCurrentValue then
 * checks every new value against the same bounds before passing it to the base class. Subclasses
 * supply setValueFrom to turn an arbitrary Number into T.
 */
package com.amazon.firelauncher.debugsettings;

import android.content.Context;

/**
 * Represents a specific numeric debug value, constrained to a range, used internally.
 *
 * @param <T> The type of the value.
 */
public abstract class NumericDebugValue<T extends Number & Comparable<T>> extends DebugValue<T> {
    protected final T minValue;
    protected final T maxValue;
    protected final T granularity;

    public NumericDebugValue(
            final T defaultValue,
            final T minValue,
            final T maxValue,
            final T granularity,
            final String persistenceKey,
            final Class<T> type) {
        // Java requires the super call first, so the base-class constructor has already run when
        // any of the checks below throws.
        super(defaultValue, persistenceKey, type);

        // Equal bounds are allowed and give a one-value range; for example, min 5 with max 3
        // throws.
        if (minValue.compareTo(maxValue) > 0) {
            throw new IllegalArgumentException("Invalid range.");
        }

        // Both bounds are inclusive, so a default equal to min or max passes; with a range of 0 to
        // 10, a default of 11 throws.
        if (defaultValue.compareTo(minValue) < 0 || maxValue.compareTo(defaultValue) < 0) {
            throw new IllegalArgumentException("Default value is outside allowable range.");
        }

        // The values are compared as doubles so the check works for any Number subtype; for a
        // range of 0 to 10, a granularity of 10 passes and 11 throws.
        if (granularity.doubleValue() > (maxValue.doubleValue() - minValue.doubleValue())) {
            throw new IllegalArgumentException("Granularity is greater than range.");
        }

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.granularity = granularity;
    }

    public T getMinValue() {
        return minValue;
    }

    public T getMaxValue() {
        return maxValue;
    }

    public T getGranularity() {
        return granularity;
    }

    @Override
    public void setCurrentValue(final Context context, final T currentValue) {
        // Only the range is enforced here; a value is not snapped to a multiple of granularity.
        if (currentValue.compareTo(minValue) < 0 || maxValue.compareTo(currentValue) < 0) {
            throw new IllegalArgumentException("Value outside allowable range.");
        }

        super.setCurrentValue(context, currentValue);
    }

    /**
     * Hook for setting the value from a Number of any type, which the subclass must convert to T
     * itself.
     */
    public abstract void setValueFrom(Context context, Number value);
}
