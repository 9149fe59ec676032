package com.amazon.firehome.metrics;

/**
 * Click events of Fire Launcher.
 */
public final class LauncherClickEvent {

    private LauncherClickEvent() {
    }

    /**
     * This builder currently supports the following properties for a click event:
     * <p>
     * ASIN TIME_STAMP ITEM_POSITION
     */
    public static final class Builder extends LauncherMetricEvent.Builder {
        /**
         * Builds a click event with the provided values for ASIN and click time stamp. This value will
         * correspond to the asin of the clicked item and the time stamp when the click occurred.
         *
         * @param asin      asin of the clicked item.
         * @param timeStamp Time stamp at which the click occurred.
         */
        public Builder(String asin, long timeStamp) {
            // EVENT_TYPE is the key that separates click bundles from impression bundles built from
            // the same base.
            bundle.putString("EVENT_TYPE", "click");
            bundle.putString("ASIN", asin);
            bundle.putLong("TIME_STAMP", timeStamp);
        }

        /**
         * Sets the position of the item on the screen.
         *
         * @param itemPosition - position of item on the screen at which the click occurred.
         */
        public Builder withItemPosition(String itemPosition) {
            // ITEM_POSITION is stored as a string. This differs from CARD_POSITION, which the base
            // builder stores as an int.
            bundle.putString("ITEM_POSITION", itemPosition);
            return this;
        }
    }
}
