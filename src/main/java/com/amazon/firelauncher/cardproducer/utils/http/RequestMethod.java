package com.amazon.firelauncher.cardproducer.utils.http;

/**
 * The methods an {@link HttpRequest} can use.
 */
public enum RequestMethod {
    GET("GET"),
    POST("POST"),
    PATCH("PATCH");

    private final String verb;

    RequestMethod(final String verb) {
        this.verb = verb;
    }

    /**
     * @return the method as sent in the request line
     */
    public String verb() {
        return verb;
    }
}
