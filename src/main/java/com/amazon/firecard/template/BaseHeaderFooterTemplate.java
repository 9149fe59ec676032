package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;

/**
 * {@link BaseHeaderFooterTemplate} represents all {@link Template}'s with {@link TextItem}'s that
 * can be present at the top and the bottom of the {@link Card}.
 *
 * This class inherits from {@link BaseHeaderTemplate} and {@link FooterDisplay} and adds the
 * footer information to all templates that inherit this class. This class is inherited by
 * {@link Template}'s that have a header and a footer {@link TextItem}. If you write a new template,
 * consider setting new templates to inherit from this class if it is relevant.
 *
 * @param <I> the type of item supported by this template.
 * @see BaseHeaderTemplate
 * @see BaseItemTemplate
 * @see HeaderDisplay
 * @see FooterDisplay
 * @see TextItem
 */
public abstract class BaseHeaderFooterTemplate<I extends Item> extends BaseHeaderTemplate<I>
    implements FooterDisplay {

    private TextItem footer;

    protected BaseHeaderFooterTemplate() {
    }

    BaseHeaderFooterTemplate(Builder builder) {
        super(builder);

        this.footer = CopyUtils.copy(builder.footer);
    }

    // subclasses must override copy
    BaseHeaderFooterTemplate(BaseHeaderFooterTemplate template) {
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

        BaseHeaderFooterTemplate that = (BaseHeaderFooterTemplate) obj;

        return footer != null ? footer.equals(that.footer) : that.footer == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (footer != null ? footer.hashCode() : 0);
        return result;
    }

    abstract static class Builder<T extends BaseHeaderFooterTemplate, I extends Item,
        B extends BaseHeaderFooterTemplate.Builder> extends BaseHeaderTemplate.Builder<T,I, B> {

        final TextItem footer;

        /**
         * Creates a {@link Builder} to create an instance of {@link BaseHeaderFooterTemplate}.
         * @param templateId the unique identifier for this {@link Template}.
         * @param items a {@link List} of {@link Item}'s to show in this card.
         * @param header a {@link TextItem} to be displayed as the header.
         * @param footer a {@link TextItem} to be displayed as the footer.
         */
        public Builder(int templateId, List<I> items,
            TextItem header, TextItem footer) {
            super(templateId, items, header);

            this.footer = footer;
        }
    }
}
