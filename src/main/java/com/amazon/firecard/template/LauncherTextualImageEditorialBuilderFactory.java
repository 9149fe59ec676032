package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

/**
 * The factory class to use in launchers for construction of
 * {@link TextualImageEditorialBuilderFactory} templates.
 *
 */
public class LauncherTextualImageEditorialBuilderFactory
        implements TextualImageEditorialBuilderFactory {

    /**
     * Builder for the {@link TextualImageEditorialImageHeaderFooterTemplate} template type.
     */
    public static class TemplateBuilder
            extends TextualImageEditorialImageHeaderFooterTemplate.Builder<
                    TextualImageEditorialImageHeaderFooterTemplate, TemplateBuilder> {
        TemplateBuilder(
                final int imageTemplateId,
                final List<ImageItem> images,
                final TextItem header,
                final TextItem footer,
                final String editorialLink,
                final TextItem linkLines) {
            super(imageTemplateId, images, header, footer, editorialLink, linkLines);
        }

        @Override
        protected TextualImageEditorialImageHeaderFooterTemplate create() {
            return new TextualImageEditorialImageHeaderFooterTemplate(this);
        }

        @Override
        protected void validate(final TextualImageEditorialImageHeaderFooterTemplate template)
                throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotEmpty(template.getEditorialText(), "editorial text");
            ValidationUtils.checkNotNull(template.getLink(), "editorial link");
            ValidationUtils.checkNotEmpty(template.getLink().lines(), "editorial link lines");
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            ValidationUtils.checkNotNull(template.getFooter(), "footer");
            ValidationUtils.checkNotEmpty(template.getFooter().lines(), "footer lines");
            validateTemplate(template);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Constructs a {@link TemplateBuilder} for the {@link TextualImageEditorialImageHeaderFooterTemplate} template.
     *
     * @param templateId ID of the template
     * @param images list of images to show
     * @param headerLines header information
     * @param footerLines footer information
     * @param editorialLink the editorial text
     * @param linkLines the editorial link lines
     */
    @Override
    public TemplateBuilder getTextualImageEditorialImageHeaderFooterTemplateBuilder(final int templateId,
                                                                                    final List<ImageItem> images,
                                                                                    final TextItem headerLines,
                                                                                    final TextItem footerLines,
                                                                                    final String editorialLink,
                                                                                    final TextItem linkLines) {
        return new TemplateBuilder(templateId, images, headerLines, footerLines, editorialLink, linkLines);
    }

    /**
     * Validates that the Template Type is supported and that its images use large image paths
     *
     * @param template template to be validated
     */
    private static void validateTemplate(final TextualImageEditorialImageHeaderFooterTemplate template)
            throws ValidationException {
        switch (template.getTemplateId()) {
            case 125:
            case 126:
                break;
            default:
                throw new ValidationException(String.format("template id (%s) is not compatible with %s",
                        template.getTemplateId(), TextualImageEditorialImageHeaderFooterTemplate.class.getSimpleName()));
        }

        TemplateUtils.checkLargeImagePath(template.getItems());
    }
}
