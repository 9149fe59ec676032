/*
 * Half-open range from start up to but not including end, with size and center cached on each set;
 * every empty range is stored as 0 to 0, so all empty ranges compare equal.
 */
package com.amazon.firelauncher.images;

/**
 * A small utility class that is used to represent a range.
 *
 * Instances of this class are mutable.
 */
class IndexRange {
    private int start;
    private int end;

    /**
     * Derived from start and end and recomputed in set, so equals and hashCode leave them out.
     */
    private transient int center;
    private transient int size;

    public IndexRange() {
        set(0, 0);
    }

    public IndexRange set(final int start, final int end) {
        // With start at least 0 and not above end, end is non-negative too.
        if (start > end || start < 0) {
            throw new IllegalArgumentException("Invalid start (" + start + ") and/or end (" + end
                    + ") for bounds.");
        }

        if (start == end) {
            this.start = 0;
            this.end = 0;
        } else {
            this.start = start;
            this.end = end;
        }

        // Example: set(3, 8) gives size 5 and center 5, from (3 + 8) / 2 rounded down; set(4, 4)
        // becomes 0 to 0 with size 0.
        size = end - start;
        center = (this.start + this.end) / 2;
        return this;
    }

    public IndexRange set(final IndexRange range) {
        if (range == null) {
            // A null range clears this one to empty.
            return set(0, 0);
        } else {
            return set(range.start, range.end);
        }
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getCenter() {
        return center;
    }

    public int getSize() {
        return size;
    }

    public boolean contains(final int position) {
        // end is exclusive, so an empty range contains nothing.
        return position >= start && position < end;
    }

    @Override
    public int hashCode() {
        return (end + 31) * 31 + start;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (object instanceof IndexRange) {
            IndexRange range = (IndexRange) object;
            return end == range.end && start == range.start;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "IndexRange [start=" + start + ", end=" + end + "]";
    }
}
