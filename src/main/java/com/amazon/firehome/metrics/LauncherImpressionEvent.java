package com.amazon.firehome.metrics;

import java.util.ArrayList;

/**
 * Impression events of Fire Launcher.
 */
public final class LauncherImpressionEvent {

    private LauncherImpressionEvent() {
    }

    /**
     * This builder currently supports the following properties for a impression event:
     * <p>
     * ASINS START_TIME END_TIME
     */
    public static final class Builder extends LauncherMetricEvent.Builder {
        /**
         * Builds an impression event with the provided parameter values for ASINs that were impressed
         * starting from {@code startTime} to {@code endTime}.
         *
         * @param impressedASINs Items that were impressed on the screen.
         * @param startTime      starting of timestamp when the items were impressed on the screen.
         * @param endTime        ending timestamp when the items were impressed on the screen.
         */
        public Builder(ArrayList<String> impressedASINs, long
                startTime, long endTime) {
            // This "impression" tag is what sets these bundles apart from click events.
            bundle.putString("EVENT_TYPE", "impression");

            // The list is stored as given, whether null or empty. The start and end times are not
            // checked against each other.
            bundle.putStringArrayList("ASINS", impressedASINs);
            bundle.putLong("START_TIME", startTime);
            bundle.putLong("END_TIME", endTime);
        }
    }
}
