package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;

/**
 * {@link BaseFooterTemplate} represents all {@link Template}'s with a {@link TextItem} that can be
 * present at the bottom of the {@link Card}.
 *
 * This abstracts the {@link #footer} field from {@link Template}'s to create this new representation.
 * This class is inherited by {@link Template}'s that contain a footer {@link TextItem}. If you
 * write a new template, consider setting new templates to inherit from this class.
 *
 * @param <I> the type of item supported by this template.
 * @see Template
 * @see BaseHeaderFooterTemplate
 * @see BaseHeaderTemplate
 * @see BaseItemTemplate
 * @see HeaderDisplay
 * @see FooterDisplay
 * @see TextItem
 */
public abstract class BaseFooterTemplate<I extends Item> extends BaseItemTemplate<I>
    implements FooterDisplay {

    private TextItem footer;

    protected BaseFooterTemplate() {
    }

    BaseFooterTemplate(Builder builder) {
        super(builder);

        this.footer = CopyUtils.copy(builder.footer);
    }

    // copy-constructor, subclasses must override copy
    BaseFooterTemplate(BaseFooterTemplate template) {
        super(template);

        this.footer = CopyUtils.copy(template.getFooter());
    }

    @Override
    public TextItem getFooter() {
        return footer;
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

        BaseFooterTemplate that = (BaseFooterTemplate) obj;

        return footer != null ? footer.equals(that.footer) : that.footer == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (footer != null ? footer.hashCode() : 0);
        return result;
    }

    abstract static class Builder<T extends BaseFooterTemplate, I extends Item,
        B extends BaseFooterTemplate.Builder> extends BaseItemTemplate.Builder<T,I, B> {

        final TextItem footer;

        /**
         * Creates an {@link Builder} to create an instance of {@link BaseFooterTemplate}.
         *
         * @param templateId the unique identifier for this {@link Template}.
         * @param items a {@link List} of {@link Item}'s to show in this card.
         * @param footer a {@link TextItem} to be displayed as the footer.
         */
        public Builder(int templateId, List<I> items, TextItem footer) {
            super(templateId, items);

            this.footer = footer;
        }
    }
}
