package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;
import java.util.Objects;

/**
 * {@link BaseTextEditorialHeaderFooterTemplate} represents all {@link Template}'s with a header,
 * a footer, an editorial text and a link.
 *
 * This class inherits from {@link BaseHeaderFooterTemplate} and {@link TextEditorialDisplay}. This class
 * is inherited by {@link Template}'s that contain a {@link #link} and {@link #editorialText}.
 *
 * @param <I> the type of item supported by this template.
 * @see BaseHeaderFooterTemplate
 * @see BaseItemTemplate
 * @see HeaderDisplay
 * @see TextItem
 */
public abstract class BaseTextEditorialHeaderFooterTemplate<I extends Item> extends
    BaseHeaderFooterTemplate<I> implements TextEditorialDisplay {
    private String editorialText;

    private TextItem link;

    protected BaseTextEditorialHeaderFooterTemplate() {
    }

    BaseTextEditorialHeaderFooterTemplate(BaseTextEditorialHeaderFooterTemplate.Builder builder) {
        super(builder);

        this.editorialText = builder.editorialText;
        this.link = CopyUtils.copy(builder.link);
    }

    // copy-constructor, subclasses must override copy
    BaseTextEditorialHeaderFooterTemplate(
        BaseTextEditorialHeaderFooterTemplate template) {
        super(template);

        this.editorialText = template.getEditorialText();
        this.link = CopyUtils.copy(template.link);
    }

    @Override
    public String getEditorialText() {
        return editorialText;
    }

    @Override
    public TextItem getLink() {
        return link;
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

        BaseTextEditorialHeaderFooterTemplate that = (BaseTextEditorialHeaderFooterTemplate) obj;
        return Objects.equals(link, that.link)
            && Objects.equals(editorialText, that.editorialText);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(link);
        result = result + Objects.hash(editorialText);
        return result;
    }

    /**
     * The builder to create a {@link BaseTextEditorialHeaderFooterTemplate}.
     */
    public abstract static class Builder<T extends BaseTextEditorialHeaderFooterTemplate,
        I extends Item, B extends BaseTextEditorialHeaderFooterTemplate.Builder> extends
        BaseHeaderFooterTemplate.Builder<T, I, B> {

        String editorialText;
        TextItem link;

        /**
         * Creates an {@link Builder} to create an instance of {@link BaseTextEditorialHeaderFooterTemplate}.
         *
         * @param templateId the unique identifier for this {@link Template}.
         * @param items a {@link List} of {@link Item}'s to show in this card.
         * @param header a {@link TextItem} to be displayed as the header.
         * @param footer a {@link TextItem} to be displayed as the footer.
         */
        public Builder(int templateId, List<I> items,
            TextItem header, TextItem footer) {
            super(templateId, items, header, footer);
        }

        /**
         * Sets the {@link #link} field.
         *
         * @param link a {@link TextItem} to provide a link of the {@link TextItem}'s.
         * @return this builder.
         */
        public B withLink(TextItem link) {
            this.link = link;
            return getBuilder();
        }

        /**
         * Sets the {@link #editorialText} field.
         *
         * @param editorialText the {@link String} represented on the {@link Template}.
         * @return this builder.
         */
        public B withEditorialText(String editorialText) {
            this.editorialText = editorialText;
            return getBuilder();
        }
    }
}
