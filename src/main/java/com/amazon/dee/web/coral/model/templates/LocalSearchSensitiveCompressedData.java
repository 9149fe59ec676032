package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Adds no fields. It differs from LocalSearchCompressedData only by its type, in hashCode and in
 * the instanceof check of equals.
 */
public class LocalSearchSensitiveCompressedData extends LocalSearchCompressedData {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.LocalSearchSensitiveCompressedData");


    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Starts from the parent's hash and mixes in this class's name hash.
        return Helper.hash(super.hashCode(), classNameHashCode
        );
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Null and other types fail here before the field comparison is handed to the parent.
        if (!(obj instanceof LocalSearchSensitiveCompressedData)) return false;
        return super.equals(obj);
    }
}
