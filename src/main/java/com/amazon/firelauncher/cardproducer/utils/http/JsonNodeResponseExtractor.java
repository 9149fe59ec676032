/*
 * Parses a response body into a Jackson JsonNode tree with the given ObjectMapper, reading the
 * input stream for success codes and the error stream for error codes.
 */
package com.amazon.firelauncher.cardproducer.utils.http;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Objects;

/**
 * Response extractor to extract the jsonNode of any returning payload
 */
public class JsonNodeResponseExtractor implements ResponseExtractor<JsonNode> {
    private final ObjectMapper objectMapper;

    public JsonNodeResponseExtractor(final ObjectMapper objectMapper) {
        this.objectMapper = Objects.requireNonNull(objectMapper);
    }

    @Override
    public JsonNode onSuccess(final HttpURLConnection connection) throws IOException,
                                                                         ResponseExtractionException {
        return extract(connection.getInputStream());
    }

    @Override
    public JsonNode onError(final HttpURLConnection connection) throws IOException,
                                                                       ResponseExtractionException{
        final InputStream errorStream = connection.getErrorStream();
        if (errorStream == null) {
            // An error response without a body yields MissingNode instead of an exception, so
            // callers always get a node to inspect.
            return MissingNode.getInstance();
        }
        return extract(errorStream);
    }

    private JsonNode extract(final InputStream inputStream) throws ResponseExtractionException,
                                                                   IOException {
        // readTree consumes the whole stream, and parse errors come out as Jackson's
        // JsonProcessingException, which is an IOException.
        return objectMapper.readTree(inputStream);
    }
}
