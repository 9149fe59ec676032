/*
 * Builds HTTP requests for the card consumer service. Each Operation names a request method,
 * scheme, API version and path template, and getRequest turns one into a DefaultHttpRequest with a
 * resolved endpoint, path, query parameters and headers. The endpoint starts from a system
 * property if set, otherwise from a region-specific default host. It is passed with the remote
 * settings and a setting key to ConfigurableVersionedEndpoint, then wrapped in
 * DebugVersionedEndpoint. OutputExtractor parses responses into a success body of the caller's
 * type or an error SimpleOutput. A lazily created shared instance keeps flags and header maps, set
 * through package-private setters, that apply to every later request, and a static test factory,
 * when set, takes over getRequest entirely.
 */
package com.amazon.firecard.deviceclient.clients;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusUtils;
import com.amazon.firecard.consumerapi.model.v1.Output;
import com.amazon.firecard.consumerapi.model.v1.SimpleOutput;
import com.amazon.firecard.deviceclient.state.AccountInfo;
import com.amazon.firecard.deviceclient.state.MapAccountInfo;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firelauncher.cardproducer.utils.RegionMap;
import com.amazon.firelauncher.cardproducer.utils.arcus.ProducerArcusConfigs;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.ConfigurableVersionedEndpoint;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.DebugVersionedEndpoint;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.SettingsUtils;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.VersionedEndpoint;
import com.amazon.firelauncher.cardproducer.utils.http.DefaultHttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpScheme;
import com.amazon.firelauncher.cardproducer.utils.http.JsonResponseExtractor;
import com.amazon.firelauncher.cardproducer.utils.http.RequestMethod;
import com.amazon.firelauncher.cardproducer.utils.http.ResponseExtractionException;
import com.amazon.firelauncher.cardproducer.utils.http.ResponseExtractor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A factory for creating requests to the fireCard consumer-api service */
public class ConsumerApiRequestFactory implements HttpRequestFactory {
  /** The operations supported by the consumer api */
  public enum Operation implements HttpRequestFactory.Operation {
    /**
     * Arguments are, in order, the identifier, scheme, request method, API version and default
     * path segments; a segment in braces such as "{producerId}" is a placeholder that
     * getPathSegments replaces with the matching PathParams value.
     */
    REGISTER_CONTEXT("register_context", HttpScheme.HTTPS, RequestMethod.POST, 1, "context"),
    UPDATE_CONTEXT("update_context", HttpScheme.HTTPS, RequestMethod.PATCH, 1, "context"),
    GET_CARDS("get_cards", HttpScheme.HTTPS, RequestMethod.GET, 1, "cards"),
    GET_PRODUCER_CARDS("get_producer_cards", HttpScheme.HTTPS, RequestMethod.GET, 1, "producer", "{producerId}", "cards"),
    GET_TARGET_CARDS("get_target_cards", HttpScheme.HTTPS, RequestMethod.GET, 1, "target", "{targetId}", "cards"),
    SEND_EVENTS("send_events", HttpScheme.HTTPS, RequestMethod.POST, 1, "events"),
    SYNC_CARDS("sync_cards", HttpScheme.HTTPS, RequestMethod.POST, 1, "cards"),
    /**
     * Shares the "cards" path with GET_CARDS and SYNC_CARDS but uses version 2, so its path
     * becomes v2/cards; GET_CARDS and SYNC_CARDS both resolve to v1/cards and differ only by
     * request method.
     */
    REFRESH_CARDS("refresh_cards", HttpScheme.HTTPS, RequestMethod.POST, 2, "cards"),
    REFRESH_PRODUCERS_FOR_TARGET("refresh_producers_for_target", HttpScheme.HTTPS, RequestMethod.POST, 2, "target", "producers"),
    SEARCH_CARDS("search_cards", HttpScheme.HTTPS, RequestMethod.POST, 2, "search", "cards");

    private final RequestMethod requestMethod;
    private final HttpScheme scheme;
    private final int version;
    /**
     * Joined with "/" into the endpoint root in getConfigurableEndpoint; pathSegments returns this
     * array itself.
     */
    private final String[] defaultPathSegments;
    private final String identifier;

    Operation(final String identifier, final HttpScheme scheme, final RequestMethod requestMethod,
        final int version, final String... pathSegments) {
      this.requestMethod = requestMethod;
      this.scheme = scheme;
      this.version = version;
      this.defaultPathSegments = pathSegments;
      this.identifier = identifier;
    }

    /** {@inheritDoc} */
    @Override
    public RequestMethod requestMethod() {
      return requestMethod;
    }

    /** {@inheritDoc} */
    @Override
    public HttpScheme scheme() {
      return scheme;
    }

    /** {@inheritDoc} */
    @Override
    public int version() {
      return version;
    }

    /** {@inheritDoc} */
    @Override
    public String[] pathSegments() {
      return defaultPathSegments;
    }

    /**
     * The identifier serves both as the first part of the remote setting key and as the key handed
     * to DebugVersionedEndpoint.
     */
    @Override
    public String identifier() {
      return identifier;
    }
  }

  /**
   * Turns a connection into a Response: on the success path the body is parsed into the caller's
   * Output type, on the error path into SimpleOutput; both paths log the server's request id
   * header first.
   */
  private static final class OutputExtractor<T extends Output> implements ResponseExtractor<Response<T>> {
    private final JsonResponseExtractor<T> successExtractor;
    private final JsonResponseExtractor<SimpleOutput> errorExtractor;

    /**
     * Both extractors share one mapper, so success and error bodies are read with the same JSON
     * configuration.
     */
    OutputExtractor(final Class<T> clazz, final ObjectMapper mapper) {
      this.successExtractor = new JsonResponseExtractor<>(clazz, mapper);
      this.errorExtractor = new JsonResponseExtractor<>(SimpleOutput.class, mapper);
    }

    /** {@inheritDoc} */
    @Override
    public Response<T> onSuccess(final HttpURLConnection connection) throws IOException, ResponseExtractionException {
      logRequestId(connection);
      // A parse failure here propagates to the caller as is; only the error path adds body
      // logging.
      return Response.success(successExtractor.onSuccess(connection));
    }

    /** {@inheritDoc} */
    @Override
    public Response<T> onError(final HttpURLConnection connection) throws IOException, ResponseExtractionException {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Error response code: " + connection.getResponseCode());
      }
      logRequestId(connection);

      // The body is read for logging only if extraction throws, so extraction sees the whole
      // stream.
      try {
        return Response.failure(errorExtractor.onError(connection));
      } catch (Exception e) {
        // A failure to read the body is attached to the original exception as suppressed rather
        // than replacing it, so the caller still sees the extraction error.
        try {
          logResponseBody(getResponseBody(connection));
        } catch (IOException readError) {
          e.addSuppressed(readError);
        }
        Log.wtf(TAG, "Hit exception when extracting error message.", e);

        // Rethrown after logging, so the request fails instead of yielding a Response.
        throw e;
      }
    }

    /** Copies the error stream lines to a list for logging; empty unless internal or debuggable */
    List<String> getResponseBody(final HttpURLConnection connection) throws IOException {
      // Bodies are collected only on internal or debuggable builds; on other builds nothing is
      // read and so nothing is logged.
      if (!RuntimeUtils.isInternalApk() && !RuntimeUtils.isDebuggable()) {
        return Collections.emptyList();
      }

      // A null error stream, as when the server sent no body, yields an empty list rather than an
      // exception.
      if (connection.getErrorStream() == null) {
        return Collections.emptyList();
      }

      // try-with-resources closes the reader and with it the error stream; bytes are decoded as
      // UTF-8 whatever charset the response declares.
      try (final BufferedReader errorStreamReader = new BufferedReader(new InputStreamReader(
          connection.getErrorStream(), StandardCharsets.UTF_8))) {
        List<String> lines = new ArrayList<>();
        String line;

        while ((line = errorStreamReader.readLine()) != null) {
          lines.add(line);
        }

        return lines;
      }
    }

    /** Logs the lines of the error response body from the server */
    void logResponseBody(final List<String> lines) {
      // A null or empty list logs nothing, not even the heading line.
      if (lines != null && !lines.isEmpty()) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
          FireLog.d(TAG, "logResponseBody:");
        }

        for (String line : lines) {
          if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, line);
          }
        }
      }
    }

    /**
     * Logs the requestId of the response.
     *
     * @param connection the connection
     */
    void logRequestId(final HttpURLConnection connection) {
      // The header is read only when INFO logging is on; if the response lacks it, "null" is
      // logged.
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, String.format("Response id: %s", connection.getHeaderField("X-Amzn-RequestId")));
      }
    }
  }

  private static final String TAG = FireLog.getTag(ConsumerApiRequestFactory.class);
  /** Setting (system property) that points the service at another host, e.g. "http://127.0.0.1:8080". */
  public static final String ENDPOINT_PROPERTY = "firecard.consumer_api.endpoint";
  /**
   * Set once by getInstance and never cleared here, so the first caller's application context and
   * settings serve for the life of the process.
   */
  private static ConsumerApiRequestFactory instance = null;

  private final Context context;
  private final AccountInfo accountInfo;
  private final RemoteSettingsAccess settings;
  private final RegionMap regionMap;
  private final ObjectMapper mapper;
  /**
   * Both flags start false and, once set, add their header to every request built afterwards.
   */
  private boolean isTest = false;
  private boolean withMockConent = false;
  /**
   * Sent as one "extraInfo" header of comma-separated key=value pairs; putting an existing key
   * replaces its value, and nothing in this class removes entries.
   */
  private final Map<String, String> extraInfo = new HashMap<>();
  private final Map<String, String> weblabOverrides = new HashMap<>();

  /** Singleton for consumer API request factory */
  public static synchronized ConsumerApiRequestFactory getInstance(Context context) {
    // Synchronized lazy creation, so concurrent first calls build only one instance; if the cache
    // is missing the exception leaves instance null and a later call tries again.
    if (instance == null) {
      ArcusCache arcusCache = ArcusUtils.getArcusCache(context.getApplicationContext());
      if (arcusCache == null) {
        final String errorMessage = "Could not access arcus cache";
        throw new IllegalStateException(errorMessage);
      }

      // The settings object is later passed to every ConfigurableVersionedEndpoint, unless the
      // endpoint system property is set.
      RemoteSettingsAccess remoteSettingsAccess = SettingsUtils.getRemoteSettings(arcusCache,
          ProducerArcusConfigs.getInstance(context.getApplicationContext()).CLOUD_CARDS_DEVICE_CLIENT, TAG);

      // Only application contexts are held, so the long-lived singleton keeps no activity or
      // service context alive.
      instance = new ConsumerApiRequestFactory(context.getApplicationContext(), MapAccountInfo.getInstance(context
          .getApplicationContext()), remoteSettingsAccess);
    }
    return instance;
  }
  /**
   * Constructs a new request factory with the given application context, register info
   *
   * @param context the context
   * @param accountInfo the regsiteration info
   * @param settings the cached settings values
   */
  ConsumerApiRequestFactory(final Context context, final AccountInfo accountInfo, final RemoteSettingsAccess settings) {
    // Uses the consumer-api region map and the shared mapper; the five-argument form lets these be
    // supplied directly.
    this(context, accountInfo, settings, new ConsumerApiRegionMap(), SharedObjectMapper.instance());
  }

  ConsumerApiRequestFactory(final Context context, final AccountInfo accountInfo, final RemoteSettingsAccess settings,
      final RegionMap regionMap,  final ObjectMapper mapper) {
    this.context = context;
    this.accountInfo = accountInfo;
    this.settings = settings;
    this.regionMap = regionMap;
    this.mapper = mapper;
  }

  /** {@inheritDoc} */
  @Override
  public <T extends Output> HttpRequest<Response<T>> getRequest(
      final HttpRequestFactory.Operation operation, final Class<T> clazz, final QueryParams queryParams,
      final PathParams pathParams) throws Exception {
    return getRequest(operation, clazz, queryParams, pathParams, null);
  }

  /** {@inheritDoc} */
  @Override
  public <T extends Output> HttpRequest<Response<T>> getRequest(
      final HttpRequestFactory.Operation operation, final Class<T> clazz, final QueryParams queryParams,
      final HttpRequest.RequestBody requestBody) throws Exception {
    // Uses PathParams.NO_PARAMS, so placeholder segments such as "{targetId}" stay in the path
    // unreplaced; suited to operations without placeholders.
    return getRequest(operation, clazz, queryParams, PathParams.NO_PARAMS, requestBody);
  }

  /** {@inheritDoc} */
  @Override
  public <T extends Output> HttpRequest<Response<T>> getRequest(
      final HttpRequestFactory.Operation operation, final Class<T> clazz, final QueryParams queryParams,
      final PathParams pathParams, final HttpRequest.RequestBody requestBody) throws Exception {
    // When a test factory is set it handles the call alone: no endpoint lookup, headers or logging
    // happen here.
    if (testOverrideRequestFactory != null) {
      return testOverrideRequestFactory.getRequest(operation, clazz, queryParams, pathParams, requestBody);
    }

    // Resolved on every call, so changes to the system property or settings reach the next
    // request.
    final VersionedEndpoint endpoint = getConfigurableEndpoint(operation);
    DefaultHttpRequest.Builder<Response<T>> builder = new DefaultHttpRequest.Builder<Response<T>>()
        .withRequestMethod(operation.requestMethod())
        .withResponseExtractor(new OutputExtractor<>(clazz, mapper))
        .withHttpScheme(HttpScheme.fromString(endpoint.getScheme()))
        .withUrl(endpoint.getAuthority())
        .withPathSegments(getPathSegments(endpoint, pathParams))
        .withBody(requestBody);

    // queryParams must not be null, since its map is iterated directly; each entry becomes one
    // query parameter.
    for (Map.Entry<String, String> query : queryParams.params().entrySet()) {
      builder = builder.withQueryParam(query.getKey(), query.getValue());
    }

    if (isTest) {
      builder = builder.withHeader("x-is-test-call", "true");
    }

    if (withMockConent) {
      builder = builder.withHeader("x-amzn-mock-content", "true");
    }

    // Header maps are formatted per call, so setter changes apply to the next request; an empty
    // map gives "" and the header is left out.
    final String extraInfoHeader = formatHeaderMap(extraInfo);

    if (!extraInfoHeader.isEmpty()) {
      builder = builder.withHeader("extraInfo", extraInfoHeader);
    }

    final String weblabHeader = formatWeblabOverrides();

    if (!weblabHeader.isEmpty()) {
      builder = builder.withHeader("weblabOverrides", weblabHeader);
    }

    // Fixed value sent on every request, whatever the operation.
    builder = builder.withHeader("X-Amzn-Client-TTL-Seconds", "10");

    final HttpRequest<Response<T>> result = builder.build();

    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, String.format("Created request %s", result));
    }

    return builder.build();
  }

  /**
   * Returns a DebugVersionedEndpoint wrapping the configurable endpoint for the operation.
   *
   * @param operation the operation
   * @return the configurable endpoint
   */
  private VersionedEndpoint getConfigurableEndpoint(final HttpRequestFactory.Operation operation) throws Exception {
    // Without the property, e.g. for GET_CARDS, the default is the operation scheme's value, "://"
    // and the host from getDefaultUrl; with it set, its whole value is parsed instead, so it must
    // carry a scheme as in the ENDPOINT_PROPERTY example.
    final Uri defaultEndpoint = Uri.parse(System.getProperty(ENDPOINT_PROPERTY, operation.scheme().value() + "://" + getDefaultUrl()));
    // The setting, where set, wins over the endpoints of the remote settings.
    VersionedEndpoint versionedEndpoint = new ConfigurableVersionedEndpoint(
        System.getProperty(ENDPOINT_PROPERTY) != null ? null : settings, getSettingKey(operation),
        defaultEndpoint.getScheme(), defaultEndpoint.getEncodedAuthority(), TextUtils.join("/", operation.pathSegments()), operation.version());
    // getRequest reads scheme, authority, root and version from this wrapper, which gets the
    // context, the fixed name "cloud_cards_debug" and the operation identifier.
    return new DebugVersionedEndpoint(context, "cloud_cards_debug", operation.identifier(), versionedEndpoint);
  }

  /**
   * Returns the domain for the default endpoint of this account's region.
   */
  private String getDefaultUrl() throws Exception {
    // The region comes from the account's PFM through the region map and fills the only varying
    // part of the host; whatever those calls throw propagates.
    return String.format("consumer-api.%s.prod.fire-card.devices.a2z.com", regionMap.getRegion(accountInfo.getPfm()));
  }

  /**
   * Constructs the path segments for the given configurable endpoint
   * @return the path segemnts
   */
  private String[] getPathSegments(final VersionedEndpoint endpoint, final PathParams pathParams) {
    // The root comes from the endpoint, not straight from the operation, so a root supplied
    // through settings or the debug wrapper is what gets split here.
    String root = endpoint.getRoot();

    for (final Map.Entry<String, String> entry : pathParams.params().entrySet()) {
      // Plain text replacement of every occurrence of each key, so keys must include the braces;
      // e.g. root "producer/{producerId}/cards" with {"{producerId}": "p1"} becomes
      // "producer/p1/cards".
      root = root.replace(entry.getKey(), entry.getValue());
    }

    final String apiVersion = String.format(Locale.US, "v%d", endpoint.getVersion());
    // Split after substitution, so a value containing "/" adds extra segments.
    final String[] subfolders = root.split("/");

    // One slot more than the root parts, for the version prefix; with version 1 the example above
    // yields ["v1", "producer", "p1", "cards"].
    final String[] pathSegments = new String[subfolders.length + 1];
    pathSegments[0] = apiVersion;
    System.arraycopy(subfolders, 0, pathSegments, 1, subfolders.length);

    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "pathSegments : " + Arrays.toString(pathSegments));
    }

    return pathSegments;
  }

  /**
   * Returns the endpoint settings key for the given operation
   * @param operation the operation
   * @return the key
   */
  private String getSettingKey(final HttpRequestFactory.Operation operation) throws Exception {
    // E.g. GET_CARDS gives "get_cards_" followed by the region string from the region map.
    return String.format("%s_%s", operation.identifier(), regionMap.getRegion(accountInfo.getPfm()));
  }

  /** Sets the test flag, which will cause all calls from this component to become test calls */
  void setIsTest(boolean isTest) {
    this.isTest = isTest;
  }

  /**
   * While set, later requests carry "x-amzn-mock-content: true".
   */
  void setWithMockConent(boolean withMockConent) {
    this.withMockConent = withMockConent;
  }

  void setExtraInfo(final String key, final String value) {
    extraInfo.put(key, value);
  }

  /**
   * Sent as the "weblabOverrides" header of comma-separated name=value pairs; setting a name again
   * replaces its value.
   */
  void setWeblabOverride(final String weblab, final String value) {
    weblabOverrides.put(weblab, value);
  }

  /**
   * Removing an absent name has no effect; once the map is empty the header is left out.
   */
  void clearWeblabOverride(final String weblab) {
    weblabOverrides.remove(weblab);
  }

  /**
   * Overrides the default request factory with the given request factory
   *
   * @param requestFactory the request factory
   */
  public static void setTestOverrideRequestFactory(final HttpRequestFactory requestFactory) {
    // Static, so it affects every instance; setting null restores normal request building.
    testOverrideRequestFactory = requestFactory;
  }
  private static HttpRequestFactory testOverrideRequestFactory;

  /**
   * Pairs follow HashMap iteration order, not the order of the setter calls.
   */
  private String formatWeblabOverrides() {
    if (weblabOverrides.isEmpty()) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "No weblab overrides");
      }
      return "";
    }

    List<String> lst = new ArrayList<>(weblabOverrides.size());
    for (final Map.Entry<String, String> override : weblabOverrides.entrySet()) {
      lst.add(override.getKey() + "=" + override.getValue());
    }
    return TextUtils.join(",", lst);
  }

  /**
   * Same format as formatWeblabOverrides: {"a": "1", "b": "2"} gives "a=1,b=2" or "b=2,a=1",
   * depending on HashMap order.
   */
  private String formatHeaderMap(final Map<String, String> map) {
    if (map.isEmpty()) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "Empty header map");
      }
      return "";
    }

    List<String> lst = new ArrayList<>(map.size());
    for (final Map.Entry<String, String> e : map.entrySet()) {
      lst.add(e.getKey() + "=" + e.getValue());
    }
    return TextUtils.join(",", lst);
  }
}
