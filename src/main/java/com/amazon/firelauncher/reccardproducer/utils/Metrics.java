/*
 * Holds the fixed strings used as metric components, names and failure reasons, and static helpers
 * that join them with colons into metric names. `recordMetric` hands a finished `FireMetric` to a
 * `MetricReporter`. `reasonsForServiceException` walks an exception's cause chain and maps each
 * message to a reason string. For each message it tries four tables in turn: an exact-message
 * table, a 34-character prefix table, an 18-character suffix table, and regex patterns. The tables
 * are built once in a static block and only read afterwards.
 */
package com.amazon.firelauncher.reccardproducer.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.cda.contract.remote.config.OverrideEntry;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.reccardproducer.QueryResult;
import com.amazon.firelauncher.reccardproducer.job.JobId;
import com.amazon.firemetrics.FireMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class Metrics {

    private Metrics(){}

    // Component used in all metrics
    public static final String COMPONENT = "RecsProducer";
    // Types of card pushes
    public static final String IMMEDIATE_CARD_PUSH = "IMMEDIATE_CARD_PUSH";
    public static final String SCHEDULED_CARD_PUSH = "SCHEDULED_CARD_PUSH";
    // Card push results
    public static final String CARD_PUSH = "CARD_PUSH";
    /**
     * Result names, joined after a push type by `getCardPushMetricName`, e.g.
     * IMMEDIATE_CARD_PUSH:CARD_PUSH_SUCCESS.
     */
    public static final String CARD_PUSH_SUCCESS = "CARD_PUSH_SUCCESS";
    public static final String CARD_PUSH_FAILURE = "CARD_PUSH_FAILURE";

    // Job scheduling log string found in some metrics
    public static final String NEW_JOB = "NEW_JOB";
    /**
     * Keys naming job properties such as periodicity and timing limits; the millisecond names mark
     * their values as milliseconds.
     */
    public static final String IS_PERIODIC = "IS_PERIODIC";
    public static final String IS_PERSISTED = "IS_PERSISTED";
    public static final String MIN_LATENCY_MILLIS = "MIN_LATENCY_MILLIS";
    public static final String MAX_EXECUTION_DELAY_MILLIS = "MAX_EXECUTION_DELAY_MILLIS";
    public static final String INTERVAL_MILLIS = "INTERVAL_MILLIS";
    public static final String INITIAL_BACKOFF_MILLIS = "INITIAL_BACKOFF_MILLIS";
    public static final String REQUIRES_DEVICE_IDLE = "REQUIRES_DEVICE_IDLE";
    public static final String REQUIRES_CHARGING = "REQUIRES_CHARGING";

    // Arcus sync metricDefinitions
    public static final String JOB_FAILED = "JOB_FAILED";
    public static final String BACKOFF_POLICY = "BACKOFF_POLICY";
    public static final String ARCUS_SYNC_NETWORK = "ARCUS_SYNC_NETWORK";

    // Query Types
    public static final String CLEAR_AND_SYNC_THROTTLE = "CLEAR_AND_SYNC_THROTTLE";
    /**
     * Query trigger names; they fill the `queryType` slot of the rec sync, feedback upload and
     * arcus sync name builders.
     */
    public static final String UNSUPPORTED_UP_NEXT_STATE = "UNSUPPORTED_UP_NEXT_STATE";
    public static final String UNSUPPORTED_PABLO_STATE = "UNSUPPORTED_PABLO_STATE";
    public static final String UNSUPPORTED_ON_DALI = "UNSUPPORTED_ON_DALI";
    public static final String TAB_SUPPRESSIONS_UPDATE = "TAB_SUPPRESSIONS_UPDATE";
    public static final String USER_FEEDBACK_SUBMITTED = "USER_FEEDBACK_SUBMITTED";
    public static final String MUSIC_UNLIMITED_BENEFIT_CHANGE = "MUSIC_UNLIMITED_BENEFIT_CHANGE";
    public static final String LOCALE_CHANGE = "LOCALE_CHANGE";
    public static final String USER_REGISTRATION_CHANGE = "USER_REGISTRATION_CHANGE";
    public static final String HOST_APP_COLD_START = "HOST_APP_COLD_START";
    public static final String FIRST_CONSOLIDATED_REC_SYNC = "FIRST_CONSOLIDATED_REC_SYNC";
    public static final String PERIODIC_SYNC = "PERIODIC_SYNC";
    public static final String RECENCY_UPDATE = "RECENCY_UPDATE";
    public static final String DEMO_RESET = "DEMO_RESET";
    public static final String COR_PFM_CHANGE = "COR_PFM_CHANGE";
    public static final String CONFIG_MODIFIED = "CONFIG_MODIFIED";
    public static final String CONFIG_UNMODIFIED = "CONFIG_UNMODIFIED";
    public static final String ARCUS_SYNC = "ARCUS_SYNC";
    public static final String THROTTLED = "THROTTLED";

    // Rec Sync
    public static final String FETCH_RECS = "FETCH_RECS";
    public static final String FETCH_RECS_NETWORK = "FETCH_RECS_NETWORK";
    public static final String SUCCESSFUL = "SUCCESSFUL";
    public static final String FAILED = "FAILED";

    // Feedback Upload
    public static final String UPLOAD_REC_FEEDBACK = "UPLOAD_REC_FEEDBACK";
    public static final String UPLOAD_REC_FEEDBACK_NETWORK = "UPLOAD_REC_FEEDBACK_NETWORK";
    public static final String UPLOAD_REC_FEEDBACK_FAILED = "UPLOAD_REC_FEEDBACK_FAILED";
    public static final String UPLOAD_REC_FEEDBACK_FAILURE = "UPLOAD_REC_FEEDBACK_FAILURE";

    // Weblab
    public static final String UPNEXT_WEBLAB = "UPNEXT_WEBLAB";

    // One time Recs Prune
    public static final String ONE_TIME_RECS_PRUNE = "ONE_TIME_RECS_PRUNE";
    // Rec Content not expired
    public static final String CONTENT_NOT_EXPIRED = "CONTENT_NOT_EXPIRED";
    // No rec in local DB
    public static final String NO_LOCAL_RECS = "NO_LOCAL_RECS";
    // Rec expired by staleness
    public static final String CONTENT_TOO_STALE = "CONTENT_TOO_STALE";

    // Upsells
    public static final String UPSELL_TAPPED = "UPSELL_TAPPED";

    // Scheduler
    public static final String SCREEN_ON = "SCREEN_ON";
    public static final String NETWORK_TYPE = "NETWORK_TYPE";
    /**
     * The string reported is "METERED", not the field name.
     */
    public static final String METERED_NETWORK = "METERED";
    /**
     * Has the same value as `SERVICE_FAILURE_NO_NETWORK`, so the two produce identical strings in
     * a metric.
     */
    public static final String NO_NETWORK = "NO_NETWORK";
    public static final String NO_WIFI = "NO_WIFI";

    // Arcus scheduler job results
    public static final String REC_SYNC_FAILURE = "REC_SYNC_FAILURE";
    public static final String ARCUS_SYNC_FAILURE = "ARCUS_SYNC_FAILURE";
    public static final String REC_SYNC_RETRY = "REC_SYNC_RETRY";
    public static final String FAILED_WITH_MAX_RETRY = "FAILED_WITH_MAX_RETRY";
    /**
     * Outcome labels for the arcus scheduler job, usable as the `result` part of
     * `getJobSchedulerMetricName`.
     */
    public static final String UNREGISTERED = "UNREGISTERED";
    public static final String ATTEMPT_REC_SYNC = "ATTEMPT_REC_SYNC";

    // Component name
    public static final String COMPONENT_NAME = "COMPONENT_NAME";
    /**
     * `SCHEDULED` and `IMMEDIATE` share this block with job-change keys.
     */
    public static final String JOB_CHANGED = "JOB_CHANGED";
    public static final String JOB_REASON = "JOB_REASON";
    public static final String SCHEDULED = "SCHEDULED";
    public static final String IMMEDIATE = "IMMEDIATE";

    // Fire card push metrics
    public static final String TEMPLATE_ID_EMPTY = "TEMPLATE_ID_EMPTY";
    /**
     * Template parsing outcomes reported during card pushes.
     */
    public static final String TEMPLATE_ID_PARSING_ERROR = "TEMPLATE_ID_PARSING_ERROR";
    public static final String UNSUPPORTED_TEMPLATE_ID = "UNSUPPORTED_TEMPLATE_ID";
    public static final String PARSE_TEMPLATE = "PARSE_TEMPLATE";
    public static final String PARSE_TEMPLATE_COUNT = "PARSE_TEMPLATE_COUNT";

    // Empty/Null deck widget
    public static final String UNEXPECTED_WIDGET_COUNT = "UNEXPECTED_WIDGET_COUNT";
    public static final String CORRUPT_CONFIG = "CORRUPT_CONFIG";
    public static final String CORRUPT_SETTINGS = "CORRUPT_SETTINGS";
    /**
     * The value already ends in a colon, so appending a value gives "ZERO_REC_IN_WIDGET:value"
     * without adding a separator.
     */
    public static final String ZERO_REC_IN_WIDGET = "ZERO_REC_IN_WIDGET:";
    public static final String ZERO_WIDGET_IN_WIDGET_GROUP = "ZERO_WIDGET_IN_WIDGET_GROUP";
    /**
     * A format template: String.format with "x" yields "CARD_PUSH_CONTENT_TOO_STALE:x".
     */
    public static final String CARD_PUSH_CONTENT_TOO_STALE = "CARD_PUSH_CONTENT_TOO_STALE:%s";

    // Arcus sync callbacks
    public static final String GLOBAL_SYNC = "GLOBAL_SYNC";
    public static final String DECK_TYPE = "DECK_TYPE";

    // Rec fetch metrics
    public static final String WIDGET_REC_COUNT = "REC_COUNT:";

    // Exception reasons
    public static final String SERVICE_FAILURE_DB_READ_FAIL = "SERVICE_FAILURE_DB_READ_FAIL";
    public static final String SERVICE_FAILURE_DB_PRUNE_FAIL = "SERVICE_FAILURE_DB_PRUNE_FAIL";
    /**
     * Several reason values below lack the SERVICE_FAILURE_ prefix of their field names. Metrics
     * carry the value, e.g. "MAP_EXTRACTION" here.
     */
    public static final String SERVICE_FAILURE_MAP_EXTRACTION = "MAP_EXTRACTION";
    public static final String SERVICE_FAILURE_STATION_TYPE = "SERVICE_FAILURE_STATION_TYPE";
    public static final String SERVICE_FAILURE_NO_VALID_CONTEXT = "SERVICE_FAILURE_NO_VALID_CONTEXT";
    public static final String SERVICE_FAILURE_NO_VALID_REFTAG = "SERVICE_FAILURE_NO_VALID_REFTAG";
    public static final String SERVICE_FAILURE_NO_VALID_ASIN = "SERVICE_FAILURE_NO_VALID_ASIN";
    public static final String SERVICE_FAILURE_NO_WIDGET_HOST = "SERVICE_FAILURE_NO_WIDGET_HOST";
    public static final String SERVICE_FAILURE_BAD_PRODUCT_GROUP = "SERVICE_FAILURE_BAD_PRODUCT_GROUP";
    public static final String SERVICE_FAILURE_BAD_DOMAIN_FOR_MARKETPLACE = "BAD_DOMAIN_FOR_MARKETPLACE";
    public static final String SERVICE_FAILURE_BAD_DOMAIN = "BAD_DOMAIN";
    public static final String SERVICE_FAILURE_NULL_REC = "SERVICE_FAILURE_NULL_REC";
    public static final String SERVICE_FAILURE_MISSING_CUSTOMER = "SERVICE_FAILURE_MISSING_CUSTOMER";
    public static final String SERVICE_FAILURE_MISSING_MARKETPLACE = "SERVICE_FAILURE_MISSING_MARKETPLACE";
    public static final String SERVICE_FAILURE_MISSING_COR = "SERVICE_FAILURE_MISSING_COR";
    public static final String SERVICE_FAILURE_MISSING_LANGUAGE = "SERVICE_FAILURE_MISSING_LANGUAGE";
    public static final String SERVICE_FAILURE_MISSING_WIDGET_GROUP = "SERVICE_FAILURE_MISSING_WIDGET_GROUP";
    public static final String SERVICE_FAILURE_BAD_REC_LIMITS = "SERVICE_FAILURE_BAD_REC_LIMITS";
    public static final String SERVICE_FAILURE_BAD_WIDGET_COUNT = "SERVICE_FAILURE_BAD_WIDGET_COUNT";
    public static final String SERVICE_FAILURE_MISSING_ASIN = "SERVICE_FAILURE_MISSING_ASIN";
    public static final String SERVICE_FAILURE_MISSING_TYPE = "SERVICE_FAILURE_MISSING_TYPE";
    /**
     * These values are what `PersonalizationExceptionLookup` returns, so changing one changes
     * every metric built from that reason.
     */
    public static final String SERVICE_FAILURE_DB_ADD_WIDGET = "COULD_NOT_ADD_WIDGET_TO_DB";
    public static final String SERVICE_FAILURE_DB_ADD_RECS = "COULD_NOT_ADD_RECS_TO_DB";
    public static final String SERVICE_FAILURE_NOT_REGISTERED = "NOT_REGISTERED";
    public static final String SERVICE_FAILURE_BAD_COOKIES = "BAD_COOKIES";
    public static final String SERVICE_FAILURE_REC_CONTEXT_SER = "REC_CONTEXT_SERIALIZATION";
    public static final String SERVICE_FAILURE_BAD_URL = "BAD_URL";
    public static final String SERVICE_FAILURE_NO_NETWORK = "NO_NETWORK";
    public static final String SERVICE_FAILURE_FETCH = "FETCH_FAILED";
    public static final String SERVICE_FAILURE_FEEDBACK_WRITE_FAIL = "SERVICE_FAILURE_FEEDBACK_WRITE_FAIL";
    public static final String SERVICE_FAILURE_SYNC_FAIL = "SERVICE_FAILURE_SYNC_FAIL";
    public static final String SERVICE_FAILURE_NULL_RESPONSE = "NULL_RESPONSE";
    public static final String SERVICE_FAILURE_EMPTY_OR_NULL_RESPONSE = "EMPTY_OR_NULL_RESPONSE";
    /**
     * Returned by the response-code pattern handler for codes 100 to 199; the next three cover
     * 300s, 400s and 500s.
     */
    public static final String SERVICE_FAILURE_HTTP_100 = "HTTP_100";
    public static final String SERVICE_FAILURE_HTTP_300 = "HTTP_300";
    public static final String SERVICE_FAILURE_HTTP_400 = "HTTP_400";
    public static final String SERVICE_FAILURE_HTTP_500 = "HTTP_500";
    public static final String SERVICE_FAILURE_UNKNOWN = "SERVICE_FAILURE_UNKNOWN";

    // Formatting helpers
    public static String getDeckComponent(String deck) {
        // Lower-cases the deck and prefixes the component, e.g. "HOME" gives "RecsProducer_home";
        // a null deck throws NullPointerException.
        return String.format("%s_%s", COMPONENT, deck.toLowerCase());
    }

    public static String getWeblabComponent() {
        // Always returns "RecsProducer_weblab".
        return String.format("%s_%s", COMPONENT, "weblab");
    }

    public static String getRecSyncMetricName(QueryResult result, @QueryTrigger String queryType) {

        // Null reasons drop the fourth segment. With status S, trigger PERIODIC_SYNC and reasons
        // [HTTP_500, FETCH_FAILED] the result is FETCH_RECS:S:PERIODIC_SYNC:HTTP_500:FETCH_FAILED.
        // An empty non-null reasons collection leaves a trailing colon.
        if (result.getReasons() == null) {
            return String.format("%s:%s:%s", FETCH_RECS, result.getStatus(), queryType);
        }

        return String.format("%s:%s:%s:%s", FETCH_RECS, result.getStatus(), queryType, TextUtils.join(":", result.getReasons()));
    }

    /**
     * Same layout as `getRecSyncMetricName` but under UPLOAD_REC_FEEDBACK.
     */
    public static String getUploadRecFeedbackMetricName(QueryResult result, @QueryTrigger String queryType) {

        if (result.getReasons() == null) {
            return String.format("%s:%s:%s", UPLOAD_REC_FEEDBACK, result.getStatus(), queryType);
        } else {
            return String.format("%s:%s:%s:%s", UPLOAD_REC_FEEDBACK, result.getStatus(), queryType, TextUtils.join(":", result.getReasons()));
        }
    }

    /**
     * Omits the status and reasons, giving e.g. FETCH_RECS:LOCALE_CHANGE.
     */
    public static String getRecSyncNetworkTypeMetricName(@QueryTrigger String queryType) {
        return String.format("%s:%s", FETCH_RECS, queryType);
    }

    public static String getUploadSyncNetworkTypeMetricName(@QueryTrigger String queryType) {
        return String.format("%s:%s", UPLOAD_REC_FEEDBACK, queryType);
    }

    public static String getArcusSyncMetricName(QueryResult.Status result, @QueryTrigger String queryType, String networkType) {
        // The query type comes before the status, although the parameters are in the opposite
        // order. Status S, PERIODIC_SYNC and NO_WIFI give ARCUS_SYNC:PERIODIC_SYNC:S:NO_WIFI.
        return String.format("%s:%s:%s:%s", ARCUS_SYNC, queryType, result, networkType);
    }

    public static String getArcusSyncCallbackMetricName(String callback, @QueryTrigger String queryType) {
        // The callback name takes the last slot, e.g. ARCUS_SYNC:PERIODIC_SYNC:GLOBAL_SYNC.
        return String.format("%s:%s:%s", ARCUS_SYNC, queryType, callback);
    }

    public static String getArcusSyncNetworkTypeMetricName(@QueryTrigger String queryType, String networkType) {
        return String.format("%s:%s:%s", ARCUS_SYNC, queryType, networkType);
    }

    public static String getCardPushMetricName(@CardPushType String type, @CardPushResult String result, Throwable exception) {
        // Without an exception the name has two parts. With one, its simple class name is
        // appended, e.g. IMMEDIATE_CARD_PUSH:CARD_PUSH_FAILURE:IllegalStateException. An anonymous
        // exception class has an empty simple name, which leaves a trailing colon.
        if (exception == null) {
            return String.format("%s:%s", type, result);
        }
        return String.format("%s:%s:%s", type, result, exception.getClass().getSimpleName());
    }

    public static String getJobSchedulerMetricName(JobId jobId, String result) {
        // Builds action:reason, then :targets when the job has any, then :result. Targets {a, b}
        // and result SCHEDULED give action:reason:a:b:SCHEDULED.
        StringBuilder sb = new StringBuilder(String.format("%s:%s", jobId.getAction(), jobId.getReason()));
        if (!isTargetSetEmpty(jobId)) {
            sb.append(":");
            sb.append(getJobSchedulerMetricTargets(jobId));
        }
        return sb.append(":").append(result).toString();
    }

    public static String getJobSchedulerMetricTargets(JobId jobId) {
        // The empty check must come first, because substring(1) on an empty builder would throw
        // StringIndexOutOfBoundsException.
        if (isTargetSetEmpty(jobId)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Set<String> targetDecks = jobId.getTargets();
        // Each target is prefixed with a colon, building ":a:b"; the order follows the Set's
        // iteration order.
        for (String targetDeck : targetDecks) {
            sb.append(String.format(":%s", targetDeck));
        }
        // Drops the leading colon so the result is "a:b".
        return sb.toString().substring(1);
    }

    public static boolean isTargetSetEmpty(JobId jobId) {
        // Treats a null target set the same as an empty one, so callers need no null check.
        return jobId.getTargets() == null || jobId.getTargets().isEmpty();
    }

    /**
     * Only MetricsValidationException is caught and passed to `warnOrDie` under the caller's tag.
     * Any other exception from `record` propagates to the caller.
     */
    public static void recordMetric(MetricReporter metricReporter, FireMetric metric, String TAG) {
        try {
            metricReporter.record(metric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Returns one reason per throwable in the cause chain, outermost first; the array is never
     * null.
     */
    public static String[] reasonsForServiceException(Exception e) {
        return PersonalizationExceptionLookup.lookup(e);
    }

    // Maps exception messages to failure reasons
    private static class PersonalizationExceptionLookup {
        /**
         * Exact-message table; the null key covers exceptions whose message is null.
         */
        private static final SimpleArrayMap<String, String> LOOKUP;
        /**
         * Keyed by the last 18 characters of a message.
         */
        private static final SimpleArrayMap<String, String> SUFFIX_LOOKUP;
        /**
         * Keyed by the first 34 characters of a message.
         */
        private static final SimpleArrayMap<String, String> PREFIX_LOOKUP;
        /**
         * Regex table; a matching pattern's handler decides the reason.
         */
        private static final SimpleArrayMap<Pattern, MatchHandler> PATTERN_LOOKUP;

        /**
         * Turns a successful full-string match into a reason, or null when none applies.
         */
        private interface MatchHandler {
            String getErrorMessage(Matcher match);
        }

        static {
            LOOKUP = new SimpleArrayMap<>();
            // Default
            LOOKUP.put(null, SERVICE_FAILURE_UNKNOWN);

            // Model layer exceptions
            LOOKUP.put("Cannot generate Music Station intent without stationType", SERVICE_FAILURE_STATION_TYPE);
            LOOKUP.put("A valid context is required", SERVICE_FAILURE_NO_VALID_CONTEXT);
            LOOKUP.put("A valid reftag is required", SERVICE_FAILURE_NO_VALID_REFTAG);
            LOOKUP.put("Recommendation cannot be null", SERVICE_FAILURE_NULL_REC);

            LOOKUP.put("directedCustomerId is required", SERVICE_FAILURE_MISSING_CUSTOMER);
            LOOKUP.put("marketplaceId is required", SERVICE_FAILURE_MISSING_MARKETPLACE);
            LOOKUP.put("countryOfResidence is required", SERVICE_FAILURE_MISSING_COR);
            LOOKUP.put("languageCode is required", SERVICE_FAILURE_MISSING_LANGUAGE);
            LOOKUP.put("widgetGroupId is required", SERVICE_FAILURE_MISSING_WIDGET_GROUP);
            // Exact-table keys must equal the whole message, so any change in the message text
            // loses the match.
            LOOKUP.put("minRecommendations and maxRecommendations must each be a value greater than 0, and minRecommendations cannot be greater than maxRecommendations", SERVICE_FAILURE_BAD_REC_LIMITS);
            LOOKUP.put("numWidgets must be greater than 0", SERVICE_FAILURE_BAD_WIDGET_COUNT);
            LOOKUP.put("asin is required", SERVICE_FAILURE_MISSING_ASIN);
            LOOKUP.put("type is required", SERVICE_FAILURE_MISSING_TYPE);

            LOOKUP.put("Unable to read recommendations from database", SERVICE_FAILURE_DB_READ_FAIL);
            LOOKUP.put("Unable to add feedback to database", SERVICE_FAILURE_FEEDBACK_WRITE_FAIL);
            LOOKUP.put("Sync failed", SERVICE_FAILURE_SYNC_FAIL);
            LOOKUP.put("Encountered database exception while pruning", SERVICE_FAILURE_DB_PRUNE_FAIL);
            LOOKUP.put("Network connection is not established", SERVICE_FAILURE_NO_NETWORK);
            LOOKUP.put("Unable to extract result from MAP", SERVICE_FAILURE_MAP_EXTRACTION);
            LOOKUP.put("Unable to get customer cookies", SERVICE_FAILURE_BAD_COOKIES);
            LOOKUP.put("Unable to add widget to database", SERVICE_FAILURE_DB_ADD_WIDGET);
            LOOKUP.put("Unable to add recommendations to database", SERVICE_FAILURE_DB_ADD_RECS);
            LOOKUP.put("Encountered exception while converting recommendations contexts to JSON", SERVICE_FAILURE_REC_CONTEXT_SER);
            LOOKUP.put("Encountered exception while generating URL", SERVICE_FAILURE_BAD_URL);
            LOOKUP.put("Response is null.", SERVICE_FAILURE_NULL_RESPONSE);
            LOOKUP.put("Response is empty or null.", SERVICE_FAILURE_EMPTY_OR_NULL_RESPONSE);

            // Every key here must be exactly 34 characters, because `lookupByPrefix` compares
            // against the first 34 characters. A longer or shorter key only matches a message that
            // is exactly that key.
            PREFIX_LOOKUP = new SimpleArrayMap<>();
            PREFIX_LOOKUP.put("Unable to get host from widget met", SERVICE_FAILURE_NO_WIDGET_HOST);
            PREFIX_LOOKUP.put("Recommendation does not contain a ", SERVICE_FAILURE_NO_VALID_ASIN);
            PREFIX_LOOKUP.put("Product group ID is not supported:", SERVICE_FAILURE_BAD_PRODUCT_GROUP);
            PREFIX_LOOKUP.put("Couldn't determine domain from url", SERVICE_FAILURE_BAD_DOMAIN);
            PREFIX_LOOKUP.put("Unable to find domain for marketpl", SERVICE_FAILURE_BAD_DOMAIN_FOR_MARKETPLACE);
            PREFIX_LOOKUP.put("Encountered exception while fetchi", SERVICE_FAILURE_FETCH);

            SUFFIX_LOOKUP = new SimpleArrayMap<>();
            // This key is 18 characters long, as `lookupBySuffix` requires. "Device X is not
            // registered" ends with it and maps to NOT_REGISTERED.
            SUFFIX_LOOKUP.put(" is not registered", SERVICE_FAILURE_NOT_REGISTERED);

            PATTERN_LOOKUP = new SimpleArrayMap<>();
            // `matches()` requires the whole message to fit, and the regex admits only codes 100
            // to 599 as three digits.
            PATTERN_LOOKUP.put(Pattern.compile("Received response code ([1-5][0-9][0-9]) for URL .*"), new MatchHandler() {
                @Override
                public String getErrorMessage(Matcher match) {
                    int code;
                    try {
                        // The regex guarantees three digits, so parsing normally succeeds; on
                        // failure the handler logs a warning and returns null.
                        code = Integer.parseInt(match.group(1));
                    } catch (Exception e) {
                        if (FireLog.isLoggable(OverrideEntry.TAG, Log.WARN)) {
                            FireLog.w(OverrideEntry.TAG, "Could not extract HTTP response code", e);
                        }
                        return null;
                    }
                    // No lower bound is needed because the regex never gives a code below 100. For
                    // 404, 304 and 104 fail the first two checks and 4 passes the third, giving
                    // HTTP_400.
                    if ((code - 100) < 100) { return SERVICE_FAILURE_HTTP_100; }
                    if (code >= 300 && (code - 300) < 100) { return SERVICE_FAILURE_HTTP_300; }
                    if (code >= 400 && (code - 400) < 100) { return SERVICE_FAILURE_HTTP_400; }
                    if (code >= 500 && (code - 500) < 100) { return SERVICE_FAILURE_HTTP_500; }
                    // Codes 200 to 299 reach here and give null, so `lookupHelper` records
                    // SERVICE_FAILURE_UNKNOWN for them.
                    return null;
                }
            });
        }

        public static String[] lookup(Exception e) {
            // Starts the recursive walk with an empty list that collects one reason per throwable.
            return lookupHelper(e, new LinkedList<String>());
        }

        /* Walks the cause chain recursively */
        private static String[] lookupHelper(Throwable e, List<String> reasons) {
            // A null cause ends the chain; a throwable with no cause stops after its own reason.
            // Recursion depth equals the chain length.
            if (e == null) {
                return reasons.toArray(new String[reasons.size()]);
            } else {
                String msg = e.getMessage();
                // Order matters: the exact table must run first so a null message is resolved
                // before the prefix and suffix lookups call key.length().
                String reason = lookupByTable(msg);
                if (reason == null) {
                    reason = lookupByPrefix(msg);
                    if (reason == null) {
                        reason = lookupBySuffix(msg);
                        if (reason == null) {
                            reason = lookupByPattern(msg);
                            if (reason == null) {
                                // Any message that no table matches is still recorded, so the
                                // result always has one entry per throwable.
                                reason = SERVICE_FAILURE_UNKNOWN;
                            }
                        }
                    }
                }
                // A "Sync failed" exception caused by one reading "Network connection is not
                // established" yields [SERVICE_FAILURE_SYNC_FAIL, NO_NETWORK].
                reasons.add(reason);
                return lookupHelper(e.getCause(), reasons);
            }
        }

        private static String lookupByTable(String key) {
            return LOOKUP.get(key);
        }

        // Prefix keys are 34 characters long
        private static String lookupByPrefix(String key) {
            // The min keeps substring in range for messages shorter than 34 characters; such a
            // message is compared whole.
            int end = Math.min(key.length(), 34);
            return PREFIX_LOOKUP.get(key.substring(0, end));
        }

        // Suffix keys are 18 characters long
        private static String lookupBySuffix(String key) {
            int end = key.length();
            // max(0, ...) keeps the start index valid for messages shorter than 18 characters;
            // such a message is compared whole.
            return SUFFIX_LOOKUP.get(key.substring(Math.max(0, end - 18), end));
        }

        private static String lookupByPattern(String key) {
            // Patterns are tried in map order. The first full match returns its handler's result
            // even when that is null, and later patterns are not tried.
            for (int i = 0; i < PATTERN_LOOKUP.size(); i++) {
                Pattern p = PATTERN_LOOKUP.keyAt(i);
                Matcher m = p.matcher(key);
                if (m.matches()) {
                    MatchHandler handler = PATTERN_LOOKUP.valueAt(i);
                    return handler.getErrorMessage(m);
                }
            }
            return null;
        }
    }

    /**
     * Annotations for enums should go to the bottom
     * This help clear up the code for better readability
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface QueryType {}

    /**
     * These annotations have no members and source retention, so they are discarded at compile
     * time and enforce nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface QueryTrigger {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface JobChangeReason {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface QueryResultReason {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface CardPushType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface CardPushResult {}

    /**
     *
     * Please use the following annotation for the option set for the
     * results of arcus sync job/query
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface ArcusSyncResult {}

    /**
     * Please use the following annotation for the option set for the
     * results of job scheduling/execution
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface JobResult {}
}
