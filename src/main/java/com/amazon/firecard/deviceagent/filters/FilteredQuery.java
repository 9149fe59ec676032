package com.amazon.firecard.deviceagent.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the where clause and arguments associated with a database query.
 */

public class FilteredQuery {
    private final String where;
    private final String[] whereArgs;

    /**
     * Instances are only made through FilteredQueryBuilder.build().
     */
    private FilteredQuery(final String where, final String[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }

    /**
     * Builder contains all the logic and information necessary to compose a query.
     */
    public static class FilteredQueryBuilder {
        /**
         * build() overwrites these fields, so a second call applies every filter again to the
         * already filtered clause.
         */
        private String where;
        private String[] whereArgs;
        private final List<QueryFilter> filters;

        /**
         * Initializes a FilteredQueryBuilder with an empty list of filters.
         * @param where query's where clause
         * @param whereArgs query's where arguments
         */
        public FilteredQueryBuilder(final String where, final String[] whereArgs) {
            this.where = where;
            this.whereArgs = whereArgs;
            this.filters = new ArrayList<>();
        }

        /**
         * Appends a filter. New filters can be created by calling `new CardBlacklistFilter(blacklist)`.
         * @param filter the filter to apply when building the query
         */
        public void withFilter(final QueryFilter filter) {
            filters.add(filter);
        }

        /**
         * Builds the composed query.
         */
        public FilteredQuery build() {
            // Filters run in the order they were added. Each one wraps the clause built so far and
            // puts its args after the earlier ones, so the '?' positions and the args stay
            // aligned.
            for (final QueryFilter filter: filters) {
                where = filter.appendWhereClause(where);
                whereArgs = filter.appendWhereArgs(whereArgs);
            }

            return new FilteredQuery(where, whereArgs);
        }
    }
}
