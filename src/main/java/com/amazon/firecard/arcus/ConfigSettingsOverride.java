/*
 * Layers the per-segment overrides held by an ArcusConfigHolder onto baseline settings, each
 * segment gated by its own rules evaluated against the device attributes.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSettingsOverride implements SettingsOverride {
    private static final String TAG = FireLog.getTag(ConfigSettingsOverride.class);

    private final ArcusAttributes arcusAttributes;
    private final ArcusConfigHolder arcusConfigHolder;

    public ConfigSettingsOverride(ArcusConfigHolder arcusConfigHolder,
                                   ArcusAttributes arcusAttributes) {
        this.arcusAttributes = arcusAttributes;
        this.arcusConfigHolder = arcusConfigHolder;
    }

    @Override
    public JSONObject apply(Context context, JSONObject settings) {
        // With no segments the loop does nothing and the baseline object itself is returned.
        JSONObject result = settings;

        try {
            List<ArcusConfigHolder.Segment> segments = arcusConfigHolder.getSegments();
            // The settings are applied as a stack of overrides, last segment first, so earlier
            // segments take precedence over later ones.
            for (int i = segments.size() - 1; i >= 0; --i) {
                // Each segment gets its own SegmentArcusRules, so the rules are evaluated again on
                // every apply call.
                SegmentArcusRules segmentArcusRules = new SegmentArcusRules(segments.get(i).getRules(), arcusAttributes);
                JSONObject segmentOverrideSettings = segments.get(i).getOverride();
                // Example: with segments [A, B] that both match and both set key "k", B is applied
                // first and A second, so the result holds A's value.
                result = new SegmentSettingsOverride(segmentOverrideSettings, segmentArcusRules).apply(context, result);
            }
        } catch (JSONException e) {
            // A JSONException from any segment discards every layer already applied and falls back
            // to the untouched baseline.
            RuntimeUtils.warnOrDie(TAG, "Exception applying overrides, returning baseline", e);
            return settings;
        }

        return result;
    }
}
