/*
 * Defines the four transportation-mode strings, each equal to its constant name, and lists them in
 * order through values(); the private constructor throws, so no instance can exist.
 */
package com.amazon.dee.web.coral.model.templates;

public class TransportationMode {
    public static final String BIKING = "BIKING";

    public static final String DRIVING = "DRIVING";

    public static final String TRANSIT = "TRANSIT";

    public static final String WALKING = "WALKING";

    private static final String[] values = new String[] { 
            BIKING,
            DRIVING,
            TRANSIT,
            WALKING };

    private TransportationMode() {
        throw new UnsupportedOperationException();
    }

    public static String[] values() {
        return values;
    }
}
