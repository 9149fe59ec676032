package com.amazon.firelauncher.cardproducer.utils.http;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Objects;

/**
 * Response extractor for JSON objects.
 */
public class JsonResponseExtractor<T> implements ResponseExtractor<T> {
    /**
     * Used for both success and error bodies, so error payloads must map to the same class.
     */
    private final Class<T> clazz;
    private final ObjectMapper objectMapper;

    /**
     * Constructor
     * @param clazz concrete type of the response body
     * @param objectMapper mapper for parsing the response
     */
    public JsonResponseExtractor(final Class<T> clazz, final ObjectMapper objectMapper) {
        this.clazz = Objects.requireNonNull(clazz);
        this.objectMapper = Objects.requireNonNull(objectMapper);

    }
    @Override
    public T onSuccess(final HttpURLConnection connection) throws ResponseExtractionException,
            IOException {
        return extract(connection.getInputStream());
    }

    @Override
    public T onError(final HttpURLConnection connection) throws IOException, ResponseExtractionException {
        final InputStream errorStream = connection.getErrorStream();
        if (errorStream == null) {
            throw new IOException("Error response without body, status " + connection.getResponseCode());
        }
        return extract(errorStream);
    }

    /**
     * Extract objects from the input stream and maps it to an object
     * @param inputStream response
     * @return the response object
     * @throws ResponseExtractionException
     * @throws IOException
     */
    private T extract(final InputStream inputStream) throws ResponseExtractionException, IOException {
        // Mapping failures surface as Jackson's JsonProcessingException, which is an IOException.
        return this.objectMapper.readValue(inputStream, clazz);
    }
}
