package com.amazon.firelauncher.channels;

import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Comparator;

/**
 * Default card comparator, implemented as per {@link LauncherCard#compareTo}.
 * A null first card is ordered after a non-null second card.
 */
public final class DefaultCardComparator implements Comparator<LauncherCard> {

    public static final Comparator<LauncherCard> DEFAULT_CARD_COMPARATOR = new DefaultCardComparator();

    @Override
    public int compare(final LauncherCard c1, final LauncherCard c2) {
        // A non-null c1 hands every case to compareTo, including a null c2. Two nulls compare as
        // equal.
        if (c1 != null) {
            return c1.compareTo(c2);
        }
        if (c2 == null) {
            return 0;
        }
        return 1;
    }

}
