package com.amazon.firelauncher.cardproducer.utils.http;

import android.content.Context;

import com.amazon.firecard.utility.account.MapAccess;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * Representation of an HTTP request, can be built with the
 * {@link DefaultHttpRequest.Builder}
 * @param <ResponseBody> the expected return value from the HTTP request
 */
public interface HttpRequest<ResponseBody> {

    /**
     * Executes the HTTP request synchronously
     * @param context applicatoin context
     * @return returned response
     * @throws IOException
     * @throws ResponseExtractionException
     */
    HttpResponse<ResponseBody> execute(final Context context) throws IOException, ResponseExtractionException;

    /**
     * Calls
     * {@link AuthenticatedURLConnection#openConnection(URL, AuthenticationMethod)}
     * for authenticated HTTP requests
     * @param context application context
     * @param apiSource target api source
     * @return returned response
     */
    HttpResponse<ResponseBody> executeWithAuthenticatedConnection(final Context context,
                                                                  final String apiSource) throws IOException, ResponseExtractionException;

    /**
     * In DefaultHttpRequest a non-empty token goes in an x-amz-access-token header. A null or
     * empty token falls back to the apiSource connection, or a plain one when apiSource is null.
     */
    HttpResponse<ResponseBody> executeWithToken(final Context context,
                                                final String apiSource,
                                                final MapAccess.FutureAttribute<String> accessToken) throws IOException, ResponseExtractionException;

    /**
     * The callback for extracting the response received from
     * the HTTP request
     * @return extractor for the response
     */
    ResponseExtractor<ResponseBody> getResponseExtractor();

    /**
     * The request method of the HTTP request
     * @return method for the HTTP request
     */
    RequestMethod getRequestMethod();

    /**
     * The Http Scheme for the HTTP request
     * @return scheme for the HTTP request
     */
    HttpScheme getHttpScheme();

    /**
     * @return target URL for the HTTP request
     */
    String getUrl();

    /**
     * @return the list of path elements to append to the URL
     */
    List<String> getPathSegments();

    /**
     * @return the immutable headers
     */
    Map<String, String> getHeaders();

    /**
     * @return the immutable query params
     */
    Map<String, String> getQueryParams();

    /**
     * @return immutable cookies
     */
    List<HttpCookie> getCookies();

    /**
     * @return request body
     */
    RequestBody getBody();

    /**
     * @return timeout value
     */
    int getTimeout();

    /**
     * The body of an HTTP request and its content type.
     */
    public static interface RequestBody {

        /**
         * Sent as UTF-8 bytes; a null body throws NullPointerException when sent.
         */
        String body();

        /**
         * Sent as the Content-Type header, replacing any header of that name.
         */
        String contentType();
    }

    /**
     * A simple implementation of <code>RequestBody</code> for generating the
     * request body.
     * This class is immutable.
     */
    public class SimpleRequestBody implements RequestBody {

        final private String body;
        final private String contentType;

        /**
         * Neither value is checked, so either may be null.
         */
        public SimpleRequestBody(final String body, final String contentType) {
            this.body = body;
            this.contentType = contentType;
        }

        @Override
        public String body() {
            return this.body;
        }

        @Override
        public String contentType() {
            return contentType;
        }

        @Override
        public String toString() {
            return "SimpleRequestBody{" + "body=" + body + ", contentType='" + contentType + '}';
        }
    }
}
