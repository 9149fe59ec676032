package com.amazon.firecard.deviceclient.clients;

import com.amazon.firecard.consumerapi.model.v1.Output;
import com.amazon.firecard.consumerapi.model.v1.SimpleOutput;
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpScheme;
import com.amazon.firelauncher.cardproducer.utils.http.RequestMethod;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory for building {@link HttpRequest HttpRequests}
 */
public interface HttpRequestFactory {

    /**
     * Generates an HttpRequest with the expected response type and provided path/query parameters
     *
     * @param operation the operation to be performed with this request
     * @param responseClass the expected result class
     * @param queryParams the query params to be added to the request
     * @param pathParameters the path parameters used to resolve URI path variables
     * @param <T> the type of output from the operation's request
     * @return the HTTP request
     * @throws Exception if the request cannot be created
     */
    public <T extends Output> HttpRequest<Response<T>> getRequest(
            Operation operation,
            Class<T> responseClass,
            QueryParams queryParams,
            PathParams pathParameters) throws Exception;

    /**
     * Generates an HttpRequest with the expected response type, provided path/query parameters
     * and provided request body.
     *
     * @param operation the operation to be performed with this request
     * @param responseClass the expected result class
     * @param queryParams the query params to be added to the request
     * @param pathParameters the path parameters used to resolve URI path variables
     * @param requestBody the request body to be sent with the HttpRequest
     * @param <T> the type of output from the operation's request
     * @return the HTTP request
     * @throws Exception if the request cannot be created
     */
    public <T extends Output> HttpRequest<Response<T>> getRequest(
            Operation operation,
            Class<T> responseClass,
            QueryParams queryParams,
            PathParams pathParameters,
            HttpRequest.RequestBody requestBody) throws Exception;
    /**
     * Generates an HttpRequest with the expected response type, provided query params and provided
     * request body.
     *
     * @param operation the operation to be performed with this request
     * @param responseClass the expected result class
     * @param queryParams the query params to be added to the request
     * @param requestBody the request body to be sent with the HttpRequest
     * @param <T> the type of output from the operation's request
     * @return the HTTP request
     * @throws Exception if the request cannot be created
     */
    public <T extends Output> HttpRequest<Response<T>> getRequest(
            Operation operation,
            Class<T> responseClass,
            QueryParams queryParams,
            HttpRequest.RequestBody requestBody) throws Exception;

    /**
     * Describes an API operation that can be used to generate a request
     */
    public static interface Operation {
        /**
         * @return unique identifier for this operation
         */
        String identifier();

        /**
         * @return an array of URI path segments that make up this operation's URI
         */
        String[] pathSegments();

        /**
         * @return the HTTP Method from the request
         */
        RequestMethod requestMethod();

        /**
         * @return the scheme to be used in the HTTP URI
         */
        HttpScheme scheme();

        /**
         * @return the version associated with the given operation.
         */
        int version();
    }

    /**
     * Describes the query parameters that are part of an HTTP request
     */
    public static interface QueryParams {
        /**
         * @return a non-null map of the param name to value
         */
        Map<String, String> params();

        /**
         * Shared empty instance for requests with no query parameters. The map it returns is
         * immutable, so callers must never add entries to it.
         */
        final QueryParams NO_PARAMS = new QueryParams() {
            @Override
            public Map<String, String> params() {
                return Collections.emptyMap();
            }
        };
    }
    
    /**
     * Describes the path parameters that are part of an HTTP request
     */
    public static interface PathParams {
        /**
         * @return a non-null map of the param name to value
         */
        Map<String, String> params();

        /**
         * Shared empty instance for requests with no path parameters. Its map is immutable, like
         * QueryParams.NO_PARAMS.
         */
        final PathParams NO_PARAMS = new PathParams() {
            @Override
            public Map<String, String> params() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * Structure for maintaining successful and error {@link Response Responses}
     * @param <T> response body type
     */
    final static class Response<T extends Output> {

        /**
         * Builds successful response
         * @param body response body
         * @param <T> body type
         * @return a new successful response
         */
        public static <T extends Output> Response<T> success(final T body) {
            // The error body is left null, which is what makes isSuccessful() return true.
            return new Response<>(body, null);
        }

        /**
         * Builds failure response
         * @param body error body
         * @param <T> body type
         * @return a new failure response
         */
        public static <T extends Output> Response<T> failure(final SimpleOutput body) {
            // The success body is always null here. The error body must be non-null for
            // isSuccessful() to report a failure.
            return new Response<>(null, body);
        }

        /**
         * The factories set only one of the two bodies. This one is null for a failure and may be
         * null for a success built from a null body.
         */
        private final T successBody;

        private final SimpleOutput errorBody;

        private Response(final T successBody, final SimpleOutput errorBody) {
            this.successBody = successBody;
            this.errorBody = errorBody;
        }

        /**
         * Success depends only on the error body. A success(null) response therefore counts as
         * successful with a null successBody().
         */
        boolean isSuccessful() {
            return errorBody == null;
        }

        T successBody() {
            return successBody;
        }

        SimpleOutput errorBody() {
            return errorBody;
        }
    }

    /**
     * Simple value type for query params
     */
    static class SimpleQueryParams implements QueryParams {

        /**
         * Builder for query params
         */
        public static class Builder {

            /**
             * A repeated key replaces the earlier value. build() hands this same map to the result
             * without copying it.
             */
            private final Map<String, String> queryParams = new HashMap<>();

            /**
             * Calling this after build() also changes every SimpleQueryParams already built from
             * this builder.
             */
            Builder withQueryParam(final String key, final String value) {
                queryParams.put(key, value);
                return this;
            }
            SimpleQueryParams build() {
                return new SimpleQueryParams(this);
            }
        }

        private final Map<String, String> queryParams;

        private SimpleQueryParams(final Builder builder) {
            // Shares the builder's map rather than copying it.
            this.queryParams = builder.queryParams;
        }

        @Override
        public Map<String, String> params() {
            return queryParams;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            // Exact class match, so a SimplePathParams or a subclass never equals this, even with
            // the same entries.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final SimpleQueryParams that = (SimpleQueryParams) o;

            // HashMap equality compares entries, not insertion order. {a=1, b=2} equals {b=2,
            // a=1}.
            return queryParams != null ? queryParams.equals(that.queryParams)
                    : that.queryParams == null;

        }

        @Override
        public int hashCode() {
            // Consistent with equals. If the builder is reused after build(), the hash can change
            // while the instance sits in a hash-based collection.
            return queryParams != null ? queryParams.hashCode() : 0;
        }
    }
    
    /**
     * Simple value type for path params
     */
    static class SimplePathParams implements PathParams {

        /**
         * Builder for path params
         */
        public static class Builder {

            /**
             * A repeated key replaces the earlier value, and build() passes this map on without
             * copying it.
             */
            private final Map<String, String> pathParams = new HashMap<>();

            Builder withPathParam(final String key, final String value) {
                pathParams.put(key, value);
                return this;
            }
            SimplePathParams build() {
                return new SimplePathParams(this);
            }
        }

        private final Map<String, String> pathParams;

        private SimplePathParams(final Builder builder) {
            // Shares the builder's map, so later withPathParam calls on that builder show up here.
            this.pathParams = builder.pathParams;
        }

        @Override
        public Map<String, String> params() {
            return pathParams;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final SimplePathParams that = (SimplePathParams) o;

            // Equality is by entries only. An empty instance equals another empty one, but never
            // PathParams.NO_PARAMS, which is a different class.
            return pathParams != null ? pathParams.equals(that.pathParams)
                    : that.pathParams == null;

        }

        @Override
        public int hashCode() {
            return pathParams != null ? pathParams.hashCode() : 0;
        }
    }
}
