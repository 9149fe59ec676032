/*
 * Describes one SIS call and turns it into an HTTP POST that is built once, on demand. Callers
 * fill in the Builder, whose build() checks the required fields before the constructor runs.
 * getHttpRequest() then picks the endpoint for the region from the method's URL map and lets the
 * sis.host system property replace the host. It also adds the request fields as query parameters.
 * The built request is cached, and equality and hashing cover every constructor field, so two
 * requests with the same inputs compare equal.
 */
package com.amazon.firelauncher.sis;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.http.DefaultHttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpScheme;
import com.amazon.firelauncher.cardproducer.utils.http.RequestMethod;
import com.amazon.firelauncher.cardproducer.utils.http.ResponseExtractor;
import com.amazon.firelauncher.cardproducer.utils.http.StringResponseExtractor;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class SisRequest {
    private static final String TAG = FireLog.getTag(SisRequest.class);
    /** Setting (system property) that sends every SIS call to another host, e.g. "127.0.0.1". */
    public static final String HOST_PROPERTY = "sis.host";

    private final Context context;
    private final SisApiMethod method;
    private final String region;
    private final String appName;
    private final String authDomain;
    private final String idfa;
    private final String deviceType;
    private final String appId;
    private final SisDeviceInfo deviceInfo;
    /**
     * Sent as the oo query parameter in decimal; the Builder leaves it at 0 unless withOptOut is
     * called.
     */
    private final int optOut;
    /**
     * Built lazily by getHttpRequest and then reused; it is not part of equals or hashCode.
     */
    private HttpRequest<String> httpRequest;

    @VisibleForTesting
    public SisRequest(Context context, SisApiMethod method, String region, String appName, String appId,
                      String authDomain, String deviceType, SisDeviceInfo deviceInfo, String idfa, int optOut) {
        this.context = context;
        this.method = method;
        this.region = region;
        this.appName = appName;
        this.authDomain = authDomain;
        this.idfa = idfa;
        this.deviceType = deviceType;
        this.appId = appId;
        this.deviceInfo = deviceInfo;
        this.optOut = optOut;
    }

    /**
     * Synchronized so that concurrent first calls build only one request. Later calls return that
     * same instance even if the sis.host property has changed since it was built.
     */
    public synchronized HttpRequest<String> getHttpRequest() {
        if (httpRequest == null) {
            httpRequest = buildHttpRequest();
        }
        return httpRequest;
    }

    private HttpRequest<String> buildHttpRequest() {
        SisRequestUrl sisRequestUrl = getRequestUrl();
        DefaultHttpRequest.Builder<String> builder = new DefaultHttpRequest.Builder<String>()
                .withHttpScheme(sisRequestUrl.schema)
                .withRequestMethod(RequestMethod.POST)
                .withResponseExtractor(getResponseExtractor())
                .withUrl(System.getProperty(HOST_PROPERTY, sisRequestUrl.endpoint), false)
                .withPathSegments(sisRequestUrl.segments);

        // Each field becomes a query parameter on the same POST; the HashMap gives them no fixed
        // order.
        for(Map.Entry<String, String> queryEntry : getQueryParameters().entrySet()) {
            builder.withQueryParam(queryEntry.getKey(), queryEntry.getValue());
        }

        return builder.build();
    }

    /**
     * The region is looked up exactly as given. A region with no entry in the map falls back to
     * the NA entry, so region "XX" ends up using urlMap.get("NA").
     */
    private SisRequestUrl getRequestUrl() {
        Map<String, SisRequestUrl> urlMap = method.getUrlMap();
        SisRequestUrl url = urlMap.get(region);
        return url == null ? urlMap.get("NA") : url;
    }

    private Map<String, String> getQueryParameters() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("app", appName);
        queryParams.put("appId", appId);
        queryParams.put("dt", deviceType);
        queryParams.put("oo", Integer.toString(optOut));
        queryParams.put("aud", authDomain);
        // idfa is optional: the Builder does not require it, and a null value sends no idfa
        // parameter at all rather than an empty one.
        if (null != idfa) {
            queryParams.put("idfa", idfa);
        }
        // If the device info cannot be serialized, warnOrDie reports it; when that call returns,
        // the request goes out without a dinfo parameter.
        try {
            queryParams.put("dinfo", deviceInfo.getJsonString());
        } catch (JSONException e) {
            RuntimeUtils.warnOrDie(TAG, "Got an exception while populating device info", e);
        }

        return queryParams;
    }

    /**
     * Package-visible and overridable so tests can supply another extractor; each call returns a
     * new StringResponseExtractor.
     */
    @VisibleForTesting
    ResponseExtractor getResponseExtractor() {
        return new StringResponseExtractor();
    }

    public SisApiMethod getMethod() {
        return method;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SisRequest that = (SisRequest) o;
        // The context is compared too, so requests whose contexts are not equal are never equal.
        // optOut is boxed for Objects.equals.
        return  (Objects.equals(context, that.context)) &&
                (Objects.equals(method, that.method)) &&
                (Objects.equals(region, that.region)) &&
                (Objects.equals(appName, that.appName)) &&
                (Objects.equals(authDomain, that.authDomain)) &&
                (Objects.equals(idfa, that.idfa)) &&
                                (Objects.equals(deviceType, that.deviceType)) &&
                (Objects.equals(appId, that.appId)) &&
                (Objects.equals(deviceInfo, that.deviceInfo)) &&
                (Objects.equals(optOut, that.optOut));
    }

    @Override
    public int hashCode() {
        return Objects.hash(context, method, region, appName, authDomain, idfa, deviceType, appId, deviceInfo, optOut);
    }

    @NonNull
    @Override
    public String toString() {
        // Only debuggable builds print the region, auth domain, idfa, device info and opt-out.
        // Other builds show just the method and appName, which keeps those identifiers out of
        // logs.
        if (RuntimeUtils.isDebuggable()) {
            return "SisRequest{" +
                    "method='" + method + '\'' +
                    ", region='" + region + '\'' +
                    ", appName='" + appName + '\'' +
                    ", authDomain=" + authDomain +
                    ", idfa='" + idfa + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", appId='" + appId + '\'' +
                    ", deviceInfo=" + deviceInfo +
                    ", optOut='" + optOut + '\'' +
                    '}';
        } else {
            return "SisRequest{" +
                    "method='" + method + '\'' +
                    ", appName='" + appName + '\'' +
                    '}';
        }
    }

    /**
     * Where a SIS method is served for one region: the scheme, the host endpoint and the path
     * segments, in the order they are appended.
     */
    static class SisRequestUrl {
        final HttpScheme schema;
        final String endpoint;
        final String[] segments;

        /**
         * The varargs segments are stored as the array that was passed in.
         */
        SisRequestUrl(HttpScheme schema, String endpoint, String... segments) {
            this.schema = schema;
            this.endpoint = endpoint;
            this.segments = segments;
        }
    }

    /**
     * Context, method and region are fixed at construction. The other fields are set by chained
     * with-calls and are checked only in build().
     */
    public static class Builder {
        private Context context;
        private SisApiMethod method;
        private String region;
        private String appName;
        private String appId;
        private String authDomain;
        private String deviceType;
        private SisDeviceInfo deviceInfo;
        private String idfa;
        private int optOut;

        public Builder(Context context, SisApiMethod method, String region) {
            this.context = context;
            this.method = method;
            this.region = region;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withAuthDomain(String authDomain) {
            this.authDomain = authDomain;
            return this;
        }

        public Builder withDeviceInfo(SisDeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder withDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder withIdfa(String idfa) {
            this.idfa = idfa;
            return this;
        }

        public Builder withOptOut(int optOut) {
            this.optOut = optOut;
            return this;
        }

        /**
         * Throws NullPointerException from validate() if a required field is missing, and no
         * request is created in that case.
         */
        public SisRequest build() {
            validate();
            return new SisRequest(context, method, region, appName, appId, authDomain, deviceType, deviceInfo, idfa, optOut);
        }

        /**
         * Only appName, appId, authDomain, deviceType and deviceInfo must be non-null; context,
         * method, region and idfa are not checked here.
         */
        private void validate() {
            Objects.requireNonNull(appName);
            Objects.requireNonNull(appId);
            Objects.requireNonNull(authDomain);
            Objects.requireNonNull(deviceType);
            Objects.requireNonNull(deviceInfo);
        }
    }
}
