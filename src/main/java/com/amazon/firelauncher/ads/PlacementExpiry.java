package com.amazon.firelauncher.ads;

import java.util.Objects;

/**
 * Identifies the expiry of a placement.
 */
class PlacementExpiry {
    private String id;
    /**
     * Boxed so that equals() can compare through Objects.equals. The constructor never stores null
     * here.
     */
    private Long expiry;

    /**
     * Constructs a PlacementExpiry
     *
     * @param id the ID of the placement
     * @param expiry the expiry of the placement, expressed as Unix Epoch time milliseconds
     */
    PlacementExpiry(String id, long expiry) {
        this.id = id;
        this.expiry = expiry;
    }

    String getId() {
        return id;
    }

    /**
     * Answers whether this expiry instance has passed beyond the expiry.
     * @return true when the placement identified by this instance has passed its expiry, false otherwise
     */
    boolean isExpired() {
        // Compares strictly, so at exactly the expiry millisecond the placement is not yet
        // expired. This uses the wall clock, so clock changes shift the result.
        return System.currentTimeMillis() > expiry;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, expiry);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlacementExpiry)) return false;
        PlacementExpiry expiry1 = (PlacementExpiry) o;
        return Objects.equals(id, expiry1.id) &&
                Objects.equals(expiry, expiry1.expiry);
    }
}
