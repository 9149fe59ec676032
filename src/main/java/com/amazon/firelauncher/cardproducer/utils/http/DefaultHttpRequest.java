/*
 * Describes one HTTP request (method, host or full URL, path segments, query parameters, headers,
 * cookies, optional text body and timeout) and runs it synchronously over HttpURLConnection. The
 * Builder collects the parts, and the constructor validates and copies them. execute checks
 * connectivity, resolves an optional access token and chooses how to open the connection. It then
 * applies method, timeouts, headers, cookies and body in that order and passes the connection to
 * the response extractor chosen by the status code. The three public execute variants differ only
 * in the apiSource and token they pass on; a static override connection, when set, replaces
 * connection opening for every instance.
 */
package com.amazon.firelauncher.cardproducer.utils.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Default implementation of <code>HttpRequest</code>.
 * Implements an HTTP request using the <code>HttpURLConnection</code>.
 * Instances can be built with the {@link Builder} class.
 *
 * @param <ResponseBody> the class of the expected return type
 */
public class DefaultHttpRequest<ResponseBody> implements HttpRequest<ResponseBody> {

    // init tag
    private static final String TAG = FireLog.getTag(DefaultHttpRequest.class);

    // query params
    private final Map<String, String> queryParams = new HashMap<>();

    // request method
    private final RequestMethod requestMethod;

    // http scheme
    final private HttpScheme httpScheme;

    // the base url
    private final String url;

    // the path segments for the given request
    private final List<String> pathSegments;

    // headers
    private final Map<String,String> headers = new HashMap<>();

    // cookies
    private final List<HttpCookie> cookies = new ArrayList<>();

    /**
     * Turns the open connection into the typed body: onError is used for 4xx and 5xx codes,
     * onSuccess for every other code.
     */
    private final ResponseExtractor<ResponseBody> responseExtractor;

    // body
    private final HttpRequest.RequestBody requestBody;

    /**
     * Milliseconds, applied to both the connect timeout and the read timeout.
     */
    private final int timeout;

    // whether the url already contains the full path
    private final boolean useFullPath;

    // when set, returned instead of opening a new connection
    private static HttpURLConnection overrideConnection;

    /**
     * Throws NullPointerException when the extractor, method or url is missing, and when the
     * scheme is missing unless useFullPath is set, since only buildURL reads the scheme. Map and
     * list arguments are copied, so later changes to a Builder do not reach this request.
     */
    public DefaultHttpRequest(final ResponseExtractor<ResponseBody> responseExtractor,
                              final RequestMethod requestMethod,
                              final HttpScheme httpScheme,
                              final String url,
                              final boolean useFullPath,
                              final String[] pathSegments,
                              final Map<String, String> queryParams,
                              final List<HttpCookie> cookies,
                              final Map<String, String> headers,
                              final HttpRequest.RequestBody requestBody,
                              final Integer timeout) {

        // validate the extractor, request method, scheme and url
        this.responseExtractor = Objects.requireNonNull(responseExtractor);
        this.requestMethod = Objects.requireNonNull(requestMethod);
        this.httpScheme = useFullPath ? httpScheme : Objects.requireNonNull(httpScheme);
        this.url = Objects.requireNonNull(url);
        this.useFullPath = useFullPath;

        // don't validate the request body, this is optional.
        this.pathSegments = (pathSegments == null) ? Collections.<String>emptyList() : Arrays.asList(pathSegments);
        this.requestBody = requestBody;

        // set timeout to default (10 seconds) if not set
        this.timeout = timeout == null ? 10000 : timeout;

        // set the rest of the parameters
        if (queryParams != null) {
            this.queryParams.putAll(queryParams);
        }
        if (cookies != null) {
            this.cookies.addAll(cookies);
        }
        if (headers != null) {
            this.headers.putAll(headers);
        }

    }

    // sets a connection to be used instead of opening one
    public static void setOverrideConnection(final HttpURLConnection overrideConnection) {
        // The field is static, so it applies to every instance and thread until cleared, and each
        // execute calls disconnect on it in its finally block.
        DefaultHttpRequest.overrideConnection = overrideConnection;
    }

    public static void clearOverrideConnection() {
        overrideConnection = null;
    }

    @Override
    public HttpResponse<ResponseBody> execute(final Context context) throws IOException,
                                                                            ResponseExtractionException {
        return execute(context, null, null);
    }

    @Override
    public HttpResponse<ResponseBody> executeWithAuthenticatedConnection(final Context context,
                                                                         final String apiSource)
            throws IOException, ResponseExtractionException {
        return execute(context, apiSource, null);
    }

    @Override
    public HttpResponse<ResponseBody> executeWithToken(final Context context,
                                                       final String apiSource,
                                                       final MapAccess.FutureAttribute<String> accessToken)
            throws IOException, ResponseExtractionException {
        return execute(context, apiSource, accessToken);
    }

    /**
     * Steps run in a fixed order (connectivity, token, connection, then configuration) because
     * HttpURLConnection rejects method and header changes once connected, and writing the body
     * connects it.
     */
    private HttpResponse<ResponseBody> execute(final Context context,
                                               final String apiSource,
                                               final MapAccess.FutureAttribute<String> accessToken) throws IOException, ResponseExtractionException {
        // Fails fast with ConnectException when no active network is connected or connecting,
        // before any token wait or connection attempt.
        if (!HttpUtils.isNetworkConnected(context)) {
            throw new ConnectException("Network is not connected for an HTTP request.");
        }

        String token = null;
        if (accessToken != null) {
            try {
                // Blocks until the token is available. On failure the error is logged and token
                // stays null, so getHttpConnection takes a later branch: the OAuth connection for
                // apiSource, as when the token comes back null.
                token = accessToken.get();
            } catch (ExecutionException|InterruptedException e) {
                Log.wtf(TAG, "Exception in getting access token.", e);
                if (e instanceof InterruptedException) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again here for callers further up the stack to see.
                    Thread.currentThread().interrupt();
                }
            }
        }

        final HttpURLConnection connection = getHttpConnection(context, getOrBuildURL(), apiSource, token);
        try {
            connection.setRequestMethod(requestMethod.verb());
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Headers go on before cookies and body: the Cookie header set afterwards replaces any
            // "Cookie" entry from headers, and applyBody likewise replaces a "Content-Type" entry.
            applyHeaders(connection, headers);
            applyCookies(connection, cookies);
            applyBody(connection, requestBody);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Executing request for url %s", Objects.toString(connection.getURL())));
            }
            // Sends the request if not yet sent and blocks up to the read timeout for the status
            // line; HttpURLConnection returns -1 when the response has no valid status code.
            final int code = connection.getResponseCode();
            // Integer division sorts the code into classes: 404 gives 4 and 503 gives 5, both sent
            // to onError; 200 gives 2, 302 gives 3 and -1 gives 0, all sent to onSuccess.
            final int firstDigit = code / 100;
            final ResponseBody responseBody = (firstDigit == 4 || firstDigit == 5) ?
                    responseExtractor.onError(connection) : responseExtractor.onSuccess(connection);
            // Error codes still produce a response with code and extracted body; no exception is
            // thrown here for 4xx or 5xx.
            return new HttpResponse<>(code, responseBody);
        } finally {
            if (connection != null) {
                // Disconnect runs only after extraction, so an extractor must finish reading its
                // stream before returning.
                connection.disconnect();
            }
        }
    }

    /**
     * Uses the first source that applies: the static override connection; a plain connection with
     * a non-empty token in an access-token header; a plain connection when apiSource is null;
     * otherwise an OAuth connection for apiSource. An empty token falls through like a null one,
     * so executeWithToken with a failed token and an apiSource ends in the OAuth branch.
     */
    HttpURLConnection getHttpConnection(final Context context,
                                        final URL url,
                                        final String apiSource,
                                        final String accessToken) throws IOException {
        if (overrideConnection != null) {
            return overrideConnection;
        } else if (accessToken != null && !accessToken.isEmpty()) {
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("x-amz-access-token", accessToken);
            return conn;
        } else if (apiSource == null) {
            // Returns a HttpURLConnection object from the url instance.
            return (HttpURLConnection) url.openConnection();
        } else {
            // Returns an AuthenticatedURLConnection object from the url instance.
            return AuthenticatedURLConnection.openConnection(url,
                    new AuthenticationMethodFactory(context, apiSource).newAuthenticationMethod(AuthenticationType.OAuth));
        }
    }

    private URL getOrBuildURL() throws MalformedURLException {
        // With useFullPath the url string is parsed as it is, and scheme, path segments and query
        // parameters are ignored; otherwise they are assembled around it.
        return useFullPath ? new URL(this.url) : this.buildURL();
    }

    /**
     * @return the built URL based on the request
     */
    private URL buildURL() throws MalformedURLException {
        // build the base
        final Uri.Builder builder = new Uri.Builder().encodedAuthority(url);
        // insert http scheme
        builder.scheme(httpScheme.value());

        // insert the rest of the paths
        if (pathSegments != null) {
            // The url field serves as the already encoded authority (host and optional port), not
            // a whole URL: with segments v1 and items and query id=5 the result is the scheme,
            // "://", the url, then "/v1/items?id=5".
            for (String pathSegment : pathSegments) {
                // appendPath encodes each segment, so a slash inside one segment is escaped rather
                // than splitting it into two path levels.
                builder.appendPath(pathSegment);
            }
        }

        // append query params
        if (! queryParams.isEmpty()) {
            // Parameters come out in HashMap iteration order, not in insertion order, and
            // appendQueryParameter percent-encodes keys and values.
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        final String built = builder.build().toString();

        // java.net.URL throws MalformedURLException when the scheme value is not a protocol it
        // supports.
        return new URL(built);
    }

    @Override
    public String toString() {
        // Lists the request parts for logging; the scheme and useFullPath are not part of the
        // text.
        return "HttpRequest{" +
                "requestMethod=" + requestMethod +
                ", url=" + url +
                ", pathSegments=" + pathSegments +
                ", headers=" + headers +
                ", cookies=" + cookies +
                ", responseExtractor=" + responseExtractor +
                ", queryParams=" + queryParams +
                ", requestBody=" + requestBody +
                ", timeout=" + timeout +
                '}';
    }

    @Override
    public final ResponseExtractor<ResponseBody> getResponseExtractor() {
        return responseExtractor;
    }

    @Override
    public final RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public final HttpScheme getHttpScheme() {
        return httpScheme;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final List<String> getPathSegments() {
        // The getters return read-only views over this request's own collections, so callers
        // cannot change a built request through them.
        return Collections.unmodifiableList(pathSegments);
    }

    @Override
    public final Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    @Override
    public final Map<String, String> getQueryParams() {
        return Collections.unmodifiableMap(queryParams);
    }

    @Override
    public final List<HttpCookie> getCookies() {
        return Collections.unmodifiableList(cookies);
    }

    @Override
    public HttpRequest.RequestBody getBody() {
        return requestBody;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    private void applyHeaders(final HttpURLConnection connection, final Map<String, String> headers) {
        // A null or empty map is ignored; setRequestProperty replaces any earlier value for the
        // same key rather than adding a second one.
        if (connection != null && headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    private void applyCookies(final HttpURLConnection connection, final List<HttpCookie> cookies) {
        // Cookies are joined with ";" from each HttpCookie's toString; the header is set even for
        // an empty list, with an empty value.
        final Map<String, String> singletonMap = Collections.singletonMap("Cookie", TextUtils.join(";",
                cookies));
        applyHeaders(connection, singletonMap);
    }

    private void applyBody(final HttpURLConnection connection, final HttpRequest.RequestBody requestBody) throws IOException{
        if (requestBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", requestBody.contentType());
            // The body is encoded as UTF-8 and the stream is closed after writing; an IOException
            // from writing leaves execute after the connection is disconnected.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(requestBody.body().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Builder for a <code>DefaultHttpRequest</code>.
     *
     * @param <ResponseBody> the http request response body
     */
    public static class Builder<ResponseBody> {
        /**
         * The Builder fields are not checked until build; unset fields stay null or false, and a
         * null timeout becomes 10000 ms in the constructor.
         */
        private ResponseExtractor<ResponseBody> responseExtractor;
        private final Map<String,String> headers = new HashMap<>();
        private final List<HttpCookie> cookies = new ArrayList<>();
        private final Map<String, String> queryParams = new HashMap<>();
        private RequestMethod requestMethod;
        private HttpScheme httpScheme;
        private String url;
        private boolean useFullPath;
        private String[] pathSegments;
        private HttpRequest.RequestBody requestBody;
        private Integer timeout;

        public HttpRequest<ResponseBody> build() {
            // Each call makes an independent request from the current builder state, because the
            // constructor copies the maps and list, so one builder can produce several requests.
            return new DefaultHttpRequest<>(responseExtractor,
                    requestMethod,
                    httpScheme,
                    url,
                    useFullPath,
                    pathSegments,
                    queryParams,
                    cookies,
                    headers,
                    requestBody,
                    timeout);
        }

        /**
         * Sets the extractor object for handling the return value
         * from the HTTP request
         * @param responseExtractor
         */
        public Builder<ResponseBody> withResponseExtractor(final ResponseExtractor<ResponseBody> responseExtractor) {
            this.responseExtractor = responseExtractor;
            return this;
        }

        /**
         * A null key is ignored; a repeated key overwrites the earlier value.
         */
        public Builder<ResponseBody> withHeader(final String key, final String value) {
            if (key != null) {
                headers.put(key, value);
            }
            return this;
        }

        /**
         * Replaces the 'headers' object and retains values from the
         * given 'headers' map
         * @param headers
         */
        public Builder<ResponseBody> withHeaders(final Map<String,String> headers) {
            // Null leaves the current headers as they are; otherwise every header, including those
            // added by withHeader, is replaced.
            if (headers != null) {
                this.headers.clear();
                this.headers.putAll(headers);
            }
            return this;
        }

        public Builder<ResponseBody> withCookies(final List<HttpCookie> cookies) {
            // Null leaves the current cookies as they are; otherwise the whole list is replaced.
            if (cookies != null) {
                this.cookies.clear();
                this.cookies.addAll(cookies);
            }
            return this;
        }


        public Builder<ResponseBody> withRequestMethod(final RequestMethod requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        public Builder<ResponseBody> withHttpScheme(final HttpScheme httpScheme) {
            this.httpScheme = httpScheme;
            return this;
        }

        /**
         * Leaves useFullPath as set before, so a true value from an earlier two-argument call
         * still applies.
         */
        public Builder<ResponseBody> withUrl(final String url) {
            this.url = url;
            return this;
        }

        public Builder<ResponseBody> withUrl(final String url, boolean useFullPath) {
            this.url = url;
            this.useFullPath = useFullPath;
            return this;
        }

        public Builder<ResponseBody> withQueryParam(final String key, final String value) {
            if (key != null) {
                queryParams.put(key, value);
            }
            return this;
        }

        public Builder<ResponseBody> withBody(final HttpRequest.RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /**
         * Replaces the path segments with a copy of the given ones,
         * clears them if given null
         * @param pathSegments
         */
        public Builder<ResponseBody> withPathSegments(String... pathSegments) {
            // Copying the array means later changes to the caller's array do not alter the
            // request.
            this.pathSegments = pathSegments == null ? null : Arrays.copyOf(pathSegments, pathSegments.length);
            return this;
        }

        public Builder<ResponseBody> withTimeout(Integer timeout) {
            // Null restores the default of 10000 ms.
            this.timeout = timeout;
            return this;
        }
    }

}
