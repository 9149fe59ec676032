/*
 * Checked exception for failed card validation; the two-argument form names the offending field
 * and reason.
 */
package com.amazon.firecard;

public class CardValidationException extends Exception {
    public CardValidationException(String msg) {
        super(msg);
    }

    public CardValidationException(String fieldName, String reason) {
        super("Invalid field '" + fieldName + "'. Reason: " + reason);
    }
}
