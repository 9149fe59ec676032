package com.amazon.firelauncher.cardproducer.utils.http;

/**
 * A wrapper class for the HTTP response returned from the HTTP call
 * @param <T> the data type of the response body
 */
final public class HttpResponse<T> {

    /**
     * The raw status code. The body comes from onError for 4xx and 5xx codes and from onSuccess
     * otherwise.
     */
    public final int httpCode;
    public final T body;

    public HttpResponse(final int httpCode, final T body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "httpCode=" + httpCode +
                ", body=" + body +
                '}';
    }
}
