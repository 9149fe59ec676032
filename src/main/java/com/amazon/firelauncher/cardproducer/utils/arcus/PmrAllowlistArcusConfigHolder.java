/*
 * Supplies the default package list for PMR proactive delivery as a JSON object with no segments.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ArcusConfig for allowed packages names for PMR proactive delivery.
 */
public class PmrAllowlistArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(PmrAllowlistArcusConfigHolder.class);

    public PmrAllowlistArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        return new ArrayList<>();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        JSONObject baseline = new JSONObject();
        // The key is pmr_whitelist, not the allowlist wording of the class name, and its baseline
        // value is an empty JSONArray, so the default holds no package names.
        baseline.put(
                "pmr_whitelist",
                new JSONArray());
        return baseline;
    }
}
