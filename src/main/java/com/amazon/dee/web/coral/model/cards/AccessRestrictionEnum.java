/*
 * Lists the allowed access-restriction values as String constants rather than a Java enum, so
 * fields that hold them are plain Strings and values() gives the full set of seven.
 */
package com.amazon.dee.web.coral.model.cards;

public class AccessRestrictionEnum {

    public static final String CUSTOMERS_ONLY = "CUSTOMERS_ONLY";

    public static final String EMPLOYEES_ONLY = "EMPLOYEES_ONLY";

    public static final String GUESTS_ONLY = "GUESTS_ONLY";

    public static final String PRIVATE_ACCESS = "PRIVATE_ACCESS";

    public static final String PUBLIC_ACCESS = "PUBLIC_ACCESS";

    public static final String RESIDENTS_ONLY = "RESIDENTS_ONLY";

    public static final String STUDENTS_ONLY = "STUDENTS_ONLY";


    /**
     * The order here differs from the constant declarations: callers iterating values() see
     * PUBLIC_ACCESS first and RESIDENTS_ONLY last.
     */
    private static final String[] values = {
        "PUBLIC_ACCESS",
        "PRIVATE_ACCESS",
        "CUSTOMERS_ONLY",
        "GUESTS_ONLY",
        "EMPLOYEES_ONLY",
        "STUDENTS_ONLY",
        "RESIDENTS_ONLY"
    };

    public static String[] values() {
        return values;
    }

    private AccessRestrictionEnum() {
        // prevent this from being inadvertently instantiated
        throw new UnsupportedOperationException();
    }
}
