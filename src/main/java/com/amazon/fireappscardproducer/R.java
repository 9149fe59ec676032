package com.amazon.fireappscardproducer;

public final class R {
    public static final class dimen {
        /**
         * Dimension resource ID for the icon size; CardAppIconInventory reads it in pixels to scale
         * saved icons.
         */
        public static final int apps_lib_icon_size = 2131165382;
        private dimen() {
        }
    }

    /**
     * String resource IDs. Each constant must match the ID of the same name in the packaged resource
     * table, or lookups return a different string.
     */
    public static final class string {
        public static final int downloaded_apps_header = 2131689707;
        public static final int downloaded_games_header = 2131689708;
        public static final int dummy = 2131689709;
        public static final int games_apps_header = 2131689925;
        public static final int remove_from_device = 2131690116;
        public static final int remove_from_home = 2131690117;
        public static final int remove_from_upnext = 2131690118;
        public static final int see_more = 2131690153;
        private string() {
        }
    }
}
