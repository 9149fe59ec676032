/*
 * Supplies default HUD settings as a JSON object with no segments: disabled, a daily sync period
 * and a host per region.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds HUD settings configs.
 */
public class HudArcusConfigHolder extends ArcusConfigHolder {
    private static final String TAG = FireLog.getTag(HudArcusConfigHolder.class);

    public HudArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        return new ArrayList<>();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        JSONObject baseline = new JSONObject();
        // urls maps the four region codes NA, EU, JP and CN to one identical host name given
        // without a scheme, so giving one region a different host means changing only that entry;
        // sync_period_seconds 86400 is one day.
        baseline.put("enable", false)
                .put("sync_period_seconds", 86400)
                .put("urls", new JSONObject()
                        .put("NA", "flpx.amazon.com")
                        .put("EU", "flpx.amazon.com")
                        .put("JP", "flpx.amazon.com")
                        .put("CN", "flpx.amazon.com"));
        return baseline;
    }
}
