/*
 * Supplies builders for editorial templates that pair one editorial ImageItem with a list of
 * ImageItem. There are four shapes: plain, with header lines, with a footer, and with both.
 * Factory methods construct the nested builders and do no checks themselves. Each builder's
 * validate() checks the parts its shape needs on the built template, then ends with the shared
 * validateTemplate, which restricts the id to a fixed set and passes the items to
 * TemplateUtils.checkLargeImagePath. The id set is the same for all four shapes, so any accepted
 * id passes with any shape.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

public class LauncherEditorialBuilderFactory implements EditorialTemplateFactory {

    /**
     * @inheritDoc
     */
    @Override
    public TemplateBuilder getEditorialTemplate(int templateId, ImageItem editorial, List<ImageItem> items) {
        // Returns the builder unvalidated. The id and arguments are checked only when validate()
        // runs on the built template.
        return new TemplateBuilder(templateId, editorial, items);
    }

    /**
     * @inheritDoc
     */
    @Override
    public HeaderTemplateBuilder getEditorialHeaderTemplate(
            int templateId, ImageItem editorial, List<ImageItem> items, TextItem headerLines) {
        return new HeaderTemplateBuilder(templateId, editorial, items, headerLines);
    }

    /**
     * @inheritDoc
     */
    @Override
    public FooterTemplateBuilder getEditorialFooterTemplate(
            int templateId, ImageItem editorial, List<ImageItem> items, TextItem footer) {
        return new FooterTemplateBuilder(templateId, editorial, items, footer);
    }

    /**
     * @inheritDoc
     */
    @Override
    public HeaderFooterTemplateBuilder getEditorialHeaderFooterTemplate(int templateId,
                                                                        ImageItem editorial,
                                                                        List<ImageItem> items,
                                                                        TextItem headerLines,
                                                                        TextItem footer) {
        return new HeaderFooterTemplateBuilder(templateId, editorial, items, headerLines, footer);
    }

    /**
     * Accepts ids 81, 82, 89, 90, 91 and 92 and rejects every other id. For example, id 83 reaches
     * default and throws, with a message naming EditorialTemplateFactory. The id is checked before
     * the item image paths.
     */
    private static void validateTemplate(final BaseItemTemplate<ImageItem> template) throws ValidationException {
        switch (template.getTemplateId()) {
            case 81:
            case 82:
            case 89:
            case 90:
            case 91:
            case 92:
                break;
            default:
                throw new ValidationException(
                        String.format("template id (%s) is not compatible with %s", template.getTemplateId(),
                                EditorialTemplateFactory.class.getSimpleName()));
        }
        // Runs only after the id has passed, and after the calling builder has confirmed the item
        // list is not empty.
        TemplateUtils.checkLargeImagePath(template.getItems());
    }


    /**
     * Concrete builder for EditorialHeaderTemplate
     */
    public static class HeaderTemplateBuilder
            extends EditorialHeaderTemplate.Builder<EditorialHeaderTemplate, HeaderTemplateBuilder> {

        /**
         * Package-private, like the other builder constructors here, so outside this package these
         * builders come only from the factory methods.
         */
        HeaderTemplateBuilder(int templateId, ImageItem editorial, List<ImageItem> items, TextItem header) {
            super(templateId, editorial, items, header);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected EditorialHeaderTemplate create() {
            return new EditorialHeaderTemplate(this);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected void validate(EditorialHeaderTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
            // The header is null-checked before lines() is read, so a missing header yields a
            // ValidationException rather than a NullPointerException.
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            validateTemplate(template);
        }

        @Override
        protected HeaderTemplateBuilder getBuilder() {
            // Returning this lets the generic base builder's chained setters return
            // HeaderTemplateBuilder.
            return this;
        }
    }

    /**
     * Concrete builder for {@link EditorialTemplate}
     */
    public static class TemplateBuilder extends EditorialTemplate.Builder<EditorialTemplate, TemplateBuilder> {

        TemplateBuilder(int templateId, ImageItem editorial, List<ImageItem> items) {
            super(templateId, editorial, items);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected EditorialTemplate create() {
            return new EditorialTemplate(this);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected void validate(EditorialTemplate template) throws ValidationException {
            // Items and the editorial image are checked before the shared id check. A template
            // with an empty list and a bad id therefore reports the empty list first.
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
            validateTemplate(template);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Concrete builder for {@link EditorialFooterTemplate}
     */
    public static class FooterTemplateBuilder
            extends EditorialFooterTemplate.Builder<EditorialFooterTemplate, FooterTemplateBuilder> {

        FooterTemplateBuilder(int templateId, ImageItem editorial, List<ImageItem> items, TextItem footer) {
            super(templateId, editorial, items, footer);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected EditorialFooterTemplate create() {
            return new EditorialFooterTemplate(this);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected void validate(EditorialFooterTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
            // A footer is required here and must have at least one line. A null footer is caught
            // before lines() is called.
            ValidationUtils.checkNotNull(template.getFooter(), "footer");
            ValidationUtils.checkNotEmpty(template.getFooter().lines(), "footer lines");
            validateTemplate(template);
        }

        @Override
        protected FooterTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Concrete builder for {@link EditorialHeaderFooterTemplate}
     */
    public static class HeaderFooterTemplateBuilder extends EditorialHeaderFooterTemplate.Builder<
            EditorialHeaderFooterTemplate, HeaderFooterTemplateBuilder> {

        HeaderFooterTemplateBuilder(int templateId,
                                    ImageItem editorial,
                                    List<ImageItem> items,
                                    TextItem header,
                                    TextItem footer) {
            super(templateId, editorial, items, header, footer);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected EditorialHeaderFooterTemplate create() {
            return new EditorialHeaderFooterTemplate(this);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected void validate(EditorialHeaderFooterTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
            // All six part checks must pass before the id check runs. Header errors are raised
            // before footer errors, and each null check precedes its lines() read.
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            ValidationUtils.checkNotNull(template.getFooter(), "footer");
            ValidationUtils.checkNotEmpty(template.getFooter().lines(), "footer lines");
            validateTemplate(template);
        }

        @Override
        protected HeaderFooterTemplateBuilder getBuilder() {
            return this;
        }
    }

}
