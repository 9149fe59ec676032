package com.amazon.heroshoveler;

public final class R {
    /**
     * Android string resource IDs. Each value must match the ID that the packaged resources assign, so
     * change them only together.
     */
    public static final class string {
        public static final int display_lbs_enable_dialog = 2131689706;

        public static final int last_updated = 2131689964;

        public static final int launch_weather = 2131689967;

        public static final int lbs_off_action = 2131689968;

        public static final int lbs_permission_off_action = 2131689969;

        public static final int location_format = 2131689988;

        public static final int max_min_temperature_format = 2131689992;

        public static final int precipitation_rate_format = 2131690093;

        public static final int rain = 2131690104;

        public static final int snow = 2131690157;

        public static final int temperature_format = 2131690167;

        public static final int welcome_to_fire = 2131690232;

        /**
         * Holder of constants only, never instantiated.
         */
        private string() {
        }
    }
}
