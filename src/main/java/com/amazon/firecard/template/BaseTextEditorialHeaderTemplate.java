package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;
import java.util.Objects;

/**
 * {@link BaseTextEditorialHeaderTemplate} represents all {@link Template}'s with a header,
 * an editorial text and a link.
 *
 * This class inherits from {@link BaseHeaderTemplate} and {@link TextEditorialDisplay}. This class
 * is inherited by {@link Template}'s that contain a {@link #link} and {@link #editorialText}.
 *
 * @param <I> the type of item supported by this template.
 * @see BaseHeaderTemplate
 * @see BaseItemTemplate
 * @see HeaderDisplay
 * @see TextItem
 */
public abstract class BaseTextEditorialHeaderTemplate<I extends Item> extends
    BaseHeaderTemplate<I> implements TextEditorialDisplay {
    private String editorialText;

    private TextItem link;

    protected BaseTextEditorialHeaderTemplate() {
    }

    BaseTextEditorialHeaderTemplate(BaseTextEditorialHeaderTemplate.Builder builder) {
        super(builder);

        this.editorialText = builder.editorialText;
        this.link = CopyUtils.copy(builder.link);
    }

    // copy-constructor, subclasses must override copy
    BaseTextEditorialHeaderTemplate(
        BaseTextEditorialHeaderTemplate template) {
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

        BaseTextEditorialHeaderTemplate that = (BaseTextEditorialHeaderTemplate) obj;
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
     * The builder to create a {@link BaseTextEditorialHeaderTemplate}.
     */
    public abstract static class Builder<T extends BaseTextEditorialHeaderTemplate,
        I extends Item, B extends BaseTextEditorialHeaderTemplate.Builder> extends
        BaseHeaderTemplate.Builder<T, I, B> {

        String editorialText;
        TextItem link;

        /**
         * Creates an {@link Builder} to create an instance of {@link BaseTextEditorialHeaderTemplate}.
         *
         * @param templateId the unique identifier for this {@link Template}.
         * @param items a {@link List} of {@link Item}'s to show in this card.
         * @param header a {@link TextItem} to be displayed as the header.
         */
        public Builder(int templateId, List<I> items,
            TextItem header) {
            super(templateId, items, header);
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
