package com.amazon.firelauncher.cardproducer.utils.http;

/**
 * The schemes an {@link HttpRequest} can use.
 */
public enum HttpScheme {
    HTTP("http"),
    HTTPS("https");

    private final String value;

    HttpScheme(final String value) {
        this.value = value;
    }

    /**
     * @return the scheme as written in a URL, e.g. "https"
     */
    public String value() {
        return value;
    }

    /**
     * @param scheme a scheme as written in a URL, in any case
     * @return the matching scheme
     * @throws IllegalArgumentException if no scheme matches
     */
    public static HttpScheme fromString(final String scheme) {
        for (HttpScheme httpScheme : values()) {
            if (httpScheme.value.equalsIgnoreCase(scheme)) {
                return httpScheme;
            }
        }
        throw new IllegalArgumentException("Unsupported http scheme: " + scheme);
    }
}
