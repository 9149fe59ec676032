package com.amazon.firecard.deviceagent.filters;

import android.text.TextUtils;
import android.util.Pair;

import com.amazon.firecard.cda.contract.remote.config.BlacklistEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filter that allows us to blacklist cards based on different attributes.
 */
public class CardBlacklistFilter implements QueryFilter {

    private final String whereAddition;
    private final String[] whereArgsAddition;

    /**
     * Constructs the filter to create a selection appendix from the given blacklist.
     * Note: outcome will be an empty string (matching everything) if blacklist is null or empty, or has only empty entries.
     * @param blacklist The list of blacklisted entries.
     */
    public CardBlacklistFilter(final List<BlacklistEntry> blacklist) {
        // A null or empty list leaves no clause and no args, so both append methods hand back the
        // caller's values unchanged.
        if (blacklist == null || blacklist.isEmpty()) {
            whereAddition = "";
            whereArgsAddition = new String[0];
        } else {
            final StringBuilder whereBuilder = new StringBuilder();
            final List<String> argsBuilder = new ArrayList<>();

            for (final BlacklistEntry blacklistEntry : blacklist) {
                // An entry with all three fields empty would otherwise add " () ", which is not a
                // valid condition, so such entries are dropped.
                if (isEmptyBlacklist(blacklistEntry)) {
                    continue;
                }

                addBlacklistEntry(blacklistEntry, whereBuilder, argsBuilder);
            }

            whereAddition = whereBuilder.toString();
            // Clause and args are built in the same loop, so the args stay in the same order as
            // the '?' placeholders in whereAddition.
            whereArgsAddition = new String[argsBuilder.size()];
            argsBuilder.toArray(whereArgsAddition);
        }
    }

    @Override
    public String[] appendWhereArgs(final String[] whereArgs) {
        if (whereArgs == null || whereArgs.length == 0) {
            // This returns the filter's own array rather than a new one, so callers must not write
            // into it.
            return whereArgsAddition;
        }

        if (whereArgsAddition.length == 0) {
            return whereArgs;
        }

        final String[] result = new String[whereArgs.length + whereArgsAddition.length];

        for (int i = 0; i < whereArgs.length; i++) {
            result[i] = whereArgs[i];
        }

        for (int i = 0; i < whereArgsAddition.length; i++) {
            result[i + whereArgs.length] = whereArgsAddition[i];
        }

        return result;
    }

    @Override
    public String appendWhereClause(String originalWhereClause) {
        if (TextUtils.isEmpty(originalWhereClause)) {
            return whereAddition;
        } else {
            // The original clause is wrapped in parentheses so an OR inside it cannot bind across
            // the added AND.
            return TextUtils.isEmpty(whereAddition) ?
                    originalWhereClause :
                    " (" + originalWhereClause + ") " + " AND " + whereAddition;
        }
    }

    /**
     * Appends the filter part for a single blacklist entry.
     * @param entry The entry for which a filter part will be generated.
     * @param whereBuilder The string builder to add the "where" part to.
     * @param argsBuilder The list to add the "args" part to.
     */
    private static void addBlacklistEntry(final BlacklistEntry entry,
                                          final StringBuilder whereBuilder,
                                          final List<String> argsBuilder) {
        // Entries are joined with AND, so a row is kept only if it escapes every entry.
        if (whereBuilder.length() != 0) {
            whereBuilder.append(" AND ");
        }
        whereBuilder.append(" (");

        // Within one entry the non-empty fields are joined with OR, so a row is excluded only when
        // it equals all of them. For producer "p" and card "c" this gives " (producer_id != ?  OR
        // card_id != ? ) " with args ["p", "c"]. A row with producer "p" and card "d" is kept.
        addBlacklistParams(Arrays.asList(
                new Pair<>("producer_id", entry.getProducerId()),
                new Pair<>("card_id", entry.getCardID()),
                new Pair<>("target", entry.getTarget())), whereBuilder, argsBuilder);

        whereBuilder.append(") ");
    }

    /**
     * Generates the where clause. Each key/value is the name of the column and the blacklisted value.
     * @param listToBlacklist The list of key value pairs to generate the query.
     * @param whereBuilder The string builder to add the "where" part to.
     * @param argsBuilder The list to add the "args" part to.
     */
    private static void addBlacklistParams(final List<Pair<String, String>> listToBlacklist,
                                           final StringBuilder whereBuilder,
                                           final List<String> argsBuilder) {
        // If at least one was added, then we should start adding "OR"
        boolean first  = true;

        for (final Pair<String, String> blacklistEntry : listToBlacklist) {
            // An empty field acts as a wildcard and gets no placeholder or arg.
            if (blacklistEntry.second.isEmpty()) {
                continue;
            }
            if (!first) {
                whereBuilder.append(" OR ");
            }
            whereBuilder.append(blacklistEntry.first);
            whereBuilder.append(" != ? ");
            argsBuilder.add(blacklistEntry.second);

            first = false;
        }
    }

    /**
     * Checks whether a blacklist entry has no producer ID, card ID or target.
     */
    private static boolean isEmptyBlacklist(final BlacklistEntry entry) {
        return entry.getProducerId().isEmpty() &&
                entry.getCardID().isEmpty() &&
                entry.getTarget().isEmpty();
    }
}
