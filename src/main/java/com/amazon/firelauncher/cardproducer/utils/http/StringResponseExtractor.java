/*
 * Reads the whole body of an HttpURLConnection, from either the success stream or the error
 * stream, into a String through one shared helper.
 */
package com.amazon.firelauncher.cardproducer.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class StringResponseExtractor implements ResponseExtractor<String> {

    @Override
    public String onSuccess(final HttpURLConnection conn) throws ResponseExtractionException, IOException {
        return extract(conn.getInputStream());
    }

    @Override
    public String onError(final HttpURLConnection conn) throws IOException, ResponseExtractionException {
        return extract(conn.getErrorStream());
    }

    /**
     * Both callbacks go through this helper, so any change to how bodies are decoded applies to
     * success and error responses alike.
     */
    private String extract(final InputStream in) throws IOException {
        return HttpUtils.readStreamToString(in);
    }
}
