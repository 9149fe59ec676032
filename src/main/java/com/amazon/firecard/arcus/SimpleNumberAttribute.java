package com.amazon.firecard.arcus;

/**
 * {@link ArcusAttribute.DoubleAttribute} implementation which accepts and stores the value.
 */
public final class SimpleNumberAttribute extends ArcusAttribute.DoubleAttribute {

    private final Double value;

    /**
     * Create a new instance from a byte number.
     */
    public SimpleNumberAttribute(String name, byte number) {
        this(name, Double.valueOf(number));
    }

    /**
     * Create a new instance from a short number.
     */
    public SimpleNumberAttribute(String name, short number) {
        this(name, Double.valueOf(number));
    }

    /**
     * Create a new instance from an int number.
     */
    public SimpleNumberAttribute(String name, int number) {
        this(name, Double.valueOf(number));
    }

    /**
     * Create a new instance from a long number.
     */
    public SimpleNumberAttribute(String name, long number) {
        // Longs beyond 2^53 lose precision; for example, 9007199254740993L is stored as
        // 9007199254740992.0.
        this(name, Double.valueOf(number));
    }

    /**
     * Create a new instance from a float number.
     */
    public SimpleNumberAttribute(String name, float number) {
        // The widening is exact, but the float error stays visible; for example, 0.1f becomes
        // 0.10000000149011612.
        this(name, Double.valueOf(number));
    }

    /**
     * Create a new instance from a {@link Number}.
     */
    public SimpleNumberAttribute(String name, Number number) {
        this(name, Double.valueOf(number.doubleValue()));
    }

    /**
     * Create a new instance from a String value.
     */
    public SimpleNumberAttribute(String name, String value) throws NumberFormatException {
        // Surrounding whitespace is accepted. Null throws NullPointerException, and unparsable
        // text throws NumberFormatException.
        this(name, Double.valueOf(Double.parseDouble(value)));
    }

    /**
     * Create a new instance.
     */
    public SimpleNumberAttribute(String name, Double value) {
        // Only this constructor can store a null value.
        super(name);
        this.value = value;
    }

    @Override
    public Double get() {
        return value;
    }
}
