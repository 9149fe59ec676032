/*
 * Defines three string constants for how the more-events link is handled, as constants rather than
 * a Java enum; values() returns them in declaration order.
 */
package com.amazon.dee.web.coral.model.cards;

/**
 * How to handle the more event link
 */
public class EonMoreEventBehaviorEnum {
    
    public static final String SPECIFIC = "SPECIFIC";
    
    public static final String GENERIC = "GENERIC";
    
    public static final String HIDE = "HIDE";
    
    private static final String[] values = {
        SPECIFIC,
        GENERIC,
        HIDE};
    
    private EonMoreEventBehaviorEnum() {
        throw new UnsupportedOperationException();
    }
    
    public static String[] values() {
        return values;
    }
}
