package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;
import java.util.Objects;

/**
 * {@link BaseTextualImageEditorialHeaderFooterTemplate} represents all templates
 * with a heading and footnote to present above and below the {@link Card}.
 * <p>
 * This class inherits from {@link BaseTextEditorialHeaderFooterTemplate} and {@link EditorialDisplay}
 * and adds an editorial image and an editorial background color to the editorial text and link.
 * This class is inherited by {@link Template}'s that contain an editorial text, a
 * {@link #editorialImage}, a link, a header and a footer.
 *
 * @param <I> the type of item supported by this template.
 */
public abstract class BaseTextualImageEditorialHeaderFooterTemplate<I extends Item> extends
        BaseTextEditorialHeaderFooterTemplate<I> implements EditorialDisplay {

    private ImageItem editorialImage;
    private Integer editorialBackgroundColor;

    protected BaseTextualImageEditorialHeaderFooterTemplate() {
    }

    BaseTextualImageEditorialHeaderFooterTemplate(
            BaseTextualImageEditorialHeaderFooterTemplate.Builder builder) {
        super(builder);
        this.editorialImage = CopyUtils.copy(builder.editorialImage);
        this.editorialBackgroundColor = builder.editorialBackgroundColor;
    }

    // subclasses must override copy
    BaseTextualImageEditorialHeaderFooterTemplate(
            BaseTextualImageEditorialHeaderFooterTemplate template) {
        super(template);
        this.editorialImage = CopyUtils.copy(template.getEditorialItem());
        this.editorialBackgroundColor = template.getBackgroundColor();
    }

    /**
     * Gets the editorial image belonging to the {@link Template}.
     *
     * @return the {@link #editorialImage}.
     */
    @Override
    public ImageItem getEditorialItem() {
        return editorialImage;
    }

    @Override
    public Integer getBackgroundColor() {
        return editorialBackgroundColor;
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

        BaseTextualImageEditorialHeaderFooterTemplate that =
                (BaseTextualImageEditorialHeaderFooterTemplate) obj;
        return Objects.equals(editorialImage, that.editorialImage)
                && Objects.equals(editorialBackgroundColor, that.editorialBackgroundColor);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(editorialImage);
        result = result + Objects.hash(editorialBackgroundColor);
        return result;
    }

    /**
     * A builder to create an instance of {@link BaseTextualImageEditorialHeaderFooterTemplate}.
     *
     * @param <T> the {@link Template} to be created.
     * @param <I> the type of {@link Item} supported by this template.
     * @param <B> the {@link Builder} that will create the {@link Template}.
     */
    public abstract static class Builder<T extends BaseTextualImageEditorialHeaderFooterTemplate,
            I extends Item, B extends BaseTextualImageEditorialHeaderFooterTemplate.Builder>
            extends BaseTextEditorialHeaderFooterTemplate.Builder<T,I,B> {

        ImageItem editorialImage;
        Integer editorialBackgroundColor;

        /**
         * Creates a {@link Builder} to create an instance of
         * {@link BaseTextualImageEditorialHeaderFooterTemplate}.
         *
         * @param templateId      the unique identifier for this {@link Template}.
         * @param items           a {@link List} of {@link Item}'s to show in
         *                        this card.
         * @param header          a {@link TextItem} to be displayed as the header.
         * @param footer          a {@link TextItem} to be displayed as the footer.
         * @param editorialText   to be displayed in the sidebar.
         * @param link            a link associated with the editorial item.
         */
        public Builder(int templateId, List<I> items,
                       TextItem header, TextItem footer,
                       String editorialText, TextItem link) {
            super(templateId, items, header, footer);
            this.editorialText = editorialText;
            this.link = link;
        }

        /**
         * Sets the {@link BaseTextualImageEditorialHeaderFooterTemplate#editorialBackgroundColor}
         * field.
         *
         * @param editorialBackgroundColor the {@link BaseTextualImageEditorialHeaderFooterTemplate#editorialBackgroundColor}.
         * @return this builder.
         */
        public B withBackgroundColor(Integer editorialBackgroundColor) {
            this.editorialBackgroundColor = editorialBackgroundColor;
            return getBuilder();
        }

        /**
         * Sets the {@link BaseTextualImageEditorialHeaderFooterTemplate#editorialImage}
         * field.
         *
         * @param editorialImage the {@link BaseTextualImageEditorialHeaderFooterTemplate#editorialImage}.
         * @return this builder.
         */
        public B withEditorialImage(ImageItem editorialImage) {
            this.editorialImage = editorialImage;
            return getBuilder();
        }

    }
}
