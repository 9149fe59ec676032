package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;

/**
 * {@link BaseHeaderTemplate} represents all {@link Template}'s with a {@link TextItem} that can be
 * present at the top of the {@link Card}.
 *
 * This abstracts the {@link #header} field from {@link Template}'s to create this new representation.
 * This class is inherited by {@link Template}'s that contain a header {@link TextItem}. If you
 * write a new template, consider setting new templates to inherit from this class.
 *
 * @param <I> the type of item supported by this template.
 * @see BaseHeaderFooterTemplate
 * @see BaseItemTemplate
 * @see HeaderDisplay
 * @see TextItem
 */
public abstract class BaseHeaderTemplate<I extends Item> extends BaseItemTemplate<I>
    implements HeaderDisplay {

    private TextItem header;

    protected BaseHeaderTemplate() {
    }

    BaseHeaderTemplate(Builder builder) {
        super(builder);

        this.header = CopyUtils.copy(builder.header);
    }

    // copy-constructor, subclasses must override copy
    BaseHeaderTemplate(BaseHeaderTemplate template) {
        super(template);

        this.header = CopyUtils.copy(template.getHeaderLines());
    }

    @Override
    public TextItem getHeaderLines() {
        return header;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        BaseHeaderTemplate that = (BaseHeaderTemplate) obj;

        return header != null ? header.equals(that.header) : that.header == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (header != null ? header.hashCode() : 0);
        return result;
    }

    abstract static class Builder<T extends BaseHeaderTemplate, I extends Item,
        B extends BaseHeaderTemplate.Builder> extends BaseItemTemplate.Builder<T,I, B> {

        final TextItem header;

        /**
         * Creates an {@link Builder} to create an instance of {@link BaseHeaderTemplate}.
         *
         * @param templateId the unique identifier for this {@link Template}.
         * @param items a {@link List} of {@link Item}'s to show in this card.
         * @param header a {@link TextItem} to be displayed as the header.
         */
        public Builder(int templateId, List<I> items, TextItem header) {
            super(templateId, items);

            this.header = header;
        }
    }
}
