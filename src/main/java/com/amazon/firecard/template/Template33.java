/*
 * Represents a card template with id 33. It holds an optional header string, a required list of
 * DescriptiveImageItem entries and an optional TextItem footer. Instances come only from the
 * nested Builder or from copy(). create() hands the builder's fields to the private constructor,
 * and validate() checks the items of the built instance. Because of the JsonTypeInfo annotation,
 * Jackson writes the concrete class name into serialized JSON so the right subtype can be
 * restored. getImages returns the live items list, so removeItem and callers edit the same list
 * the template holds.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Template with a header, a list of items and a footer.
 * <p>
 * <b>Item Attributes:</b><br>
 * Source - DescriptiveImageItem. Required. Maps to items - a list of DescriptiveImageItem,
 * each with a large and a small image path.
 * <p>
 * <b>Global Attributes:</b><br>
 * Header - String. Optional. Maps to header.
 * <p>
 * Footer - TextItem. Optional. Maps to footer.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template33 extends Template {

    private String header;
    /**
     * The builder path always assigns a new ArrayList here. The no-argument constructor leaves it
     * null, which is why the accessors below guard against null.
     */
    private List<DescriptiveImageItem> items;
    private TextItem footer;

    /**
     * Leaves every field null; getItemCount, removeItem, equals and hashCode all allow for that.
     */
    private Template33() {

    }

    private Template33(final Template33.Builder builder) {
        super(builder);
        this.header = builder.header;
        // Copies the builder's list into a fresh ArrayList, so later withItem or withItems calls
        // on the same builder do not change this template; header and footer are taken by
        // reference.
        this.items = new ArrayList<DescriptiveImageItem>(builder.items);
        this.footer = builder.footer;
    }

    /**
     * Backs copy(). Footer and items go through CopyUtils, while the header String is shared as
     * is, since a String cannot change.
     */
    private Template33(final Template33 that) {
        super(that);
        this.header = that.header;
        this.footer = CopyUtils.copy(that.footer);
        this.items = CopyUtils.copyList(that.items);
    }

    @Override
    public Template33 copy() {
        return new Template33(this);
    }

    @Override
    public int getItemCount() {
        // An instance with null items reports 0 instead of throwing.
        return (items != null)? items.size() : 0;
    }

    @Override
    public List<DescriptiveImageItem> getImages() {
        // Hands out the internal list, not a copy, so edits through it also change equals and
        // hashCode.
        return items;
    }

    @Override
    public boolean removeItem(Item item) {
        // Only DescriptiveImageItem entries can be in items, so any other Item, such as the
        // footer's TextItem, gets false without touching the list.
        if (item instanceof DescriptiveImageItem) {
            // List.remove drops just the first element equal to item and reports whether one was
            // found.
            return items != null && items.remove(item);
        } else {
            return false;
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
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null; super.equals compares the state held by the base Template.
        if (!(o instanceof Template33) || !super.equals(o)) {
            return false;
        }
        final Template33 template = (Template33)o;
        // Two nulls count as equal. items is compared element by element, in order, through
        // List.equals.
        return (header == null ? template.header == null : header.equals(template.header))
            && (items == null ? template.items == null : items.equals(template.items))
            && (footer == null ? template.footer == null : footer.equals(template.footer));
    }

    @Override
    public int hashCode() {
        // Folds the base hash and the three fields with multiplier 31. For example, base hash 1
        // with all fields null gives 1*31*31*31 = 29791; int overflow simply wraps.
        int hashCode = super.hashCode();
        hashCode *= 31;
        hashCode += (header == null) ? 0 : header.hashCode();
        hashCode *= 31;
        hashCode += (items == null) ? 0 : items.hashCode();
        hashCode *= 31;
        return hashCode + ((footer == null) ? 0 : footer.hashCode());
    }

    @Override
    public int getTemplateId() {
        // Fixed id for this layout; templates 33 to 38 each return their own number.
        return 33;
    }

    public static final class Builder extends Template.Builder<Template33, Template33.Builder> {

        private String header;
        /**
         * Final and refilled in place, so the list object never changes for the builder's
         * lifetime.
         */
        private final List<DescriptiveImageItem> items;
        private TextItem footer;

        public Builder() {
            this.items = new ArrayList<DescriptiveImageItem>();
        }

        public Template33.Builder withItem(final DescriptiveImageItem item) {
            items.add(item);
            return this;
        }

        /**
         * Replaces rather than appends: withItem(a).withItems(List.of(b, c)) ends with [b, c], and
         * null leaves the list empty.
         */
        public Template33.Builder withItems(final List<DescriptiveImageItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            return this;
        }

        public Template33.Builder clearItems() {
            return withItems(null);
        }

        public Template33.Builder withHeader(final String header) {
            this.header = header;
            return this;
        }

        public Template33.Builder withFooter(final TextItem footer) {
            this.footer = footer;
            return this;
        }

        @Override
        protected Template33 create() {
            return new Template33(this);
        }

        @Override
        protected void validate(final Template33 template) throws ValidationException {
            // Checks the template's own copied list, not the builder's. checkNotEmpty runs before
            // the large and small image path check, and either may throw ValidationException.
            ValidationUtils.checkNotEmpty(template.items, "items");
            TemplateUtils.checkLargeAndSmallImagePaths(template.items);
        }

        @Override
        protected Template33.Builder getBuilder() {
            // Returns this builder under its concrete type, so chained calls inherited from
            // Template.Builder still reach withItem and the other setters.
            return this;
        }
    }
}
