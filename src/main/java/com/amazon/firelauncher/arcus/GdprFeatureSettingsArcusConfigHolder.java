/*
 * Gives Arcus a GDPR feature-settings holder by overriding the holder's two construction hooks:
 * one returns an empty list, the other a baseline JSON object whose only key, enable, is false.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Minimal GDPR config holder: no segments, and the baseline disables the feature.
public class GdprFeatureSettingsArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(GdprFeatureSettingsArcusConfigHolder.class);

    public GdprFeatureSettingsArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<ArcusConfigHolder.Segment> constructSegment() {
        return new ArrayList<>();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        JSONObject baseline = new JSONObject();
        // The only baseline field; JSONObject.put declares JSONException, which this method passes
        // on to its caller.
        baseline.put("enable",false);
        return baseline;
    }
}
