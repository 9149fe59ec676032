/*
 * Supplies default weather settings as a JSON object with no segments: enabled, an hourly sync
 * period and a background endpoint.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds Weather config.
 */
public class WeatherArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(WeatherArcusConfigHolder.class);

    public WeatherArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        return new ArrayList<>();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        final JSONObject baseline = new JSONObject();
        // 60 * 60 is 3600 seconds, one hour, shorter than the 86400 used by several other holders;
        // background_endpoint splits its location into scheme, authority and root, in the same
        // shape as the cloud card endpoints.
        baseline.put("enable", true)
                .put("sync_period_seconds", 60 * 60)
                .put("background_endpoint", new JSONObject()
                    .put("scheme", "https")
                    .put("authority", "s3.amazonaws.com")
                    .put("root", "firelauncher-weather-images"));
        return baseline;
    }
}
