package com.amazon.firecard.deviceagent.filters;

import android.database.DatabaseUtils;

/**
 * Filters out Producers that are actually proxies of a 3rd party card - e.g. a card originating in
 * FireLauncher, but represented and acted upon like a local card.
 */
public class ProxyProducerFilter implements QueryFilter {
    /**
     * '%' is the LIKE wildcard, so every producer ID that starts with the prefix followed by "-"
     * is excluded.
     */
    public static final String NON_PROXY_PRODUCER_PREFIXED_SELECTION =  "producer_id" + " NOT LIKE ?";
    public static final String [] PROXY_PRODUCER_ARGS = new String[] {
         "com.amazon.firelauncher.cloudcards" + "-" + "%",
    };

    @Override
    public String[] appendWhereArgs(final String[] whereArgs) {
        // concatenateWhere puts this filter's '?' after the existing clause, so its arg is
        // appended after the existing args.
        return DatabaseUtils.appendSelectionArgs(whereArgs, PROXY_PRODUCER_ARGS);
    }

    @Override
    public String appendWhereClause(final String whereClause) {
        return DatabaseUtils.concatenateWhere(whereClause, NON_PROXY_PRODUCER_PREFIXED_SELECTION);
    }
}
