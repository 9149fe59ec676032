package com.amazon.firecard.arcus;

import java.util.Objects;

/**
 * {@link ArcusAttribute.StringAttribute} implementation which accepts and stores the value.
 */
public final class SimpleStringAttribute extends ArcusAttribute.StringAttribute {

    private final String value;

    /**
     * Create a new instance from given object.
     */
    public SimpleStringAttribute(String name, Object object) {
        // A null object is stored as the text "null", not as a null value.
        this(name, Objects.toString(object));
    }

    /**
     * Create a new instance.
     */
    public SimpleStringAttribute(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
