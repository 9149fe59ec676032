/*
 * A header/footer template whose items are TaggedItem composites, with two lazily built caches
 * over the item list. getImages flattens each tagged item's main item and image tags into a cached
 * list. removeItem accepts either a TaggedItem or a bare DescriptiveImageItem, resolving the
 * latter through a map from main item to tagged item. A successful removal resets the image cache
 * and drops the map entry, so both follow the item list. The copy constructor leaves both caches
 * null, so a copy rebuilds them on first use.
 */
package com.amazon.firecard.template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple header/footer template with optional tagged images below main items.
 */
public class TaggedHeaderFooterTemplate extends BaseHeaderFooterTemplate<TaggedItem> {
    private List<ImageItem> imageCache;
    /**
     * Built once; after that only removeAssociatedTaggedItem keeps it current. If two tagged items
     * share a main item, the later one wins.
     */
    private Map<DescriptiveImageItem, TaggedItem> itemsByMainItem;

    /**
     * Create a TaggedHeaderFooterTemplate for deserialization.
     */
    protected TaggedHeaderFooterTemplate() {
    }

    TaggedHeaderFooterTemplate(final Builder builder) {
        super(builder);
    }

    /**
     * Neither cache is assigned here, so the copy starts with both null.
     */
    TaggedHeaderFooterTemplate(final TaggedHeaderFooterTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new TaggedHeaderFooterTemplate(this);
    }

    @Override
    public List<ImageItem> getImages() {
        // If getItems() is null, extractImages returns null, so the cache stays null and is
        // recomputed on each call.
        if (imageCache == null) {
            imageCache = TaggedItem.extractImages(getItems());
        }
        return imageCache;
    }

    @Override
    public boolean removeItem(final Item item) {
        TaggedItem taggedItem = getAssociatedTaggedItem(item);
        if (taggedItem == null || getItems() == null) {
            return false;
        }

        // Reset even if the remove below fails, which only costs a rebuild on the next getImages.
        imageCache = null;
        if (getItems().remove(taggedItem)) {
            removeAssociatedTaggedItem(taggedItem);
            return true;
        } else {
            return false;
        }
    }

    private TaggedItem getAssociatedTaggedItem(final Item item) {
        if (item instanceof TaggedItem) {
            return (TaggedItem) item;
        } else if (item instanceof DescriptiveImageItem) {
            associateTaggedItemsIfNeeded();
            // The lookup relies on DescriptiveImageItem equals and hashCode matching the stored
            // main item.
            return itemsByMainItem == null ? null : itemsByMainItem.get(item);
        }
        return null;
    }

    private void removeAssociatedTaggedItem(final TaggedItem taggedItem) {
        if (taggedItem != null && itemsByMainItem != null) {
            itemsByMainItem.remove(taggedItem.getMainItem());
        }
    }

    private void associateTaggedItemsIfNeeded() {
        if (itemsByMainItem == null) {
            if (getItems() != null) {
                itemsByMainItem = new HashMap<>(getItems().size());
                for (final TaggedItem taggedItem : getItems()) {
                    // Null entries are skipped, so they can never be found or removed through a
                    // main item.
                    if (taggedItem != null) {
                        itemsByMainItem.put(taggedItem.getMainItem(), taggedItem);
                    }
                }
            }
        }
    }

    /**
     * Builder for {@link TaggedHeaderFooterTemplate} object. Collect fields and construct.
     * Must be subclassed to provide the correct type and builder.
     */
    public static abstract class Builder<T extends TaggedHeaderFooterTemplate,
            B extends Builder>
            extends BaseHeaderFooterTemplate.Builder<T, TaggedItem, B> {

        /**
         * Create a new TaggedHeaderFooterTemplate builder
         *
         * @param templateId Template identifier
         * @param items      Template items
         * @param header     Header
         * @param footer     Footer
         */
        public Builder(final int templateId,
                       final List<TaggedItem> items,
                       final TextItem header,
                       final TextItem footer) {
            super(templateId, items, header, footer);
        }
    }
}
