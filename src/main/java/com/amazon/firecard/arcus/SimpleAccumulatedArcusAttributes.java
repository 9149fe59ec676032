/*
 * Holds an ordered stack of ArcusAttributes sources and answers each string, number or boolean
 * lookup from the first source that has a non-null value. The constructors seed the deque in the
 * given order, and addAttributes pushes later sources to the front. A source added later therefore
 * overrides the ones already present. Lookups pass the Context and name through to each source
 * unchanged. Equality and hashing depend on the sources and their order.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Simple implementation for {@link AccumulatedArcusAttributes}.
 */
public final class SimpleAccumulatedArcusAttributes implements AccumulatedArcusAttributes {

    /**
     * Lookup precedence runs front to back, so position in this deque decides which source wins
     * when several define the same name.
     */
    private final Deque<ArcusAttributes> arcusAttributesList = new LinkedList<>();

    /** Create a new instance with all given {@link ArcusAttributes}. */
    public SimpleAccumulatedArcusAttributes(List<ArcusAttributes> arcusAttributesList) {
        // addAll keeps the list order, so the first list element is consulted first; an empty list
        // leaves no sources and every lookup returns null.
        this.arcusAttributesList.addAll(arcusAttributesList);
    }

    /** Create a new empty instance. */
    public SimpleAccumulatedArcusAttributes() {
        this(Collections.emptyList());
    }

    /** Create a new instance with given {@link ArcusAttributes}. */
    public SimpleAccumulatedArcusAttributes(ArcusAttributes... arcusAttributes) {
        this(Arrays.asList(arcusAttributes));
    }

    /**
     * Pushing to the front gives the newest source precedence. For example, constructed with (A,
     * B) and then given C, lookups consult C, A, B.
     */
    @Override
    public void addAttributes(ArcusAttributes attributes) {
        // Add added attributes to the beginning of the deque
        arcusAttributesList.addFirst(attributes);
    }

    /**
     * Asks each source in deque order and stops at the first non-null answer. With order C, A, B
     * and the name defined in both A and C, C's value is returned. Null means no source had it.
     */
    @Override
    public String getStringAttribute(Context context, String name) {
        for (ArcusAttributes attributes : arcusAttributesList) {
            String attribute = attributes.getStringAttribute(context, name);
            if (attribute != null) {
                return attribute;
            }
        }
        return null;
    }

    @Override
    public Double getNumberAttribute(Context context, String name) {
        for (ArcusAttributes attributes : arcusAttributesList) {
            Double attribute = attributes.getNumberAttribute(context, name);
            if (attribute != null) {
                return attribute;
            }
        }
        return null;
    }

    @Override
    public Boolean getBooleanAttribute(Context context, String name) {
        for (ArcusAttributes attributes : arcusAttributesList) {
            Boolean attribute = attributes.getBooleanAttribute(context, name);
            if (attribute != null) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Compares the deques as ordered lists, so the same sources in a different precedence order
     * are not equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || SimpleAccumulatedArcusAttributes.class != other.getClass()) {
            return false;
        }

        final SimpleAccumulatedArcusAttributes that = (SimpleAccumulatedArcusAttributes) other;
        return Objects.equals(arcusAttributesList, that.arcusAttributesList);
    }

    @Override
    public int hashCode() {
        return arcusAttributesList.hashCode();
    }
}
