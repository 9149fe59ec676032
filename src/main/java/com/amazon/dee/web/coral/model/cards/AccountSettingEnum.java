/*
 * Defines the single account-setting value as a String constant and exposes it through values(),
 * which returns a one-element array.
 */
package com.amazon.dee.web.coral.model.cards;

public class AccountSettingEnum {

    public static final String VOICE_PURCHASE_PREFERENCE = "VOICE_PURCHASE_PREFERENCE";


    private static final String[] values = {
        "VOICE_PURCHASE_PREFERENCE"
    };

    public static String[] values() {
        return values;
    }

    private AccountSettingEnum() {
        // prevent this from being inadvertently instantiated
        throw new UnsupportedOperationException();
    }
}
