/*
 * Supplies a builder for tagged templates that carry a header and a footer. Its validate requires
 * non-empty items and a non-null header and footer, each with lines. Then
 * validateHeaderFooterTemplate accepts only ids 17 and 25 and runs the TemplateUtils
 * large-and-small image path check for tagged items.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

public class LauncherTaggedBuilderFactory implements TaggedTemplateFactory {

    private static void validateHeaderFooterTemplate(TaggedHeaderFooterTemplate t) throws ValidationException {
        switch (t.getTemplateId()) {
            case 17:
            case 25:
                break;
            default:
                throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                        + LauncherTaggedBuilderFactory.class.getSimpleName());
        }
        // Uses the tagged-item variant of the path check because the items here are TaggedItem,
        // not ImageItem.
        TemplateUtils.checkLargeAndSmallImagePathForTaggedItems(t.getItems());
    }

    @Override
    public HeaderFooterBuilder getTaggedHeaderFooterTemplate(int templateId, List<TaggedItem> items, TextItem header,
            TextItem footer) {
        // Only wraps the arguments; the id is checked later by validate.
        return new HeaderFooterBuilder(templateId, items, header, footer);
    }

    public static class HeaderFooterBuilder
            extends TaggedHeaderFooterTemplate.Builder<TaggedHeaderFooterTemplate, HeaderFooterBuilder> {

        public HeaderFooterBuilder(int templateId, List<TaggedItem> images, TextItem head, TextItem footer) {
            super(templateId, images, head, footer);
        }

        @Override
        protected TaggedHeaderFooterTemplate create() {
            return new TaggedHeaderFooterTemplate(this);
        }

        @Override
        protected void validate(TaggedHeaderFooterTemplate t) throws ValidationException {
            // Order matters here: an empty item list is reported before a missing header, and each
            // null check comes before the lines() call on that object.
            ValidationUtils.checkNotEmpty(t.getItems(), "Items");
            ValidationUtils.checkNotNull(t.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(t.getHeaderLines().lines(), "header lines");
            ValidationUtils.checkNotNull(t.getFooter(), "footer");
            ValidationUtils.checkNotEmpty(t.getFooter().lines(), "footer lines");
            LauncherTaggedBuilderFactory.validateHeaderFooterTemplate(t);
        }

        @Override
        protected HeaderFooterBuilder getBuilder() {
            return this;
        }
    }

}
