/*
 * String constants used in place of an enum. The constructor throws, so no instance can exist, and
 * values() lists ARTIST then GENRE.
 */
package com.amazon.dee.web.coral.model.cards;

    public class PrimeStationTypeEnum {
    	public static final String ARTIST = "ARTIST";
    	public static final String GENRE = "GENRE";
    
    	private PrimeStationTypeEnum() {
    		throw new UnsupportedOperationException();
    	}
    
    	public static String[] values() {
    		return values;
    	}
    
    	private static final String[] values = {
    		ARTIST,
    		GENRE
    	};
    
    }
