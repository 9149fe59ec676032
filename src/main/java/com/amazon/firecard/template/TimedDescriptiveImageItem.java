package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A TimedDescriptiveImageItem is a DescriptiveImageItem that contains time when event was last
 * updated.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class TimedDescriptiveImageItem extends Item {
    /**
     * Both fields are required: the builder accepts nulls, but validate rejects a missing
     * imageItem or timeItem.
     */
    private DescriptiveImageItem imageItem;
    private TimeItem timeItem;

    @SuppressWarnings("unused")
    private TimedDescriptiveImageItem() {}

    /**
     * Create an item from the given builder.
     *
     * @param builder
     *        The builder created by the user
     */
    TimedDescriptiveImageItem(final Builder builder) {
        super(builder);
        imageItem = builder.imageItem;
        timeItem = builder.timeItem;
    }

    /**
     * Copy constructor used by copy(). Nested items go through CopyUtils.copy, whereas the builder
     * constructor stores the references it was given.
     */
    TimedDescriptiveImageItem(final TimedDescriptiveImageItem item) {
        super(item);
        imageItem = CopyUtils.copy(item.imageItem);
        timeItem = CopyUtils.copy(item.timeItem);
    }

    /**
     * Get the image item.
     *
     * @return the image item
     */
    public DescriptiveImageItem getImageItem() {
        return imageItem;
    }

    /**
     * Get the time item.
     *
     * @return the time when the image was updated
     */
    public TimeItem getTimeItem() {
        return timeItem;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof TimedDescriptiveImageItem)) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        final TimedDescriptiveImageItem that = (TimedDescriptiveImageItem) o;
        // Null-aware comparison, so two instances that both lack imageItem or timeItem still
        // compare equal.
        return (imageItem != null ? imageItem.equals(that.imageItem) : that.imageItem == null) &&
                (timeItem != null ? timeItem.equals(that.timeItem) : that.timeItem == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals. A null field contributes 0.
        result = 31 * result + (imageItem == null ? 0 : imageItem.hashCode());
        result = 31 * result + (timeItem == null ? 0 : timeItem.hashCode());
        return result;
    }

    @Override
    public Item copy() {
        return new TimedDescriptiveImageItem(this);
    }

    /**
     * Builder for the {@link TimedDescriptiveImageItem}.
     */
    public static final class Builder extends Item.Builder<TimedDescriptiveImageItem, Builder> {

        private final DescriptiveImageItem imageItem;
        private final TimeItem timeItem;

        /**
         * Create an instance of {@link Builder}.
         * @param imageItem object containing information about an image
         * @param timeItem object containing information about a time
         */
        public Builder(final DescriptiveImageItem imageItem,
                       final TimeItem timeItem) {
            // Nulls are accepted here and rejected only later by validate.
            this.imageItem = imageItem;
            this.timeItem = timeItem;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected TimedDescriptiveImageItem create() {
            return new TimedDescriptiveImageItem(this);
        }

        @Override
        protected void validate(final TimedDescriptiveImageItem item) throws ValidationException {
            // Checks the built item's fields, which came from this builder, so a null passed to
            // the Builder constructor fails here.
            ValidationUtils.checkNotNull(item.imageItem, "imageItem");
            ValidationUtils.checkNotNull(item.timeItem, "timeItem");
        }
    }
}
