/*
 * Helpers for EngagementMetric that turn the screen orientation into a one-letter code and turn a
 * tab or rotator target into a dotted page label.
 */
package com.amazon.firemetrics.engagement;

import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

public class EngagementUtils {
    private static final Map<String, String> FYTabTargetMap = new HashMap<String, String>() {
        {
            put("FOR_YOU_WATCH", "WATCH");
            put("FOR_YOU_GAMES", "GAMES");
            put("FOR_YOU_READ", "READ");
            put("FOR_YOU_LISTEN", "LISTEN");
            put("FOR_YOU_ALL", "ALL");
        }
    };

    private static final Map<String, String> FeatureRotatorTargetMap = new HashMap<String, String>() {
        {
            put("FEATURE_ROTATOR_WATCH", "WATCH");
            put("FEATURE_ROTATOR_GAMES", "GAMES");
            put("FEATURE_ROTATOR_READ", "READ");
            put("FEATURE_ROTATOR_LISTEN", "LISTEN");
            put("FEATURE_ROTATOR_ALL", "ALL");
        }
    };

    /**
     * Any orientation other than portrait, including landscape and undefined, yields "l".
     */
    static String getOrientation(Context context) {
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return isPortrait ? "p" : "l";
    }

    /**
     * For example, "FOR_YOU_LISTEN" becomes "FOR_YOU.LISTEN" and "FEATURE_ROTATOR_ALL" becomes
     * "FR.ALL". Any other target, including null, is returned unchanged.
     */
    static String getPage(String target) {
        if (FYTabTargetMap.get(target) != null) {
            return String.format("%s.%s", "FOR_YOU", FYTabTargetMap.get(target));
        } else if (FeatureRotatorTargetMap.get(target) != null) {
            return String.format("%s.%s", "FR", FeatureRotatorTargetMap.get(target));
        }
        return target;
    }
}
