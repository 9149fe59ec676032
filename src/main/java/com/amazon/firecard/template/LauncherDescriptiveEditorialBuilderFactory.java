/*
 * Supplies builders for editorial descriptive templates in four shapes: plain, with header, with
 * footer, and with both. Each shape pairs one editorial ImageItem with a list of
 * DescriptiveImageItem. Each factory method only constructs the matching nested builder. Each
 * builder overrides create() to build the template from its own state and validate() to check the
 * finished template. Every validate() first checks the parts its shape needs, then calls the
 * shared validateTemplate, which accepts template id 83 alone and passes the items to
 * TemplateUtils.checkLargeImagePath. Builder constructors are package-private, so code outside
 * this package reaches them only through these factory methods.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

public class LauncherDescriptiveEditorialBuilderFactory implements EditorialDescriptiveTemplateFactory {

    /**
     * @inheritDoc
     */
    @Override
    public TemplateBuilder getEditorialDescriptiveTemplate(int templateId,
                                                           ImageItem editorialItem,
                                                           List<DescriptiveImageItem> items) {
        // No validation happens here. An unsupported id or an empty item list is rejected only
        // when the builder's validate() runs on the built template.
        return new TemplateBuilder(templateId, editorialItem, items);
    }

    /**
     * @inheritDoc
     */
    @Override
    public HeaderTemplateBuilder getEditorialDescriptiveHeaderTemplate(
            int templateId, ImageItem editorialItem, List<DescriptiveImageItem> items, TextItem header) {
        return new HeaderTemplateBuilder(templateId, editorialItem, items, header);
    }

    /**
     * Follows the same pattern as the other factory methods: the footer passes through unchecked
     * until validate() runs.
     */
    @Override
    public FooterTemplateBuilder getEditorialDescriptiveFooterTemplate(
            int templateId, ImageItem editorialItem, List<DescriptiveImageItem> items, TextItem footer) {
        return new FooterTemplateBuilder(templateId, editorialItem, items, footer);
    }

    /**
     * @inheritDoc
     */
    @Override
    public HeaderFooterTemplateBuilder getEditorialDescriptiveHeaderFooterTemplate(int templateId,
                                                                                   ImageItem editorialItem,
                                                                                   List<DescriptiveImageItem> items,
                                                                                   TextItem header, TextItem footer) {
        return new HeaderFooterTemplateBuilder(templateId, editorialItem, items, header, footer);
    }

    /**
     * Shared final check for all four builders, run after each builder's own null and emptiness
     * checks. The id test comes first, so a template with id 82 fails here before its items are
     * looked at. The error message names the factory interface, not this class.
     */
    private static void validateTemplate(final BaseItemTemplate<DescriptiveImageItem> template)
            throws ValidationException {
        if (template.getTemplateId() != 83) {
            throw new ValidationException(
                    String.format("template id (%s) is not compatible with %s", template.getTemplateId(),
                            EditorialDescriptiveTemplateFactory.class.getSimpleName()));
        }
        TemplateUtils.checkLargeImagePath(template.getItems());
    }

    /**
     * Concrete Builder for EditorialDescriptiveTemplate
     */
    public static class TemplateBuilder extends EditorialDescriptiveTemplate.Builder<
            EditorialDescriptiveTemplate, TemplateBuilder> {

        /**
         * Package-private, so only code in this package, such as the factory method above, can
         * construct this builder.
         */
        TemplateBuilder(int templateId,
                        ImageItem editorial,
                        List<DescriptiveImageItem> items) {
            super(templateId, editorial, items);
        }

        @Override
        protected EditorialDescriptiveTemplate create() {
            return new EditorialDescriptiveTemplate(this);
        }

        @Override
        protected void validate(EditorialDescriptiveTemplate template) throws ValidationException {
            // Items are checked for emptiness before validateTemplate hands them to
            // checkLargeImagePath, so an empty list is reported under the name "Items".
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
            validateTemplate(template);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            // Returning this lets setters inherited from the generic base builder return the
            // concrete TemplateBuilder type for chaining.
            return this;
        }
    }

    /**
     * Concrete Builder for EditorialDescriptiveHeaderTemplate
     */
    public static class HeaderTemplateBuilder extends EditorialDescriptiveHeaderTemplate.Builder<
            EditorialDescriptiveHeaderTemplate, HeaderTemplateBuilder> {

        HeaderTemplateBuilder(int templateId,
                              ImageItem editorial,
                              List<DescriptiveImageItem> items,
                              TextItem header) {
            super(templateId, editorial, items, header);
        }

        @Override
        protected EditorialDescriptiveHeaderTemplate create() {
            return new EditorialDescriptiveHeaderTemplate(this);
        }

        @Override
        protected void validate(EditorialDescriptiveHeaderTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
            // The header object is null-checked before its lines() is read, so a missing header
            // raises ValidationException rather than NullPointerException.
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            validateTemplate(template);
        }

        @Override
        protected HeaderTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Concrete Builder for EditorialDescriptiveFooterTemplate
     */
    public static class FooterTemplateBuilder extends EditorialDescriptiveFooterTemplate.Builder<
            EditorialDescriptiveFooterTemplate, FooterTemplateBuilder> {

        FooterTemplateBuilder(int templateId,
                              ImageItem editorial,
                              List<DescriptiveImageItem> items,
                              TextItem footer) {
            super(templateId, editorial, items, footer);
        }

        @Override
        protected EditorialDescriptiveFooterTemplate create() {
            return new EditorialDescriptiveFooterTemplate(this);
        }

        @Override
        protected void validate(EditorialDescriptiveFooterTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
            // Uses the same order as the header case: the footer is null-checked before its lines
            // are read.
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
     * Concrete Builder for EditorialDescriptiveHeaderFooterTemplate
     */
    public static class HeaderFooterTemplateBuilder extends EditorialDescriptiveHeaderFooterTemplate.Builder<
            EditorialDescriptiveHeaderFooterTemplate, HeaderFooterTemplateBuilder> {

        HeaderFooterTemplateBuilder(int templateId,
                                    ImageItem editorial,
                                    List<DescriptiveImageItem> items,
                                    TextItem header,
                                    TextItem footer) {
            super(templateId, editorial, items, header, footer);
        }

        @Override
        protected EditorialDescriptiveHeaderFooterTemplate create() {
            return new EditorialDescriptiveHeaderFooterTemplate(this);
        }

        @Override
        protected void validate(EditorialDescriptiveHeaderFooterTemplate template) throws ValidationException {
            // Header and footer are both required and must be non-empty. Header checks run first,
            // so when both are missing the error names the header.
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getEditorialItem(), "Editorial");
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
