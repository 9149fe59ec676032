package com.amazon.firecard.template;

import java.util.List;

/**
 * {@link DescriptiveImageFooterTemplate} represents all templates intended for displaying
 * {@link DescriptiveImageItem}'s with a footer of type {@link TextItem}.
 * <p>
 * This class inherits from {@link BaseFooterTemplate}.
 *
 * @see DescriptiveImageItem
 * @see BaseFooterTemplate
 */
public class DescriptiveImageFooterTemplate extends
    BaseFooterTemplate<DescriptiveImageItem>
{
    protected DescriptiveImageFooterTemplate() {
    }

    DescriptiveImageFooterTemplate(DescriptiveImageFooterTemplate.Builder builder) {
        super(builder);
    }

    DescriptiveImageFooterTemplate(DescriptiveImageFooterTemplate template) {
        super(template);
    }

    @Override
    public Template copy() {
        return new DescriptiveImageFooterTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return getItems();
    }

    /**
     * A builder to create an instance of {@link DescriptiveImageFooterTemplate}.
     *
     * @param <T> the {@link Template} to be created.
     * @param <B> the {@link Builder} that will create the {@link Template}.
     */
    public abstract static class
        Builder<T extends DescriptiveImageFooterTemplate, B extends
        DescriptiveImageFooterTemplate.Builder>
        extends BaseFooterTemplate.Builder<T, DescriptiveImageItem, B> {
        /**
         * Creates a {@link Builder} to create an instance of {@link DescriptiveImageFooterTemplate}.
         * @param templateId the unique identifier for this {@link Template}.
         * @param images a {@link List} of {@link DescriptiveImageItem}'s to show in this card.
         * @param footer a {@link TextItem} to be displayed as the footer.
         */
        public Builder(
            int templateId,
            List<DescriptiveImageItem> images,
            TextItem footer) {
            super(templateId, images, footer);
        }
    }
}
