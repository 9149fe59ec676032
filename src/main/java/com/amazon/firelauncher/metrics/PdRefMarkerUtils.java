package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdRefMarkerUtils {
    private static final String TAG = FireLog.getTag(PdRefMarkerUtils.class);

    /** Captures the pd_mgz refmarker that follows an equals sign in the uri */
    private static final Pattern AUDIOBOOKS_REGEX = Pattern.compile("=(pd_mgz[^&]+)&?");

    /**
     * For each content type, this map contains the corresponding app extra key which holds the refMarker String.
     * For books and newsstand, it is the key of the refMarker inside the "queryParams" extra.
     * Audiobooks carry the refMarker inside the uri instead.
     */
    static final Map<String, String> refKey = new HashMap<String, String>();

    static {
        refKey.put("CONTENT_TYPE_APPS", "ref");
        refKey.put("CONTENT_TYPE_GAMES", "ref");
        refKey.put("CONTENT_TYPE_GAMES_APPS", "ref");
        refKey.put("CONTENT_TYPE_SHOP", "com.amazon.windowshop.detail.refmarker");
        refKey.put("CONTENT_TYPE_MUSIC", "com.amazon.mp3.extra.REFERRER_NAME");
        refKey.put("CONTENT_TYPE_BOOKS", "ref_");
        refKey.put("CONTENT_TYPE_NEWSSTAND", "ref_");
        // The empty key keeps audiobooks from being skipped by the null check. That branch reads
        // the uri and never uses the key.
        refKey.put("CONTENT_TYPE_AUDIOBOOK", "");
        refKey.put("CONTENT_TYPE_VIDEO", "ref_");
    }

    private PdRefMarkerUtils() {
    }

    /**
     * Extract and modify the refMarker key from an AndroidIntentAction's extras, then return a copy of the action with
     * the modified (non-null) refMarker.
     */
    public static Action modifyRefMarker(
        final MetricsConfig page,
        final List<String> types,
        final AndroidIntentAction action,
        final Context context,
        final int cardPosition,
        final String itemPosition
    ) {
        // Usually only one type would appear here, but the types come as a list, so the first type with a
        // refMarker wins

        for (String type : types) {
            String key = refKey.get(type);

            // Types without an entry in refKey are ignored.
            if (key == null) {
                continue;
            }

            String modifiedRefMarker;

            switch (type) {

                case "CONTENT_TYPE_SHOP":
                    String shopRefMarker = extractRefMarker(key, action);
                    if (shopRefMarker != null) {
                        modifiedRefMarker = appendToRefMarker(page, shopRefMarker, context, cardPosition, itemPosition);
                        // injectRefMarker only handles the shop refmarker extra, while we also need to munge the
                        // shop uri
                        return injectNewShopUri((AndroidIntentAction)injectRefMarker(key,
                                                                                     action,
                                                                                     modifiedRefMarker),
                                                modifiedRefMarker);
                    }
                    // Without a marker, the loop moves on to the next type.
                    break;

                case "CONTENT_TYPE_BOOKS":
                case "CONTENT_TYPE_NEWSSTAND":
                    String readerRefMarker = extractReaderRefMarker(key, action);
                    if (readerRefMarker != null) {
                        modifiedRefMarker = appendToRefMarker(page, readerRefMarker, context, cardPosition, itemPosition);
                        return injectReaderRefMarker(key, action, modifiedRefMarker);
                    }
                    break;

                case "CONTENT_TYPE_AUDIOBOOK":
                    String ncxRefMarker = extractAudiobooksRefMarker(action);
                    if (ncxRefMarker != null) {
                        modifiedRefMarker = appendToRefMarker(page, ncxRefMarker, context, cardPosition, itemPosition);
                        return injectAudiobooksRefMarker(action, modifiedRefMarker);
                    }
                    break;

                // Apps, games, music and video keep the marker as a top-level String extra under
                // the mapped key.
                default:
                    String refMarker = extractRefMarker(key, action);
                    if (refMarker != null) {
                        modifiedRefMarker = appendToRefMarker(page, refMarker, context, cardPosition, itemPosition);
                        return injectRefMarker(key, action, modifiedRefMarker);
                    }
            }
        }

        // When no type yields a marker, the original action is returned unchanged.
        return action;
    }

    /**
     * Append type, position, and other information to the refMarker.
     */
    static String appendToRefMarker(
        final MetricsConfig page,
        final String refMarker,
        final Context context,
        final int cardPosition,
        final String itemPosition
    ) {

        String modifiedRefMarker = new PdRefInfo(context, page, refMarker, cardPosition, itemPosition).getRefMarker();
        if (BuildTypeBasedDebugSettings.getInstance().shouldLogMetrics() && FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "original refMarker: " + refMarker + ", modified refMarker: " + modifiedRefMarker);
        }
        return modifiedRefMarker;
    }

    /** If refMarker key is found within the action extras, return the key's value, otherwise return null. */
    @Nullable
    static String extractRefMarker(final String key, final AndroidIntentAction action) {
        Object rawRefMarker = action.getExtra(key);

        // Missing values and non-String values are treated as no marker.
        if (!(rawRefMarker instanceof String)) {
            return null;
        }

        return (String)rawRefMarker;
    }

    /**
     * Return a copy of the action with the refMarker stored under the given extra key.
     */
    private static Action injectRefMarker(final String key, final AndroidIntentAction action, final String refMarker) {
        Map<String, Object> extras = new HashMap<String, Object>(1);
        extras.put(key, refMarker);
        return action.copyWithMoreExtras(extras);
    }

    /**
     * In books (and newsstand) the refmarker is not a direct extra. If present, it will be found within the provided
     * extras inside a hash called queryParams.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    static String extractReaderRefMarker(final String key, final AndroidIntentAction action) {
        Object rawParams = action.getExtra("queryParams");

        if (!(rawParams instanceof Map<?, ?>)) {
            return null;
        }

        Map<String, Object> queryParams = (Map<String, Object>)rawParams;

        if (queryParams.containsKey(key)) {
            // The stored value is turned into text with toString.
            return queryParams.get(key).toString(); // we know key is de facto the string "ref_"
        }

        return null;
    }


    /**
     * If queryParams key is found, return a copy of the action with the modded refMarker, otherwise return the same
     * action.
     */
    @SuppressWarnings("unchecked")
    private static Action injectReaderRefMarker(
        final String key,
        final AndroidIntentAction action,
        final String refMarker
    ) {
        Object rawParams = action.getExtra("queryParams");

        if (!(rawParams instanceof Map<?, ?>)) {
            return action;
        }

        // The copy keeps the original action's map from being changed by the put.
        Map<String, Object> queryParams = new HashMap<String, Object>((Map<String, Object>)rawParams);
        queryParams.put(key, refMarker);

        Map<String, Object> extras = new HashMap<String, Object>(1);
        extras.put("queryParams", queryParams);

        return action.copyWithMoreExtras(extras);
    }

    /**
     * In audiobooks, find the refmarker string given an action. In the case of audiobooks, the refmarker starts with
     * "pd_mgz", is preceded by an equals sign in the uri and ends at the next '&' or the end of the uri.
     */
    @Nullable
    static String extractAudiobooksRefMarker(final AndroidIntentAction action) {
        String uri = action.getUri();

        if (uri == null) {
            return null;
        }

        Matcher matcher = AUDIOBOOKS_REGEX.matcher(uri);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }


    /**
     * If the pattern is matched by the uri, return the action with the refmarker in the uri replaced by the modded
     * one. Otherwise return the same action.
     */
    private static Action injectAudiobooksRefMarker(final AndroidIntentAction action, final String refMarker) {
        String uri = action.getUri();

        // Called only after extractAudiobooksRefMarker matched this uri. Only group 1 is replaced,
        // keeping the '=' and '&', e.g. "a=pd_mgz_x&b" becomes "a=M&b" for marker M.
        Matcher matcher = AUDIOBOOKS_REGEX.matcher(uri);
        if (matcher.find()) {
            StringBuilder ncxUriBuilder = new StringBuilder(uri);
            uri = ncxUriBuilder.replace(matcher.start(1), matcher.end(1), refMarker).toString();
            return action.copyWithNewUri(uri);
        }

        return action;
    }

    /**
     * Take the asin from the action extras, do the uri interpolation for known shop uris and return a new intent
     * action with the modified datauri. Otherwise return the same action.
     */
    private static Action injectNewShopUri(final AndroidIntentAction action, final String refMarker) {
        String uri = action.getUri();

        // The following cases are handled:
        //   * com.amazon.mobile.shopping://amazon.com/products
        //   * com.amazon.mobile.shopping.web://amazon.com/dp
        if (uri == null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Uri is null. Leaving action unchanged.");
            }
            return action;
        }

        // For both known prefixes, the whole uri is rebuilt from the asin extra and the marker.
        // Any other path or query in the original is dropped, e.g. asin A and marker R give
        // ".../products/A?ref=R".
        String asin = action.getStringExtra("com.amazon.windowshop.refinement.asin");

        if (uri.startsWith("com.amazon.mobile.shopping://amazon.com/products")) {
            String newUri = String.format("com.amazon.mobile.shopping://amazon.com/products/%s?ref=%s", asin, refMarker);
            return action.copyWithNewUri(newUri);
        }
        if (uri.startsWith("com.amazon.mobile.shopping.web://amazon.com/dp")) {
            String newUri = String.format("com.amazon.mobile.shopping.web://amazon.com/dp/%s/ref=%s", asin, refMarker);
            return action.copyWithNewUri(newUri);
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Received unknown uri: " + uri);
        }
        return action;
    }

}
