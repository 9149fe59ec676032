package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Abstract base for payloads. It holds no fields, so equals and hashCode here see only the type.
 */
public abstract class Payload {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.Payload");


    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Gives the same value for every instance. Subclasses such as SetDestinationPayload build
        // on it through super.hashCode().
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
        // Any two Payload instances are equal here. Subclasses add their own field checks after
        // calling this.
        if (!(obj instanceof Payload)) return false;
        return true;
    }
}
