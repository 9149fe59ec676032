/*
 * Supplies launcher builders for timed descriptive templates. The factory method returns a
 * header/footer builder, and a header/tail-action builder can also be constructed directly. In
 * each builder, create hands the builder itself (through getBuilder) to the template constructor,
 * and validate then checks the built template. It checks that items are non-empty, then runs the
 * shared validateTemplate for the template id and large image paths, then checks the header. Only
 * the header/footer builder looks at a footer, and only when one is set.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

/**
 * Factory for constructing header/footer timed descriptive templates.
 */
public class LauncherTimedDescriptiveBuilderFactory implements TimedDescriptiveTemplateFactory {

    @Override
    public TemplateBuilder getTimedDescriptiveHeaderFooterTemplate(
            final int templateId,
            final List<TimedDescriptiveImageItem> images,
            final TextItem header,
            final TextItem footer
    ) {
        // Returns a new builder on every call without checking anything, so a bad id or an empty
        // list only surfaces when the builder validates the template it creates.
        return new TemplateBuilder(templateId, images, header, footer);
    }

    /*
     * Builder for a TimedDescriptiveHeaderTailActionTemplate.
     */
    public static class TimedDescriptiveHeaderTailActionTemplateBuilder
            extends TimedDescriptiveHeaderTailActionTemplate.Builder<
                TimedDescriptiveHeaderTailActionTemplate, TimedDescriptiveHeaderTailActionTemplateBuilder> {

        /**
         * Constructor
         *
         * @param templateId ID of the template
         * @param images list of images to show
         * @param header header information
         */
        public TimedDescriptiveHeaderTailActionTemplateBuilder(
                final int templateId,
                final List<TimedDescriptiveImageItem> images,
                final TextItem header
        ) {
            super(templateId, images, header);
        }

        @Override
        protected TimedDescriptiveHeaderTailActionTemplate create() {
            // getBuilder returns this, so the template is built from this builder's own collected
            // state.
            return new TimedDescriptiveHeaderTailActionTemplate(getBuilder());
        }

        @Override
        protected void validate(final TimedDescriptiveHeaderTailActionTemplate template) throws ValidationException {
            // Items are checked before validateTemplate, so an empty list is reported as such, and
            // an unsupported template id fails before any header check runs.
            ValidationUtils.checkNotEmpty(template.getItems(), "TimedDescriptiveImageItems");
            validateTemplate(template);

            // The null check must come before the lines() call, otherwise a missing header would
            // throw a NullPointerException instead of a ValidationException.
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
        }

        @Override
        protected TimedDescriptiveHeaderTailActionTemplateBuilder getBuilder() {
            return this;
        }
    }

    public static class TemplateBuilder
            extends TimedDescriptiveHeaderFooterTemplate.Builder<TimedDescriptiveHeaderFooterTemplate, TemplateBuilder> {

        /**
         * Constructor
         *
         * @param templateId ID of the template
         * @param images list of images to show
         * @param header header information
         * @param footer footer information
         */
        public TemplateBuilder(
                final int templateId,
                final List<TimedDescriptiveImageItem> images,
                final TextItem header,
                final TextItem footer
        ) {
            super(templateId, images, header, footer);
        }



        @Override
        protected TimedDescriptiveHeaderFooterTemplate create() {
            return new TimedDescriptiveHeaderFooterTemplate(getBuilder());
        }

        @Override
        protected void validate(final TimedDescriptiveHeaderFooterTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "TimedDescriptiveImageItems");
            // Same order as the tail-action builder: items, then id and image paths, then header.
            validateTemplate(template);

            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");

            // footer not required so only check if not null
            if (template.getFooter() != null) {
                // A footer that is present must still carry lines; for example, a null footer
                // passes, but a footer whose lines are empty fails.
                ValidationUtils.checkNotEmpty(template.getFooter().lines(), "footer lines");
            }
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
    private static void validateTemplate(final BaseHeaderTemplate<?> template) throws ValidationException {
        // Both builders share this check through their common BaseHeaderTemplate type. Only ids 74
        // and 107 pass, and any other id throws with the id in the message; for example, 93 is
        // rejected here although the editorial factory accepts it.
        switch (template.getTemplateId()) {
            case 74:
            case 107:
                break;
            default:
                throw new ValidationException("template id (" + template.getTemplateId() + ") is not compatible with"
                        + " LauncherTimedDescriptiveBuilderFactory");
        }

        // Reached only after the id passes, so image paths are checked only for a supported
        // template.
        TemplateUtils.checkLargeImagePath(template.getImages());
    }
}
