package com.amazon.firelauncher.channels;

import com.amazon.firecard.Card;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Comparator;
import java.util.Date;

/**
 * Recency order: the most recently created card first. Cards without a creation time come after
 * those with one; cards created at the same time keep their natural order.
 */
public final class RecencyCardComparators {

    public static final Comparator<LauncherCard> LAUNCHER_CARD_COMPARATOR = new Comparator<LauncherCard>() {
        @Override
        public int compare(final LauncherCard c1, final LauncherCard c2) {
            final int recency = compareCreateTimes(c1.getCreateTime(), c2.getCreateTime());
            return recency != 0 ? recency : DefaultCardComparator.DEFAULT_CARD_COMPARATOR.compare(c1, c2);
        }
    };

    public static final Comparator<Card> CARD_COMPARATOR = new Comparator<Card>() {
        @Override
        public int compare(final Card c1, final Card c2) {
            final int recency = compareCreateTimes(c1.getCreateTime(), c2.getCreateTime());
            return recency != 0 ? recency : c1.compareTo(c2);
        }
    };

    private RecencyCardComparators() {
    }

    private static int compareCreateTimes(final Date t1, final Date t2) {
        if (t1 == null) {
            return t2 == null ? 0 : 1;
        }
        if (t2 == null) {
            return -1;
        }
        // Later times first.
        return t2.compareTo(t1);
    }
}
