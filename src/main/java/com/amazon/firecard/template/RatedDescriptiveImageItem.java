/*
 * Pairs a DescriptiveImageItem with a RatingItem on top of the base Item data. Copying, equality
 * and hashing each cover the base part plus both pieces.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A descriptive image with a {@link RatingItem}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class RatedDescriptiveImageItem extends Item {

    private DescriptiveImageItem mainItem;
    private RatingItem ratingItem;

    private RatedDescriptiveImageItem() {
    }

    /**
     * Copies each part through CopyUtils.copy, so a copy's main item and rating are separate
     * objects from the source's.
     */
    private RatedDescriptiveImageItem(final RatedDescriptiveImageItem item) {
        super(item);
        this.mainItem = CopyUtils.copy(item.mainItem);
        this.ratingItem = CopyUtils.copy(item.ratingItem);
    }

    @Override
    public RatedDescriptiveImageItem copy() {
        return new RatedDescriptiveImageItem(this);
    }

    public DescriptiveImageItem getMainItem() {
        return mainItem;
    }

    public RatingItem getRatingItem() {
        return ratingItem;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The super.equals call keeps base Item fields in the comparison. The instanceof test is
        // enough because the class is final.
        if (!(o instanceof RatedDescriptiveImageItem) || !super.equals(o)) {
            return false;
        }
        final RatedDescriptiveImageItem that = (RatedDescriptiveImageItem) o;
        return Objects.equals(mainItem, that.mainItem) && Objects.equals(ratingItem, that.ratingItem);
    }

    @Override
    public int hashCode() {
        // Folds the base hash in with factor 31 over the same fields equals compares, so equal
        // items always hash alike.
        return 31 * super.hashCode() + Objects.hash(mainItem, ratingItem);
    }
}
