package com.amazon.firelauncher.reccardproducer.users;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Implementation class for Locale
 */
public class UserLocale implements Locale {
    /**
     * COR values that get no ROW keys. Any other COR, null included, is treated as rest of world.
     */
    private static final Set<String> s_USCORSet = new HashSet<>(
            Arrays.asList("US", "VI", "PR", "GU", "AS", "MP"));
    private final String cor;
    private final String pfm;
    private final String[] keys;

    /**
     * A null cor or pfm appears as "null" inside the keys. A null cor or pfm equals only another null.
     */
    public UserLocale(final String cor, final String pfm) {
        this.cor = cor;
        this.pfm = pfm;
        // Keys run from most to least specific. For example, cor "DE" with pfm "P1" gives DE_P1,
        // ROW_P1, DE, ROW, P1, default.
        final String corPfm = cor + "_" + pfm;
        if (isRestOfWorld(cor)) {
            keys = new String[]{corPfm, "ROW_" + pfm, cor, "ROW", pfm, "default"};
        } else {
            keys = new String[]{corPfm, cor, pfm, "default"};
        }
    }

    private static boolean isRestOfWorld(final String corStr) {
        return !s_USCORSet.contains(corStr);
    }

    @Override
    public String getCor() {
        return cor;
    }

    @Override
    public String getPfm() {
        return pfm;
    }

    @Override
    public String[] getSuppressionKeys() {
        // Returns the internal array itself, so changes made by a caller alter this locale's keys.
        return keys;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other == null || !(other instanceof UserLocale)) {
            // if the other object is not same type
            result = false;
        } else if (this == other) {
            // if the other object is of same type but has same address
            result = true;
        } else {
            UserLocale otherUserLocale = (UserLocale) other;
            // if the other object is of same type but has different address, check cor and pfm value
            result = (Objects.equals(this.cor, otherUserLocale.getCor())
                    && (Objects.equals(this.pfm, otherUserLocale.getPfm())));
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cor, pfm);
    }
}
