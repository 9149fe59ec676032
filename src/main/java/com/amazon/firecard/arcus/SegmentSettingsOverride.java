/*
 * Returns the baseline with one segment's override keys written over it when that segment's rules
 * hold. It first takes JsonUtils.shallowCopy of the baseline, evaluates the rules, then writes
 * each override key into that result; if copying or evaluation fails, the baseline object is
 * returned as given.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies settings to the base ones if the rules provided match, noop if they don't match.
 */
public final class SegmentSettingsOverride implements SettingsOverride {
    private static final String TAG = FireLog.getTag(SegmentSettingsOverride.class);

    private final JSONObject overrideSettings;
    private final ArcusRules rules;

    public SegmentSettingsOverride(JSONObject overrideSettings, ArcusRules rules) {
        this.overrideSettings = overrideSettings;
        this.rules = rules;
    }

    @Override
    public JSONObject apply(final Context context, final JSONObject baseSettings) {
        final JSONObject result;

        try {
            // Writes go to the object returned here, never to baseSettings.
            result = JsonUtils.shallowCopy(baseSettings);
        } catch (JSONException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception copying baseline settings", e);
            return baseSettings;
        }

        try {
            // When the rules do not match, the copy is returned with no changes.
            if (rules.evaluate(context)) {
                applyOverrides(result, overrideSettings);
            }
        } catch (JSONException | IOException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception applying overrides, returning baseline", e);
            return baseSettings;
        }

        return result;
    }

    /**
     * Put the settings that are present in the override. Explode loudly if there are any problems.
     */
    private void applyOverrides(JSONObject intoConfig, JSONObject theOverrides) {
        Iterator<String> overrideKeys = theOverrides.keys();

        while (overrideKeys.hasNext()) {
            String overrideKey = overrideKeys.next();
            try {
                // Top-level keys are replaced whole, not merged: base {"a":{"x":1},"b":2} with
                // override {"a":{"y":3}} gives {"a":{"y":3},"b":2}.
                intoConfig.put(overrideKey, theOverrides.get(overrideKey));
            } catch (JSONException e) {
                // A failure is reported per key; if warnOrDie returns, the remaining keys are
                // still applied.
                RuntimeUtils.warnOrDie(TAG, String.format("Error applying override for key %s", overrideKey), e);
            }
        }
    }
}
