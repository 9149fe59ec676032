package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi Text Template.
 */
public class MultiTextTemplate extends BaseTemplate {
    private List<TextItem> textItems;

    private MultiTextTemplate() {}

    /**
     * Creates a new {@link MultiTextTemplate} instance by doing a property-by-property
     * copy of source product.
     *
     * @param product the MultiTextTemplate instance to be copied
     */
    private MultiTextTemplate(final MultiTextTemplate product) {
        super(product);
        this.textItems = CopyUtils.copyList(product.textItems);
    }

    /**
     * Creates a new instance of {@link MultiTextTemplate} instance from a builder object.
     *
     * @param builder builder to build MultiTextTemplate
     */
    MultiTextTemplate(final Builder builder) {
        super(builder);
        this.textItems = CopyUtils.copyList(builder.textItems);
    }

    @Override
    public Template copy() {
        return new MultiTextTemplate(this);
    }

    @Override
    public int getItemCount() {
        return textItems.size();
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return null;
    }

    @Override
    public boolean removeItem(final Item item) {
        return false;
    }

    /**
     * @return textItems as List of {@link TextItem}.
     */
    public List<TextItem> getTextItems() {
        return textItems;
    }

    /**
     * Abstract Builder class for {@link MultiTextTemplate}.
     */
    public abstract static class Builder<T extends MultiTextTemplate,
            B extends com.amazon.firecard.template.MultiTextTemplate.Builder>
            extends BaseTemplate.Builder<T, B> {
        private final List<TextItem> textItems = new ArrayList<>();

        /**
         * Create a new instance of this class.
         *
         * @param templateId
         *              ID of the template {@link BaseTemplate#templateId}.
         * @param textItems
         *              list of text
         */
        public Builder(final int templateId, final TextItem... textItems) {
            super(templateId);

            this.withTextItems(textItems);
        }

        /**
         * @param items the text items to be added to {@link #textItems}; null items are skipped.
         * @return this instance of {@link MultiTextTemplate.Builder}
         */
        public Builder withTextItems(final TextItem... items) {
            if (items != null) {
                for (final TextItem item : items) {
                    if (item != null) {
                        this.textItems.add(item);
                    }
                }
            }
            return this;
        }
    }
}
