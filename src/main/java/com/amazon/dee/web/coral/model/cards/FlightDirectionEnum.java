/*
 * Holds two string constants, Departure and Arrival, written as capitalized words rather than
 * upper case, so text compared against them must match that case.
 */
package com.amazon.dee.web.coral.model.cards;

public class FlightDirectionEnum {
    
    public static final String DEPARTURE = "Departure";
    
    public static final String ARRIVAL = "Arrival";
    
    private static final String[] values = {
        DEPARTURE,
        ARRIVAL};
    
    private FlightDirectionEnum() {
        throw new UnsupportedOperationException();
    }
    
    public static String[] values() {
        return values;
    }
}
