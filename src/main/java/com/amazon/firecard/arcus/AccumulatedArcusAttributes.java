package com.amazon.firecard.arcus;

/**
 * Opaque type representing a bag of arcus attributes.
 */
public interface AccumulatedArcusAttributes extends ArcusAttributes {
    /**
     * Merges another set of attributes into this one.
     */
    void addAttributes(ArcusAttributes arcusAttributes);
}
