/*
 * Supplies default trending news settings as a JSON object with no segments: disabled, a one-day
 * sync period and one API host per region.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds Trending News config.
 */
public class TrendingNewsArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(TrendingNewsArcusConfigHolder.class);

    public TrendingNewsArcusConfigHolder(){
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        return new ArrayList<>();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        JSONObject baseline = new JSONObject();
        // Only the NA and EU region codes have hosts, each a bare host name without a scheme; a
        // lookup for any other code finds no key in this baseline.
        baseline.put("enable", false)
                .put("sync_period_seconds", 86400)
                .put("urls", new JSONObject()
                        .put("NA", "api.amazonalexa.com")
                        .put("EU", "api.eu.amazonalexa.com"));
        return baseline;
    }
}
