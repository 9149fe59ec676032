/*
 * Defines an item that pairs a main descriptive image with a logo image and a start and end time
 * held as plain long values. The Builder takes all four values in its constructor and keeps them
 * in final fields, so there is no way to change them after that; create copies them into the item
 * and validate requires both images. The copy constructor passes the images through CopyUtils.copy
 * and copies the times by value. equals and hashCode both cover the superclass state, both images
 * and both times.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class EventsDescriptiveImageItem extends Item {
    private DescriptiveImageItem mainItem;
    private DescriptiveImageItem logoItem;
    private long startTime;
    private long endTime;

    /**
     * Default constructor for JSON creator.
     */
    private EventsDescriptiveImageItem() {
    }

    /**
     * Unlike the copy constructor, this path stores the builder's image references directly
     * without CopyUtils.copy.
     */
    EventsDescriptiveImageItem(Builder builder) {
        super(builder);
        this.mainItem = builder.mainItem;
        this.logoItem = builder.logoItem;
        // Times are stored as given; nothing here converts units or compares start with end.
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
    }

    /**
     * Copy constructor for {@link Copyable}.
     *
     * @params imageItem the object to copy the values from
     */
    EventsDescriptiveImageItem(EventsDescriptiveImageItem imageItem) {
        super(imageItem);
        this.mainItem = CopyUtils.copy(imageItem.mainItem);
        this.logoItem = CopyUtils.copy(imageItem.logoItem);
        this.startTime = imageItem.startTime;
        this.endTime = imageItem.endTime;
    }

    @Override
    public EventsDescriptiveImageItem copy() {
        return new EventsDescriptiveImageItem(this);
    }

    public DescriptiveImageItem getMainItem() {
        return mainItem;
    }

    public DescriptiveImageItem getLogoItem() {
        return logoItem;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash, folds in each image with the 31 multiplier (null counts
        // as 0), then mixes in both times through Objects.hash, which boxes them to Long. These
        // are the same fields equals compares, so equal items get equal hashes.
        int hash = super.hashCode();
        hash = 31 * hash + (mainItem == null ? 0 : mainItem.hashCode());
        hash = 31 * hash + (logoItem == null ? 0 : logoItem.hashCode());
        return Objects.hash(hash, startTime, endTime);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Returns false for null, for other types, or when the inherited Item fields differ,
        // before any field of this class is compared.
        if (!(object instanceof EventsDescriptiveImageItem) || !super.equals(object)) {
            return false;
        }
        EventsDescriptiveImageItem other = (EventsDescriptiveImageItem) object;
        // Each image is compared null-safely, so two null images count as equal; the times must
        // match exactly.
        return ((mainItem == null) ? other.mainItem == null : mainItem.equals(other.mainItem)) &&
                ((logoItem == null) ? other.logoItem == null : logoItem.equals(other.logoItem)) &&
                startTime == other.startTime &&
                endTime == other.endTime;
    }

    public static final class Builder extends Item.Builder<EventsDescriptiveImageItem, EventsDescriptiveImageItem.Builder> {
        /**
         * The fields are final and there are no with-methods, so the values given to the
         * constructor are the ones create uses.
         */
        private final DescriptiveImageItem mainItem;
        private final DescriptiveImageItem logoItem;
        private final long startTime;
        private final long endTime;

        /**
         * Default Builder for {@link EventsDescriptiveImageItem}.
         */
        public Builder(final DescriptiveImageItem mainItem, final DescriptiveImageItem logoItem,
                       long startTime, long endTime) {
            this.mainItem = mainItem;
            this.logoItem = logoItem;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * Creates {@link EventsDescriptiveImageItem} from the specified values.
         *
         * @return {@link EventsDescriptiveImageItem} with the specified values
         */
        @Override
        protected EventsDescriptiveImageItem create() {
            return new EventsDescriptiveImageItem(this);
        }

        /**
         * Checks if values set in {@link EventsDescriptiveImageItem} are valid.
         *
         * @param object object to check
         * @throws ValidationException if the specified parameters are not set appropriately
         */
        @Override
        protected void validate(EventsDescriptiveImageItem object) throws ValidationException {
            // A built item therefore always has both images, and the template's getImages puts
            // both into its flattened list.
            ValidationUtils.checkNotNull(object.mainItem, "mainItem");
            ValidationUtils.checkNotNull(object.logoItem, "logoItem");
            ValidationUtils.checkNotNull(object.startTime, "startTime");
            ValidationUtils.checkNotNull(object.endTime, "endTime");
        }

        @Override
        protected EventsDescriptiveImageItem.Builder getBuilder() {
            return this;
        }
    }
}
