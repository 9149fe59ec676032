package com.amazon.firecard.arcus;

/**
 * {@link ArcusAttribute.BooleanAttribute} implementation which accepts and stores the value.
 */
public final class SimpleBooleanAttribute extends ArcusAttribute.BooleanAttribute {

    private final Boolean value;

    /**
     * Create a new instance from a String value
     */
    public SimpleBooleanAttribute(String name, String strValue) {
        // Boolean.parseBoolean gives true only for "true" in any case. Null or any other text,
        // such as "yes" or "1", gives false.
        this(name, Boolean.parseBoolean(strValue));
    }

    /**
     * Create a new instance
     */
    public SimpleBooleanAttribute(String name, boolean value) {
        super(name);
        this.value = value;
    }

    @Override
    public Boolean get() {
        return value;
    }
}
