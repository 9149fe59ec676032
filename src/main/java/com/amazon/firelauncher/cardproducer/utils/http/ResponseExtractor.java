/*
 * Contract for turning an HttpURLConnection into a typed result, with one path for success
 * responses and another for error responses.
 */
package com.amazon.firelauncher.cardproducer.utils.http;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface ResponseExtractor<T> {
    T onSuccess(HttpURLConnection conn) throws IOException, ResponseExtractionException;
    T onError(HttpURLConnection conn) throws IOException, ResponseExtractionException;
}
