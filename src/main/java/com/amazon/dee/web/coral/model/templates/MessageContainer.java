package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Abstract base with no fields of its own.
 */
public abstract class MessageContainer {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.MessageContainer");


    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Depends only on the class name constant, so every instance gets the same value.
        return Helper.hash(classNameHashCode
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
        // Any two MessageContainer instances are equal at this level. Subclasses must compare
        // their own fields.
        if (!(obj instanceof MessageContainer)) return false;
        return true;
    }
}
