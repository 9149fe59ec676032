package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete implementation of {@link ArcusConfigHolder}, which defines weblab verbs as described by
 * the weblabs in config in unified search.
 */
public class UnifiedSearchWeblabArcusConfigHolder extends ArcusConfigHolder {

    /**
     * FireLog tag string for this class.
     */
    private static final String TAG = FireLog.getTag(UnifiedSearchWeblabArcusConfigHolder.class);

    public UnifiedSearchWeblabArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        // No segments, so the baseline is the only config this holder ever supplies.
        List<Segment> segmentList = new ArrayList<>();
        return segmentList;
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        final JSONObject config = new JSONObject();

        // The put with a plain null value drops the key rather than storing it. The later put with
        // JSONObject.NULL leaves ongoing_weblab present as an explicit JSON null. The "C"
        // configuration stays an empty object.
        JSONObject weblab = new JSONObject()
            .put("ongoing_weblab", null)
            .put("configurations", new JSONObject()
                .put("C", new JSONObject()))
            .put("ongoing_weblab", JSONObject.NULL);
        config.put("unified_search", weblab);

        return config;
    }
}
