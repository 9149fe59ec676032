package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a tagged item in a template item collection. It contains a
 * DescriptiveImageItem as {@link #getMainItem() main item}, and a list of image and text items as
 * {@link #getTags() tags}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class TaggedItem extends Item {
    private DescriptiveImageItem mainItem;
    private List<Item> tags;

    /**
     * Extract images from a list of <code>TaggedItem</code> objects.
     *
     * @param items Tagged items to query
     * @return List of extracted image items
     */
    public static List<ImageItem> extractImages(final List<TaggedItem> items) {
        if (items != null) {
            final List<ImageItem> images = new ArrayList<ImageItem>();
            for (final TaggedItem item : items) {
                if (item == null) {
                    continue;
                }
                if (item.getMainItem() != null) {
                    images.add(item.getMainItem());
                }
                if (item.getTags() != null) {
                    for (final Item tag : item.getTags()) {
                        if (tag instanceof ImageItem) {
                            images.add((ImageItem) tag);
                        }
                    }
                }
            }
            return images;
        }
        return null;
    }

    /**
     * Create a new TaggedItem for deserialization.
     */
    protected TaggedItem() {
    }

    TaggedItem(final Builder builder) {
        super(builder);
        mainItem = builder.mainItem;
        tags = new ArrayList<>(builder.tags);
    }

    TaggedItem(final TaggedItem item) {
        super(item);
        mainItem = CopyUtils.copy(item.mainItem);
        tags = CopyUtils.copyList(item.tags);
    }

    @Override
    public TaggedItem copy() {
        return new TaggedItem(this);
    }

    /**
     * Get main item with descriptive information.
     *
     * @return Main item of the tagged composite
     */
    public DescriptiveImageItem getMainItem() {
        return mainItem;
    }

    /**
     * Get tags for main item of the tagged composite.
     *
     * @return Tags for main item of the tagged composite.
     */
    public List<Item> getTags() {
        return tags;
    }

    /**
     * Obtain all tags of a given class.
     *
     * @param <T>   Class of filtered tags
     * @param clazz Class to filter tags by
     * @return List of tags of the requested class
     */
    public <T extends Item> List<T> filterTags(final Class<T> clazz) {
        List<T> out = new LinkedList<>();
        if (clazz != null && getTags() != null) {
            for (final Item tag : getTags()) {
                if (clazz.isInstance(tag)) {
                    out.add((T) tag);
                }
            }
        }
        return out;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((mainItem == null) ? 0 : mainItem.hashCode());
        result = prime * result + ((tags == null) ? 0 : tags.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaggedItem)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final TaggedItem other = (TaggedItem) obj;
        return (mainItem == null ? other.mainItem == null : mainItem.equals(other.mainItem)) &&
                (tags == null ? other.tags == null : tags.equals(other.tags));
    }

    /**
     * Builder for {@link TaggedItem} objects. Collect fields and construct with validation.
     */
    public static class Builder extends Item.Builder<TaggedItem, Builder> {
        private final DescriptiveImageItem mainItem;
        private final List<Item> tags = new ArrayList<>();

        /**
         * Create a new TaggedItem
         *
         * @param mainItem Main item for tagged composite
         */
        public Builder(final DescriptiveImageItem mainItem) {
            this.mainItem = mainItem;
        }

        /**
         * Add an image tag to the item
         *
         * @param tag Image item to add as new image tag
         * @return This builder
         */
        public Builder withImageTag(final ImageItem tag) {
            tags.add(tag);
            return this;
        }

        /**
         * Add a text tag to the item
         *
         * @param tag Text item to add as new text tag
         * @return This builder
         */
        public Builder withTextTag(final TextItem tag) {
            tags.add(tag);
            return this;
        }

        @Override
        protected TaggedItem create() {
            return new TaggedItem(this);
        }

        @Override
        protected void validate(final TaggedItem item) throws ValidationException {
            ValidationUtils.checkNotNull(item.mainItem, "mainItem");
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
