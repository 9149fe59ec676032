/*
 * Holds the string names shared by the CDA content provider contract: its URI authority, its table
 * names and the column names of the CARDS and GROUPS tables, grouped in nested classes that cannot
 * be instantiated.
 */
package com.amazon.firecard.cda.contract;

/**
 * Common names for the backing database.
 * This class is a central repository for all of these.
 */
public final class CdaConstants {
    private CdaConstants() {}

    /**
     * UriHelper builds URIs with this authority and accepts only URIs whose authority equals its
     * lowercase form, so the value must stay lowercase or its own URIs would fail validation.
     */
    public static final String CDA_AUTHORITY = "com.amazon.firecard.deviceagent.provider";

    public static final class Tables {
        private Tables() {}
        public static final String CARDS = "CARDS";
        public static final String GROUPS = "GROUPS";
        public static final String FEEDBACK = "FEEDBACK";
    }

    /**
     * UriHelper.Query.fromUri filters on PRODUCER_ID and CARD_ID, and also on GROUP_ID and TARGET
     * when the parsed URI carries them.
     */
    public static final class CardsColumns {
        private CardsColumns() {}
        public static final String TARGET = "target";
        public static final String GROUP_ID = "group_id";
        public static final String PRODUCER_ID = "producer_id";
        public static final String CARD_ID = "card_id";
        public static final String PRESENTATION_DATA = "presentation_data";
        public static final String EXTRA_DATA = "extra_data";
        public static final String AGGREGATE = "aggregate";
        public static final String RANK = "rank";
        public static final String FIRST_SEEN = "first_seen";
        public static final String EXPIRY = "expiry";
        public static final String PRODUCER_SOURCE = "producer_source";
        public static final String DELETED = "deleted";
        public static final String SYNCABLE = "syncable";
        public static final String SYNCED = "synced";
        public static final String INSTANCE_ID = "instance_id";
        public static final String CREATE_TIME = "create_time";
        public static final String PRESENTATION_VERSION = "presentation_version";
        // Original values of the overridable columns.
        public static final String TARGET_ORIG = "target_orig";
        /**
         * With includeOriginal set, a group filter becomes "(group_id=? OR group_id_orig=?)", and
         * the same value is bound to both placeholders.
         */
        public static final String GROUP_ID_ORIG = "group_id_orig";
        public static final String RANK_ORIG = "rank_orig";
        public static final String FIRST_SEEN_ORIG = "first_seen_orig";
    }

    /**
     * Columns of the GROUPS table.
     */
    public static final class GroupsColumns {
        private GroupsColumns() {}
        /**
         * Same string as CardsColumns.GROUP_ID.
         */
        public static final String GROUP_ID = "group_id";
        public static final String GROUP_RANK = "group_rank";
        public static final String GROUP_FIRST_SEEN = "group_first_seen";
        public static final String GROUP_PRODUCER_RANK = "group_producer_rank";
    }
}
