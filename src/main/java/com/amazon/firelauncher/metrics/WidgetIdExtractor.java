package com.amazon.firelauncher.metrics;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for extracting widget IDs from Launcher cards
 */
final class WidgetIdExtractor {
    private static final String TAG = FireLog.getTag(WidgetIdExtractor.class);

    /** Fixed widget ids for certain card ids */
    private static final Map<Object, String> OVERRIDES = Collections.unmodifiableMap(
            new HashMap<Object, String>() {{
                // An entry here takes precedence over the card's CARD_NAME extra.
                put("DELIVERIES_B00LI6CXZA$com.washingtonpost.rainbow", "wp");
            }}
    );

    static String getWidgetId(final LauncherCard launcherCard) {
        return getWidgetId(launcherCard, RefMarkerInfo.UNDEFINED_WIDGET);
    }

    /**
     * Precedence is the override, then a String CARD_NAME, then replacementFallback. A CARD_NAME
     * that is not a String is ignored.
     */
    private static String getWidgetId(final LauncherCard launcherCard, final String replacementFallback) {
        String widgetId = replacementFallback;
        final Object cardName = launcherCard.getExtra("CARD_NAME");

        final String override = OVERRIDES.get(launcherCard.getCardId());
        if (override != null) {
            widgetId = override;
        } else if (cardName instanceof String) {
            widgetId = ((String) cardName);
        }
        return widgetId;
    }

    /**
     * Extract the Ref Marker prefix from a card
     *
     * @return null if the Ref Marker prefix doesn't exist or is not a String, otherwise the Ref Marker prefix
     */
    static String getRefMarkerPrefix(final LauncherCard launcherCard) {
        final Map<String, Object> extras = launcherCard.getExtras();
        if (extras == null) {
            return null; // while this is unlikely, we can't go on
        }

        final Object refMarkerObject = extras.get("REF_MARKER");
        if (!(refMarkerObject instanceof String)) {
            return null; // doesn't exist
        }
        final String refMarker = (String) refMarkerObject;
        // Replace the naming if necessary
        final String[] refmarkers = TextUtils.split(refMarker, "_");
        // Only a three-part prefix is rewritten, with the widget id as its third part: "a_b_c"
        // with widget id "w" becomes "a_b_w". Any other shape, including an empty string, is
        // logged and returned unchanged.
        if (refmarkers == null || refmarkers.length != 3) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) { // Don't want to explode here
                FireLog.e(TAG, "Got an unexpected ref marker prefix: " + refMarker);
            }
            return refMarker;
        }
        // A null fallback tells "no widget id" apart from UNDEFINED_WIDGET. The original third
        // part is then kept instead of being replaced with "undef".
        final String widgetID = getWidgetId(launcherCard, null);
        if (widgetID == null) {
            return refMarker;
        }
        refmarkers[2] = widgetID;
        return TextUtils.join("_", refmarkers);
    }

    // This is a static helper class and should not be constructed.
    private WidgetIdExtractor() {
    }
}
