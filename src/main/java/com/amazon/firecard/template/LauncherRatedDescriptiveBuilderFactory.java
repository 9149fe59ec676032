/*
 * Supplies a builder for rated descriptive templates that have a header and a footer. The
 * builder's validate requires non-empty items and a non-null header and footer, each with at least
 * one line. It then calls validateHeaderFooterTemplate, which accepts only id 47 and runs the
 * large image path check on the images.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

public class LauncherRatedDescriptiveBuilderFactory implements RatedDescriptiveTemplateFactory {

    private static void validateHeaderFooterTemplate(RatedDescriptiveHeaderFooterTemplate t)
            throws ValidationException {
        // Any id other than 47, such as 48, throws with this class's simple name in the message.
        if (t.getTemplateId() != 47) {
            throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                    + LauncherRatedDescriptiveBuilderFactory.class.getSimpleName());
        }
        TemplateUtils.checkLargeImagePath(t.getImages());
    }

    @Override
    public HeaderFooterBuilder getRatedDescriptiveHeaderFooterTemplate(int templateId,
            List<RatedDescriptiveImageItem> images, TextItem header, TextItem footer) {
        // The arguments are stored as given; nothing is checked until validate.
        return new HeaderFooterBuilder(templateId, images, header, footer);
    }

    public static class HeaderFooterBuilder
            extends RatedDescriptiveHeaderFooterTemplate.Builder<RatedDescriptiveHeaderFooterTemplate, HeaderFooterBuilder> {

        public HeaderFooterBuilder(int templateId, List<RatedDescriptiveImageItem> imageItems, TextItem header,
                TextItem footer) {
            super(templateId, imageItems, header, footer);
        }

        @Override
        protected RatedDescriptiveHeaderFooterTemplate create() {
            return new RatedDescriptiveHeaderFooterTemplate(this);
        }

        @Override
        protected void validate(RatedDescriptiveHeaderFooterTemplate t) throws ValidationException {
            ValidationUtils.checkNotEmpty(t.getItems(), "RatedDescriptiveImageItems");
            // The header and footer are each null-checked before lines() is called on them, so a
            // missing one surfaces as ValidationException rather than NullPointerException.
            ValidationUtils.checkNotNull(t.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(t.getHeaderLines().lines(), "header lines");
            ValidationUtils.checkNotNull(t.getFooter(), "footer");
            ValidationUtils.checkNotEmpty(t.getFooter().lines(), "footer lines");
            LauncherRatedDescriptiveBuilderFactory.validateHeaderFooterTemplate(t);
        }

        @Override
        protected HeaderFooterBuilder getBuilder() {
            return this;
        }

    }

}
