package com.amazon.firecard.deviceagent.filters;

import android.content.ContentValues;

import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.cda.contract.remote.config.OverrideEntry;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The job of this is to apply field overrides on ContentValues before insert into database.  It
 * operates in two modes:
 *
 * <ol>
 * <li>{@link #addOverrideFields} - does the actual overriding of card values,
 * this is done while applying a card update</li>
 * <li>{@link #clearOverrides} - which restores the previously saved original values to
 * ensure we don't keep applying multiple overrides to card values. This is
 * done while getting the existing values from the database</li>
 * </ol>
 *
 */
public class OverrideManager {
    public static final String TAG = FireLog.getTag(OverrideManager.class);

    private List<OverrideEntry> overrideEntries;

    /**
     * Field initializers run before the constructor body, so acceptableOverrides already exists
     * here even though it is declared further down.
     */
    public OverrideManager() {
        // pull the original values of overridable fields on update & insert
        // so they are not lost
        addAcceptableOverride("group_id", "group_id_orig");
        addAcceptableOverride("rank", "rank_orig");
        addAcceptableOverride("first_seen", "first_seen_orig");
        addAcceptableOverride("target", "target_orig");
    }

    private final List<Map.Entry<String, String>> acceptableOverrides = new ArrayList<>();

    /**
     * Adds an override to the list of acceptable overrides
     *
     * @param key name of the field
     * @param value name of the field to save surrogate values
     */
    private void addAcceptableOverride(final String key, final String value) {
        // Each entry pairs an overridable column (key) with the column that keeps its original
        // value (value). setValue has no effect.
        acceptableOverrides.add(new Map.Entry<String, String>() {
            @Override
            public String getKey() {
                return key;
            }
            @Override
            public String getValue() {
                return value;
            }
            @Override
            public String setValue(String value) {
                return null;
            }
        });
    }

    /**
     * Set the override entries
     * @param overrideEntries override entries to apply
     */
    public void setOverrideEntries(final List<OverrideEntry> overrideEntries) {
        // The caller's list is copied and sorted by ascending priority. Matching entries are
        // applied in this order, and each put overwrites the one before it for the same column.
        final List<OverrideEntry> newOverrides = new ArrayList<OverrideEntry>(overrideEntries);
        Collections.sort(newOverrides, new Comparator<OverrideEntry>() {
            public int compare(final OverrideEntry o1, final OverrideEntry o2) {
                return o1.getPriority() - o2.getPriority(); // sort highest priority last so it wins
            }
        });
        this.overrideEntries = newOverrides;
    }

    /**
     * Mutates the supplied ContentValues to apply any configured override values. This also saves the
     * original values to save columns so they can be reinstated if needed since SQLite does not
     * keep the old values after an update.
     * @param cv values to be inserted into database
     */
    public void addOverrideFields(final ContentValues cv) {
        for (Map.Entry<String, String> acceptableOverride : acceptableOverrides) {
            // Originals are saved before any early return, so the *_orig columns are filled even
            // with no entries or a FOR_YOU target. A column missing from cv saves null.
            cv.put(acceptableOverride.getValue(), cv.getAsString(acceptableOverride.getKey()));
        }

        if (overrideEntries == null) {
            return;
        }

        // skip override if target is FOR_YOU
        final String targetValue = CardContentValueUtils.getTarget(cv);
        // FOR_YOU cards are never overridden, although their originals are still saved above.
        if ("FOR_YOU".equals(targetValue)) {
            return;
        }

        final String producerId = CardContentValueUtils.getProducerId(cv);
        final String cardId = CardContentValueUtils.getCardId(cv);

        for (OverrideEntry entry : overrideEntries) {
            // Each matchesOn flag makes that field required to match; a flag that is off acts as a
            // wildcard. An entry with no flags set applies to every card.
            if (entry.matchesOnProducerId() && (!entry.getProducerId().equals(producerId))) {
                continue;
            }

            if (entry.matchesOnCardId() && (!entry.getCardID().equals(cardId))) {
                continue;
            }

            if (entry.matchesOnTarget() && !(entry.getTargetKey().equals(targetValue))) {
                continue;
            }

            final Set<Map.Entry<String, Object>> overrides = entry.getOverrides().valueSet();
            for (Map.Entry<String, Object> override : overrides) {
                // Only the four columns with a save column may be overridden, so clearOverrides
                // can always restore what was changed. Other keys are ignored.
                if (!validOverride(override.getKey())) {
                    continue;
                }

                if (override.getValue() != null) {
                    cv.put(override.getKey(), override.getValue().toString());
                } else if (nullableOverride(override.getKey())) {
                    // group_id is the only column that may be set to null. A null value for any
                    // other column goes to warnOrDie and is not applied.
                    cv.put(override.getKey(), (String) null);
                } else {
                    RuntimeUtils.warnOrDie(TAG,
                            String.format("Null override for %s is not allowed, ignoring",  override.getKey()));
                }
            }
        }
    }

    private boolean validOverride(final String column) {
        boolean isValid = false;

        for (Map.Entry<String, String> acceptableOverride : acceptableOverrides) {
            if (column.equals(acceptableOverride.getKey())) {
                isValid = true;
            }
        }
        return isValid;
    }

    private boolean nullableOverride(final String column) {
        return column.equals("group_id");
    }

    /**
     * Mutates the supplied ContentValues to restore the original values saved in the alternate
     * columns. This is needed as SQLite will lose the old values after an update and this allows
     * us to recover those values.
     * @param cv values to restore
     */
    public void clearOverrides(final ContentValues cv) {
        // This must run on values read back from the database before addOverrideFields runs again.
        // Otherwise the *_orig columns would capture already overridden values. Example: with rank
        // 5 overridden to 1, the row holds rank=1 and rank_orig=5, and this restores rank=5.
        for (Map.Entry<String, String> acceptableOverride : acceptableOverrides) {
            cv.put(acceptableOverride.getKey(), cv.getAsString(acceptableOverride.getValue()));
        }
    }
}
