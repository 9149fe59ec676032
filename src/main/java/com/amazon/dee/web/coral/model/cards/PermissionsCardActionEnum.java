/*
 * Two String constants naming permission card actions, held in a class whose constructor throws;
 * values() returns them as one array with ASK first.
 */
package com.amazon.dee.web.coral.model.cards;

/**
 * Indicates what sort of action the card represents
 */
public class PermissionsCardActionEnum {

    public static final String ASK = "ASK";

    public static final String CONFIRM_GRANT = "CONFIRM_GRANT";

    private static final String[] values = {
            ASK,
            CONFIRM_GRANT
    };

    private PermissionsCardActionEnum(){
        throw new UnsupportedOperationException();
    }

    public static String[] values() {
        return values;
    }
}
