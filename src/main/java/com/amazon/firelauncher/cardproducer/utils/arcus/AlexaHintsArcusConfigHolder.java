/*
 * Supplies the default hint settings, with no segments, as a JSON object: hints switched off,
 * three hints per card and a refresh interval.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds Alexa hints settings.
 */
public class AlexaHintsArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(AlexaHintsArcusConfigHolder.class);

    public AlexaHintsArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        return new ArrayList<>();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        JSONObject baseline = new JSONObject();
        // 630000000 seconds divided by 86400 is about 7,292 days, roughly twenty years.
        baseline.put("periodic_refresh_interval_seconds", 630000000)
                .put("enable", false)
                .put("hints_per_card", 3);
        return baseline;
    }
}
