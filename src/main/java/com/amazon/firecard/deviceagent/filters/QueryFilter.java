package com.amazon.firecard.deviceagent.filters;

/**
 * A filter that extends a query's where clause and arguments.
 */
public interface QueryFilter {
    /**
     * Should return the arguments that should be added to the sql query.
     * @param originalWhereArgs The original list of where arguments of the query.
     * @return "originalWhereArgs" + "The arguments of this filter."
     */
    String[] appendWhereArgs(final String[] originalWhereArgs);

    /**
     * Should return the where clause that should be in the sql query.
     * @param originalWhereClause The original where clause of the query.
     * @return "originalWhereClause" + "The where clause of this filter."
     */
    String appendWhereClause(final String originalWhereClause);
}
