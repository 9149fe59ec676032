/*
 * Supplies a single builder for an events descriptive template made of images, a header, a footer
 * and an EventsDescription. The factory method only constructs TemplateBuilder. Its validate()
 * checks the built template, using the static validateTemplate to require id 147 and to pass the
 * images to TemplateUtils.checkLargeImagePath.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

public class LauncherEventsDescriptiveBuilderFactory implements EventsDescriptiveTemplateFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public TemplateBuilder getEventsDescriptiveHeaderFooterTemplate(
            final int templateId, final List<EventsDescriptiveImageItem> images, final TextItem header,
            final TextItem footer, final EventsDescription description) {
        return new TemplateBuilder(templateId, images, header, footer, description);
    }

    private static void validateTemplate(final EventsDescriptiveHeaderFooterTemplate template)
            throws ValidationException {
        if (template.getTemplateId() != 147) {
            throw new ValidationException("template id (" + template.getTemplateId()
                    + ") is not compatible with LauncherEventsDescriptiveBuilderFactory");
        }
        TemplateUtils.checkLargeImagePath(template.getImages());
    }

    /**
     * Concrete builder for {@link EventsDescriptiveHeaderFooterTemplate}
     */
    public static class TemplateBuilder
            extends EventsDescriptiveHeaderFooterTemplate.Builder<EventsDescriptiveHeaderFooterTemplate, TemplateBuilder> {

        public TemplateBuilder(final int templateId, final List<EventsDescriptiveImageItem> images,
                               final TextItem header, final TextItem footer, final EventsDescription description) {
            super(templateId, images, header, footer, description);
        }

        @Override
        protected EventsDescriptiveHeaderFooterTemplate create() {
            return new EventsDescriptiveHeaderFooterTemplate(this);
        }

        @Override
        protected void validate(final EventsDescriptiveHeaderFooterTemplate template) throws ValidationException {
            // Items must be non-empty before the id and image checks run. Header checks follow, so
            // a template with id 146 and no header reports the id.
            ValidationUtils.checkNotEmpty(template.getItems(), "EventsDescriptiveImageItems");
            validateTemplate(template);
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            // The footer is optional: null passes, but a footer that is present must have at least
            // one line.
            if (template.getFooter() != null) {
                ValidationUtils.checkNotEmpty(template.getFooter().lines(), "footer lines");
            }
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }
    }

}
