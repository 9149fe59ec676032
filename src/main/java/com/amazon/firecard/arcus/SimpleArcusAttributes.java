/*
 * Stores string, number and boolean attributes in three separate name-keyed maps, filled once at
 * construction. Each ArcusAttribute is handed an Acceptor through apply, and calls back the put
 * method for its own type, which writes into the matching map. The getters then read directly from
 * the map for that type. Equality and hashing cover all three maps.
 */
package com.amazon.firecard.arcus;

import android.content.Context;
import android.util.ArrayMap;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Simple implementation of {@link ArcusAttributes}.
 */
public final class SimpleArcusAttributes implements ArcusAttributes {
    /**
     * One map per value type, so the same name may hold a string, a number and a boolean
     * independently.
     */
    private final Map<String, String> stringAttributes = new ArrayMap<>();
    private final Map<String, Double> numberAttributes = new ArrayMap<>();
    private final Map<String, Boolean> booleanAttributes = new ArrayMap<>();

    /**
     * Create a new SimpleArcusAttributes instance from given {@link ArcusAttribute}s.
     */
    public SimpleArcusAttributes(Collection<ArcusAttribute<?>> attributes) {
        // Attributes are applied in collection order, so a later attribute with the same name and
        // type overwrites an earlier one.
        Acceptor acceptor = new Acceptor();
        for (ArcusAttribute<?> attribute : attributes) {
            attribute.apply(acceptor);
        }
    }

    /**
     * Returns null both when the name is absent and when it exists only under another value type.
     */
    @Override
    public String getStringAttribute(Context context, String name) {
        return stringAttributes.get(name);
    }

    @Override
    public Double getNumberAttribute(Context context, String name) {
        return numberAttributes.get(name);
    }

    @Override
    public Boolean getBooleanAttribute(Context context, String name) {
        return booleanAttributes.get(name);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || SimpleArcusAttributes.class != other.getClass()) {
            return false;
        }

        final SimpleArcusAttributes that = (SimpleArcusAttributes) other;
        // Map equality ignores insertion order, so two instances built from the same attributes in
        // a different order are equal, unless a duplicate name resolved differently.
        return Objects.equals(this.stringAttributes, that.stringAttributes)
                && Objects.equals(this.numberAttributes, that.numberAttributes)
                && Objects.equals(this.booleanAttributes, that.booleanAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stringAttributes, numberAttributes, booleanAttributes);
    }

    /**
     * Inner class to be used in {@link #SimpleArcusAttributes(Collection)} constructor.
     * Utilized by all given {@link ArcusAttribute}s in order to put themselves to the backing maps.
     */
    private class Acceptor implements ArcusAttributeAcceptor {
        @Override
        public void putDouble(String name,
                Double value) {
            numberAttributes.put(name, value);
        }

        @Override
        public void putString(String name,
                String value) {
            stringAttributes.put(name, value);
        }

        @Override
        public void putBoolean(String name,
                Boolean value) {
            booleanAttributes.put(name, value);
        }
    }
}
