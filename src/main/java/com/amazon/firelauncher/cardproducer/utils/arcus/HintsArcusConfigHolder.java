/*
 * Supplies default hint settings as a JSON object with no segments: the feature disabled, a
 * one-day sync period and a single action URL.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds Hints settings.
 */
public class HintsArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(HintsArcusConfigHolder.class);

    public HintsArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        return new ArrayList<>();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        JSONObject baseline = new JSONObject();
        // 86400 is 24 × 60 × 60 seconds, one day; urls is a nested object keyed by purpose, and
        // here it holds only the action entry.
        baseline.put("enable", false)
                .put("sync_period_seconds", 86400)
                .put("urls", new JSONObject()
                        .put("action", "http://alexa.amazon.com/spa/index.html#help/thingstotry"));
        return baseline;
    }
}
