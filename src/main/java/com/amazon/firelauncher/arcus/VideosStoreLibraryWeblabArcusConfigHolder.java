/*
 * Supplies a fixed default configuration to the ArcusConfigHolder base class. constructSegment
 * returns an empty list, and constructBaseline builds a JSON object with one entry,
 * VIDEOS_store_library_links, whose ongoing_weblab is JSONObject.NULL and whose configurations
 * object holds an empty C object.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete implementation of {@link ArcusConfigHolder}, which defines weblab verbs as described by
 * the weblabs in config in videos.
 */
public class VideosStoreLibraryWeblabArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(VideosStoreLibraryWeblabArcusConfigHolder.class);

    public VideosStoreLibraryWeblabArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        // A fresh empty list on each call means no segment can override the baseline built below.
        List<Segment> segmentList = new ArrayList<>();
        return segmentList;
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        final JSONObject config = new JSONObject();

        JSONObject weblab = new JSONObject()
                .put("ongoing_weblab", null)
                .put("configurations", new JSONObject()
                        .put("C", new JSONObject()))
                .put("ongoing_weblab", JSONObject.NULL);
        // This is the only top-level key in the returned baseline.
        config.put("VIDEOS_store_library_links", weblab);

        return config;
    }
}
