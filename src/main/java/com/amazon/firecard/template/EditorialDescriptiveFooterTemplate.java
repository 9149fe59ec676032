package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;

/**
 * A footer template that displays an editorial image item and a list of descriptive image items
 * with a footer.
 *
 * <h2>Supports</h2>
 * <ul>
 *   <li>{@link DescriptiveImageItem} items</li>
 *   <li>One {@link TextItem} footer item</li>
 *   <li>One {@link ImageItem} editorial item</li>
 * </ul>
 *
 * <p>Is an {@link EditorialDisplay} as it can display an editorial item.</p>
 */
@SuppressWarnings("unused")
public class EditorialDescriptiveFooterTemplate
        extends BaseFooterTemplate<DescriptiveImageItem> implements EditorialDisplay {

    private ImageItem editorialItem;
    private Integer backgroundColor;

    // Default constructor for deserialization
    protected EditorialDescriptiveFooterTemplate() {
        super();
    }

    EditorialDescriptiveFooterTemplate(Builder builder) {
        super(builder);
        this.editorialItem = CopyUtils.copy(builder.editorialItem);
        this.backgroundColor = builder.backgroundColor;
    }

    EditorialDescriptiveFooterTemplate(EditorialDescriptiveFooterTemplate template) {
        super(template);
        this.editorialItem = CopyUtils.copy(template.getEditorialItem());
        this.backgroundColor = template.getBackgroundColor();
    }

    @Override
    public Template copy() {
        return new EditorialDescriptiveFooterTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return getItems();
    }

    @Override
    public ImageItem getEditorialItem() {
        return editorialItem;
    }

    @Override
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Builder for creation of immutable EditorialDescriptiveFooterTemplate instances.
     *
     * @param <T> Instance of the template.
     * @param <B> Instance of the builder.
     */
    public static abstract class Builder<T extends BaseFooterTemplate, B extends BaseFooterTemplate.Builder>
            extends BaseFooterTemplate.Builder<T, DescriptiveImageItem, B> {
        private final ImageItem editorialItem;
        private Integer backgroundColor;

        public Builder(int templateId,
                ImageItem editorialItem,
                List<DescriptiveImageItem> items,
                TextItem footer) {
            super(templateId, items, footer);
            this.editorialItem = editorialItem;
        }

        /**
         * Add a background color to the editorial items
         *
         * @param color Any valid Color Integer value
         * @return Builder instance.
         */
        public Builder<T, B> withBackgroundColor(Integer color) {
            this.backgroundColor = color;
            return this;
        }
    }
}
