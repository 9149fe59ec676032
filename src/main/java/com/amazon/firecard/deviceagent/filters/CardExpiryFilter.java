/*
 * Keeps only rows whose expiry is null or later than now, in epoch milliseconds, by adding one
 * clause with one placeholder and one matching argument.
 */
package com.amazon.firecard.deviceagent.filters;

import android.database.DatabaseUtils;

/**
 * Contains column and filtered value for comparing "expiry" field against Now().
 */
public class CardExpiryFilter implements QueryFilter {

    @Override
    public String[] appendWhereArgs(final String[] whereArgs) {
        // The time is read when the arguments are built, so each call compares against a fresh
        // value.
        final String currentTime = String.valueOf(System.currentTimeMillis());

        if ((whereArgs == null) || (whereArgs.length == 0)) {
            return new String[] { currentTime };
        }

        final String[] result = new String[whereArgs.length + 1];
        // The time goes last because concatenateWhere places this filter's placeholder after the
        // existing clause.
        System.arraycopy(whereArgs, 0, result, 0, whereArgs.length);
        result[whereArgs.length] = currentTime;
        return result;
    }

    @Override
    public String appendWhereClause(final String whereClause) {
        return DatabaseUtils.concatenateWhere(whereClause,
                "(" + "expiry" + " IS NULL OR " + "expiry" + " >?)");
    }
}
