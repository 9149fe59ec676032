/*
 * Builds the fixed Arcus configuration for the ads service: there are no segments, so only the
 * baseline object is used, with metrics and snapshots switched on and a target_config holding a
 * refresh period for a default target and for a LIBRARY target.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It holds all the Arcus Config for Ads Service
 */
public class AdsArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(AdsArcusConfigHolder.class);

    public AdsArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        return Collections.emptyList();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        final JSONObject baseline = new JSONObject();

        baseline.put("metric_enabled", true);
        baseline.put("snapshot_enabled", true);

        final JSONObject targetConfig = new JSONObject();
        // targetConfig is attached before it is filled; the later puts still show up because the
        // baseline holds the same object, not a copy.
        baseline.put("target_config", targetConfig);

        final JSONObject defaultBaseline = new JSONObject();
        targetConfig.put("default", defaultBaseline);

        final JSONObject libraryBaseline = new JSONObject();
        targetConfig.put("LIBRARY", libraryBaseline);

        // TimeUnit.DAYS.toSeconds(1) gives 86400, so the default target refreshes once a day,
        // while LIBRARY is given 0 instead.
        defaultBaseline.put("refresh_period_secs", TimeUnit.DAYS.toSeconds(1));

        libraryBaseline.put("refresh_period_secs", 0);

        return baseline;

    }


}
