/*
 * Represents template id 17, whose items are TaggedItem values, each with a main
 * DescriptiveImageItem, alongside a header string and a footer TextItem. Two derived structures
 * sit beside the items. getImages fills imageCache from TaggedItem.extractImages. itemsByMainItem
 * maps each main item to its TaggedItem, so removeItem accepts either kind of item. Both are built
 * lazily on first use and are left out of JSON, equals and hashCode. Neither constructor sets
 * them, so each new or copied template rebuilds them on demand.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Template17 contains a list of {@link TaggedItem}, a header and a footer. The images of the tagged items
 * are extracted and cached by {@link #getImages()}.
 *
 * @see Template
 */

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@JsonIgnoreProperties({"imageCache", "itemsByMainItem"})
public final class Template17 extends Template {
    private List<TaggedItem> items;
    private String header;
    private TextItem footer;

    /** cache to improve performance */
    private List<ImageItem> imageCache;

    /** maps to improve performance */
    private Map<DescriptiveImageItem, TaggedItem> itemsByMainItem;

    /**
     * Used for deserialization
     */

    private Template17() { }

    private Template17(Builder builder) {
        super(builder);
        header = builder.header;
        // A fresh ArrayList means items added to the builder after build do not reach this
        // template.
        items = new ArrayList<>(builder.items);
        footer = builder.footer;
    }

    private Template17(Template17 template) {
        super(template);
        header = template.header;
        footer = CopyUtils.copy(template.footer);
        items = CopyUtils.copyList(template.items);
    }

    @Override
    public Template17 copy() {
        return new Template17(this);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public List<ImageItem> getImages() {
        // Extracted once and then reused; only removeItem resets it, so changes made through
        // getItems() do not show here once the cache exists.
        if (imageCache == null) {
            imageCache = TaggedItem.extractImages(items);
        }
        return imageCache;
    }

    public List<TaggedItem> getItems() {
        return items;
    }

    @Override
    public boolean removeItem(final Item item) {
        final TaggedItem taggedItem = getAssociatedTaggedItem(item);
        if (taggedItem != null && items != null) {
            // Cleared before the removal is tried, so the next getImages call re-extracts even
            // when remove finds nothing.
            imageCache = null;
            if (items.remove(taggedItem)) {
                // Keeps the lookup map in step with the list, so a later lookup by the same main
                // item yields null rather than the removed TaggedItem.
                removeAssociatedTaggedItem(taggedItem);
                return true;
            }
        }
        return false;
    }

    private TaggedItem getAssociatedTaggedItem(final Item item) {
        if (item instanceof TaggedItem) {
            return (TaggedItem) item;
        } else if (item instanceof DescriptiveImageItem) {
            associateTaggedItemsIfNeeded();
            return itemsByMainItem.get(item);
        }
        return null;
    }

    private void removeAssociatedTaggedItem(final TaggedItem taggedItem) {
        if (taggedItem != null && itemsByMainItem != null) {
            itemsByMainItem.remove(taggedItem.getMainItem());
        }
    }

    private void associateTaggedItemsIfNeeded() {
        // Built only once, when still null and items exist; null entries are skipped, and if two
        // tagged items have equal main items the later one in the list wins the map slot.
        if(itemsByMainItem == null && items != null){
            itemsByMainItem = new HashMap<DescriptiveImageItem, TaggedItem>(items.size());
            for(TaggedItem item: items){
                if (item != null) {
                    itemsByMainItem.put(item.getMainItem(), item);
                }
            }
        }
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public TextItem getFooter() {
        return footer;
    }

    @Override
    public int getTemplateId() {
        return 17;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (other instanceof Template17 && super.equals(other) ) {
            final Template17 that = (Template17) other;

            return ((this.header == null) ? that.header == null : this.header.equals(that.header)) &&
                    ((this.items == null) ? that.items == null : this.items.equals(that.items)) &&
                    ((this.footer == null) ? that.footer == null : this.footer.equals(that.footer));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 31 * hash + ((header == null) ? 0 : header.hashCode());
        hash = 31 * hash + ((items == null) ? 0 : items.hashCode());
        hash = 31 * hash + ((footer == null) ? 0 : footer.hashCode());
        return hash;
    }

    /**
     * Builder used to create {@link Template17}. Validation fails if the items are empty
     * or lack the required large and small image paths.
     */
    public final static class Builder extends Template.Builder<Template17, Builder>{
        private final List<TaggedItem> items = new ArrayList<>();
        private String header;
        private TextItem footer;

        public Builder(){ }

        public Builder withItem(final TaggedItem item) {
            items.add(item);
            return this;
        }

        public Builder withItems(List<TaggedItem> images) {
            items.clear();
            if (images != null) {
                items.addAll(images);
            }
            return this;
        }

        public Builder clearItems() {
            return withItems(null);
        }

        public Builder withHeader(String header) {
            this.header = header;
            return this;
        }

        public Builder withFooter(TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }

        @Override
        protected Template17 create() {
            return new Template17(this);
        }

        @Override
        protected void validate(Template17 template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.items, "items");
            // Uses the TaggedItem-specific path check from TemplateUtils instead of the one for
            // plain DescriptiveImageItem lists.
            TemplateUtils.checkLargeAndSmallImagePathForTaggedItems(template.items);
        }
    }
}
