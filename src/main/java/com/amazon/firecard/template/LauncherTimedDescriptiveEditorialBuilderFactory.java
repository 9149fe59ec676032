/*
 * Supplies a builder for editorial timed descriptive header templates, which hold an editorial
 * image item alongside the timed image items. The factory method returns a new builder, and create
 * passes the builder itself to the template constructor. validate checks items, the editorial item
 * and the header before the id and large image path check.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

/**
 * Factory for constructing {@link EditorialTimedDescriptiveHeaderTemplate} templates.
 */
public class LauncherTimedDescriptiveEditorialBuilderFactory implements EditorialTimedDescriptiveHeaderTemplateFactory {

    @Override
    public TemplateBuilder getEditorialTimedDescriptiveHeaderTemplate(
            final int templateId,
            final ImageItem editorialItem,
            final List<TimedDescriptiveImageItem> images,
            final TextItem header
    ) {
        return new TemplateBuilder(templateId, editorialItem, images, header);
    }

    public static class TemplateBuilder extends EditorialTimedDescriptiveHeaderTemplate.Builder<
            EditorialTimedDescriptiveHeaderTemplate, TemplateBuilder> {

        public TemplateBuilder(
                final int templateId,
                final ImageItem editorialItem,
                final List<TimedDescriptiveImageItem> images,
                final TextItem header
        ) {
            super(templateId, editorialItem, images, header);
        }

        @Override
        protected EditorialTimedDescriptiveHeaderTemplate create() {
            // The builder's collected state becomes the template; nothing is checked until
            // validate runs on the result.
            return new EditorialTimedDescriptiveHeaderTemplate(this);
        }

        @Override
        protected void validate(final EditorialTimedDescriptiveHeaderTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            // The editorial item is only null-checked here; the large image path check below runs
            // on getImages().
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            // Follows the header null check so lines() is never called on a missing header.
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            // Runs last, so missing items, editorial item or header are reported before an
            // unsupported id.
            validateTemplate(template);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Validates that the Template Type is supported and that its images use large image paths
     *
     * @param template template to be validated
     */
    private static void validateTemplate(final EditorialTimedDescriptiveHeaderTemplate template)
            throws ValidationException {
        // Only id 93 is accepted; for example, 74, which the timed descriptive factory allows,
        // throws here.
        switch (template.getTemplateId()) {
            case 93:
                break;
            default:
                throw new ValidationException("template id (" + template.getTemplateId() + ") is not compatible with"
                        + " LauncherTimedDescriptiveBuilderFactory");
        }

        // Runs only once the id is accepted.
        TemplateUtils.checkLargeImagePath(template.getImages());
    }

}
