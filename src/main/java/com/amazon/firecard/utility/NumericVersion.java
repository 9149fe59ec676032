package com.amazon.firecard.utility;

import java.util.Arrays;

/**
 * A version made of numeric positions, such as 1.3.0. Versions compare position by position from
 * the left; a missing position counts as 0, so 1.3 and 1.3.0 compare equal.
 */
public class NumericVersion implements Comparable<NumericVersion> {

    private final int[] numerics;

    public NumericVersion(final int... numerics) {
        this.numerics = numerics == null ? new int[0] : numerics.clone();
    }

    /**
     * Parses a dotted version such as "1.3.0".
     *
     * @throws NumberFormatException if a position is not a number
     */
    public NumericVersion(final String version) throws NumberFormatException {
        this(parse(version));
    }

    private static int[] parse(final String version) throws NumberFormatException {
        if (version == null) {
            throw new NumberFormatException("null version");
        }
        final String[] parts = version.split("\\.", -1);
        final int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }

    /**
     * @return the number of positions
     */
    public int length() {
        return numerics.length;
    }

    /**
     * The positions from {@code start} (inclusive) to {@code end} (exclusive). Positions past the
     * end of this version are left out, so the result may be shorter, or empty.
     */
    public NumericVersion subversion(final int start, final int end) {
        final int from = Math.min(Math.max(start, 0), numerics.length);
        final int to = Math.max(from, Math.min(end, numerics.length));
        return new NumericVersion(Arrays.copyOfRange(numerics, from, to));
    }

    /**
     * @return the positions joined by dots, e.g. "1.3.0"; an empty version gives ""
     */
    public String toDottedString() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numerics.length; ++i) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(numerics[i]);
        }
        return sb.toString();
    }

    @Override
    public int compareTo(final NumericVersion other) {
        final int length = Math.max(numerics.length, other.numerics.length);
        for (int i = 0; i < length; ++i) {
            final int mine = i < numerics.length ? numerics[i] : 0;
            final int theirs = i < other.numerics.length ? other.numerics[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return toDottedString();
    }
}
