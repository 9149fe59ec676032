/*
 * Holds a star rating as plain numbers plus a TextItem description, made through its Builder.
 * Accessors use bare field names with no get prefix. copy() copies the primitives by value and
 * duplicates only the description through CopyUtils. equals and hashCode cover all five fields, so
 * two ratings match only when value, maximum, step, count and description all agree.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.BaseBuilder;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.Copyable;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A star rating: its value out of a maximum, the step between values, the number of ratings and
 * a description.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class RatingItem implements Copyable {

    private float value;
    private int maxValue;
    private float step;
    private int ratingCount;
    private TextItem description;

    private RatingItem() {
    }

    private RatingItem(final RatingItem item) {
        this.value = item.value;
        this.maxValue = item.maxValue;
        this.step = item.step;
        this.ratingCount = item.ratingCount;
        this.description = CopyUtils.copy(item.description);
    }

    @Override
    public RatingItem copy() {
        return new RatingItem(this);
    }

    public float value() {
        return value;
    }

    public int maxValue() {
        return maxValue;
    }

    public float step() {
        return step;
    }

    public int ratingCount() {
        return ratingCount;
    }

    public TextItem description() {
        return description;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RatingItem)) {
            return false;
        }
        final RatingItem that = (RatingItem) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        // That keeps equals consistent with the boxed Float hashes that Objects.hash uses.
        return Float.compare(value, that.value) == 0 && maxValue == that.maxValue
                && Float.compare(step, that.step) == 0 && ratingCount == that.ratingCount
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, maxValue, step, ratingCount, description);
    }

    /**
     * Builder for {@link RatingItem} objects. The maximum and the step start at a rating bar's
     * usual five stars in half steps. The builder may be reused: each build takes its current
     * values.
     */
    public static final class Builder extends BaseBuilder<RatingItem, Builder> {

        private float value;
        /**
         * No wither sets maxValue or step, so every item this builder makes has 5 and 0.5f. The
         * value and ratingCount default to 0, and description defaults to null.
         */
        private int maxValue = 5;
        private float step = 0.5f;
        private int ratingCount;
        private TextItem description;

        public Builder withValue(final float value) {
            this.value = value;
            return this;
        }

        public Builder withRatingCount(final int ratingCount) {
            this.ratingCount = ratingCount;
            return this;
        }

        public Builder withDescription(final TextItem description) {
            this.description = description;
            return this;
        }

        @Override
        protected RatingItem create() {
            // Copies the builder's current fields into a new instance. The description is handed
            // over by reference, not copied, so the builder and each item built while it was set
            // hold the same TextItem object.
            final RatingItem item = new RatingItem();
            item.value = value;
            item.maxValue = maxValue;
            item.step = step;
            item.ratingCount = ratingCount;
            item.description = description;
            return item;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
