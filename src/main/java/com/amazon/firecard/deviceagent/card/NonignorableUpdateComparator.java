package com.amazon.firecard.deviceagent.card;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

/**
 * {@link java.util.Comparator} used to not interrupt {@link com.amazon.firecardman.FireCardManager FireCardManager}
 * with new data from CDA with no material impact on to what has already been sent. Tests equality of every field,
 * treating null and empty presentation data as equal; if a field has changed it's grounds to interrupt the
 * client, if it hasn't it's not.
 */
public class NonignorableUpdateComparator implements Comparator<ContentValues> {
    /**
     * Only these keys are compared, so a change in any other column never counts as an update.
     */
    private static final String[] keys = new String[]{"card_id",
            "producer_id",
            "group_id",
            "expiry",
            "create_time",
            "target",
            "presentation_data",
            "extra_data",
            "rank"};

    @Override
    public int compare(final ContentValues lhs, final ContentValues rhs) {
        // Stops at the first differing key. The result is only 0 for unchanged or -1 for changed.
        for (String key : keys) {
            if ("presentation_data".equals(key)) {
                // The byte arrays will have a different "identity" because they will be loaded from the DB and
                // won't be the same byte array holding the same data.
                byte[] lhsPresentationData = lhs.getAsByteArray(key);
                byte[] rhsPresentationData = rhs.getAsByteArray(key);

                // This assumes that having a null presentation data field is equal to having an empty presentation
                // data field.
                if ((lhsPresentationData != null && lhsPresentationData.length != 0)
                        || (rhsPresentationData != null && rhsPresentationData.length != 0)) {
                    // Reached when at least one side has data, so null against empty is never a
                    // change, but null against non-empty is.
                    if (!Arrays.equals(lhsPresentationData, rhsPresentationData)) {
                        return -1;
                    }
                }
            } else {
                // Objects.equals compares boxed values, so a Long and an Integer holding the same
                // number count as different.
                if (!Objects.equals(lhs.get(key), rhs.get(key))) {
                    return -1;
                }
            }
        }
        return 0;
    }
}
