package com.amazon.firecard.arcus;

import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A convenience wrapper that can generate the rules and segmentation of the ARCUS settings.
 */
public abstract class ArcusConfigHolder {
    private final String logTag;

    /**
     * Internal constructor stores log tag for messages.
     * @param logTag the name of the class that extends {@link ArcusConfigHolder}
     */
    public ArcusConfigHolder(String logTag) {
        this.logTag = logTag;
    }

    /**
     * Both fields are filled lazily on first use, without synchronization.
     */
    private List<ArcusConfigHolder.Segment> segments;
    JSONObject baseline;

    /**
     * Get the settings that is applied to all of the devices.
     * @return the settings as a JSON Object
    */
    public JSONObject getBaseline() {
        // If construction throws and warnOrDie returns, baseline stays null. Later calls then try
        // again and may return null.
        if (baseline == null) {
            try {
                baseline = constructBaseline();
            } catch (JSONException e) {
                RuntimeUtils.warnOrDie(logTag, "Failed to construct Baseline setting", e);
            }
        }
        return baseline;
    }

    /**
     * Constructs the segments once and returns them.
     * @return segments with rules
     */
    public List<ArcusConfigHolder.Segment> getSegments() {
        if (segments == null) {
            // A null result from constructSegment is not cached, so it is rebuilt on every call.
            segments = constructSegment();
        }
        return segments;
    }

    protected abstract JSONObject constructBaseline() throws JSONException;

    protected abstract List<ArcusConfigHolder.Segment> constructSegment();

    /**
     * Information about a segment that was constructed.
     */
    public abstract class Segment {
        /**
         * Holds rules relevant to this segment.
         */
        /* package */ List<ArcusRule> rules;
        /**
         * Holds override for this segment.
         */
        /* package */ JSONObject override;

        /**
         * Get the json for this segment. It will be generated once at first and reused for the lifetime of the instance
         * @return JSON settings for this segment
         */
        public JSONObject getOverride() throws JSONException  {
            // A JSONException propagates and leaves override null, so the next call retries.
            if (override == null) {
                override = constructOverride();
            }
            return override;
        }

        /**
         * Get the rules that will enable this segment, for example a certain test is enabled.
         * @return a list of rules used to generate the underlying ARCUS rules.
         */
        public List<ArcusRule> getRules() {
            if (rules == null) {
                rules = constructRules();
            }
            return rules;
        }

        protected abstract JSONObject constructOverride() throws JSONException;

        protected abstract List<ArcusRule> constructRules();
    }
}
