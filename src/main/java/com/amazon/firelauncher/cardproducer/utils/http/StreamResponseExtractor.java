/*
 * Returns the response body of an HttpURLConnection as its raw stream without reading it, so the
 * caller owns the stream and must close it.
 */
package com.amazon.firelauncher.cardproducer.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class StreamResponseExtractor implements ResponseExtractor<InputStream> {

    public StreamResponseExtractor() {}

    @Override
    public InputStream onSuccess(final HttpURLConnection conn) throws IOException, ResponseExtractionException {
        // HttpURLConnection.getInputStream throws IOException for error status codes, which is why
        // error bodies go through onError instead.
        return conn.getInputStream();
    }

    @Override
    public InputStream onError(final HttpURLConnection conn) throws IOException, ResponseExtractionException {
        // getErrorStream may return null when the server sent no error body.
        return conn.getErrorStream();
    }
}
