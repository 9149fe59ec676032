/*
 * Creates builders for descriptive image templates and checks each created template. Items must be
 * non-empty. Any header or footer text the template type has must be present with at least one
 * line. The template id must be one that the matching switch lists, and the items must carry the
 * image paths that id requires. Each builder's validate runs the general checks first and then the
 * static validator for its template type, which throws ValidationException for an unlisted id. The
 * four interface methods return new builders; the icon-item, tail-action and provider builders
 * have no factory method here.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder factory for descriptive templates; each builder checks that the template id is supported
 * and that the items carry the image paths the template needs.
 */
public class LauncherDescriptiveBuilderFactory implements DescriptiveTemplateFactory {

    /**
     * Accepts only the three listed ids and then requires a large image path on the items; any
     * other id throws before image paths are looked at.
     */
    private static void validateTemplate(DescriptiveImageTemplate template) throws ValidationException {
        switch (template.getTemplateId()) {
            case 31:
            case 62:
            case 122:
                break;

            default:
                // The message names the rejected id, so id 5 would give "template id (5) is not
                // compatible with LauncherDescriptiveBuilderFactory".
                throw new ValidationException(
                    "template id (" + template.getTemplateId() + ") is not compatible with LauncherDescriptiveBuilderFactory");
        }

        TemplateUtils.checkLargeImagePath(template.getItems());
    }

    /**
     * Uses the same id-then-image order as validateTemplate with a longer id list; ids 79, 80 and
     * 143 also appear in validateHeaderFooterTemplate, where they likewise need only the large
     * path.
     */
    private static void validateHeaderTemplate(DescriptiveImageHeaderTemplate template) throws ValidationException {
        switch (template.getTemplateId()) {
            case 20:
            case 21:
            case 52:
            case 53:
            case 79:
            case 80:
            case 120:
            case 143:
            case 148:
                break;

            default:
                throw new ValidationException(
                    "template id (" + template.getTemplateId() + ") is not compatible with LauncherDescriptiveBuilderFactory");
        }

        TemplateUtils.checkLargeImagePath(template.getItems());
    }

    /**
     * Only one id is accepted, and its items need both large and small image paths.
     */
    private static void validateFooterTemplate(DescriptiveImageFooterTemplate template) throws ValidationException {
        if (template.getTemplateId() != 41) {
            throw new ValidationException(
                "template id (" + template.getTemplateId() + ") is not compatible with LauncherDescriptiveBuilderFactory");
        }

        TemplateUtils.checkLargeAndSmallImagePaths(template.getItems());
    }

    /**
     * Tail-action templates with a listed id then go through the large image path check; other ids
     * throw first.
     */
    private static void validateHeaderTailActionTemplate(HeaderDescriptiveTailActionTemplate template) throws ValidationException {
        switch (template.getTemplateId()) {
            case 98:
            case 99:
            case 105:
            case 106:
            case 109:
            case 110:
            case 111:
            case 136:
            case 137:
            case 138:
                break;

            default:
                throw new ValidationException(
                    "template id (" + template.getTemplateId() + ") is not compatible with LauncherDescriptiveBuilderFactory");
        }

        TemplateUtils.checkLargeImagePath(template.getItems());
    }

    /**
     * The id decides which image paths the items need. Ids in the first group break out to the
     * large-and-small check after the switch, ids in the second group check only the large path
     * and return, and 23 checks large, medium and small paths. So id 2 leads to the
     * large-and-small check, while id 8 does not.
     */
    private static void validateHeaderFooterTemplate(DescriptiveImageHeaderFooterTemplate template) throws ValidationException {
        switch (template.getTemplateId()) {
            case 2:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 39:
            case 42:
            case 54:
            case 69:
                break;

            // These ids return early, so they skip the large-and-small check below.
            case 8:
            case 19:
            case 22:
            case 40:
            case 65:
            case 68:
            case 79:
            case 80:
            case 143:
                TemplateUtils.checkLargeImagePath(template.getItems());
                return;

            case 23:
                TemplateUtils.checkLargeMediumAndSmallImagePaths(template.getItems());
                return;

            default:
                throw new ValidationException(
                    "template id (" + template.getTemplateId() + ") is not compatible with LauncherDescriptiveBuilderFactory");
        }

        // Reached only by the first group of ids; the other accepted ids returned above, and
        // unlisted ids threw.
        TemplateUtils.checkLargeAndSmallImagePaths(template.getItems());
    }

    /**
     * Only one id is accepted, and its items then need a large image path.
     */
    private static void validateProviderHeaderTemplate(ProviderHeaderTemplate template) throws ValidationException {
        switch (template.getTemplateId()) {
            case 143:
                break;

            default:
                throw new ValidationException(
                    "template id (" + template.getTemplateId() + ") is not compatible with LauncherDescriptiveBuilderFactory");
        }

        TemplateUtils.checkLargeImagePath(template.getItems());
    }

    /**
     * Checks the id only; unlike the other validators, it makes no image path check on the items.
     */
    private static void validateIconItemHeaderTailActionTemplate(IconItemHeaderTailActionTemplate template)
            throws ValidationException {
        switch (template.getTemplateId()) {
            case 103:
            case 108:
                break;

            default:
                throw new ValidationException(
                    "template id (" + template.getTemplateId() + ") is not compatible with LauncherDescriptiveBuilderFactory");
        }
    }

    /**
     * Only creates the builder; the id and items are checked in its validate, not here, so a bad
     * id surfaces only at that point.
     */
    @Override
    public TemplateBuilder getDescriptiveImageTemplate(int templateId, List<DescriptiveImageItem> items) {
        return new TemplateBuilder(templateId, items);
    }

    /**
     * Header lines are passed through unchecked; HeaderTemplateBuilder's validate requires them to
     * be non-null with at least one line.
     */
    @Override
    public HeaderTemplateBuilder getDescriptiveImageHeaderTemplate(int templateId, List<DescriptiveImageItem> items,
            TextItem headerLines) {
        return new HeaderTemplateBuilder(templateId, items, headerLines);
    }

    @Override
    public FooterTemplateBuilder getDescriptiveImageFooterTemplate(int templateId, List<DescriptiveImageItem> items, TextItem footer) {
        return new FooterTemplateBuilder(templateId, items, footer);
    }

    @Override
    public HeaderFooterTemplateBuilder getDescriptiveHeaderFooterTemplate(int templateId, List<DescriptiveImageItem> items,
            TextItem headerLines, TextItem footer) {
        // Items, header and footer all reach the builder as given; nulls and empty lists surface
        // only in validate.
        return new HeaderFooterTemplateBuilder(templateId, items, headerLines, footer);
    }

    /**
     * The same pattern holds for every builder below: create() makes the template from this
     * builder, validate() checks it, and getBuilder() returns this so that chained setters keep
     * the concrete builder type.
     */
    public static class TemplateBuilder extends DescriptiveImageTemplate.Builder<DescriptiveImageTemplate, TemplateBuilder> {

        public TemplateBuilder(int templateId, List<DescriptiveImageItem> items) {
            super(templateId, items);
        }

        @Override
        protected DescriptiveImageTemplate create() {
            return new DescriptiveImageTemplate(this);
        }

        @Override
        protected void validate(DescriptiveImageTemplate template) throws ValidationException {
            // Items are checked first, so an empty list is reported before an unsupported id.
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            LauncherDescriptiveBuilderFactory.validateTemplate(template);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }
    }

    public static class HeaderTemplateBuilder extends DescriptiveImageHeaderTemplate.Builder<DescriptiveImageHeaderTemplate, HeaderTemplateBuilder> {

        public HeaderTemplateBuilder(int templateId, List<DescriptiveImageItem> items, TextItem headerLines) {
            super(templateId, items, headerLines);
        }

        @Override
        protected DescriptiveImageHeaderTemplate create() {
            return new DescriptiveImageHeaderTemplate(this);
        }

        @Override
        protected void validate(DescriptiveImageHeaderTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            // The null check runs before lines() is called on the header, which would otherwise
            // throw a NullPointerException on a missing header.
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            LauncherDescriptiveBuilderFactory.validateHeaderTemplate(template);
        }

        @Override
        protected HeaderTemplateBuilder getBuilder() {
            return this;
        }
    }

    public static class FooterTemplateBuilder extends DescriptiveImageFooterTemplate.Builder<DescriptiveImageFooterTemplate, FooterTemplateBuilder> {
        public FooterTemplateBuilder(int templateId, List<DescriptiveImageItem> items, TextItem footer) {
            super(templateId, items, footer);
        }

        @Override
        protected DescriptiveImageFooterTemplate create() {
            return new DescriptiveImageFooterTemplate(this);
        }

        @Override
        protected void validate(DescriptiveImageFooterTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            // The footer follows the same order: presence first, then its lines.
            ValidationUtils.checkNotNull(template.getFooter(), "footer");
            ValidationUtils.checkNotEmpty(template.getFooter().lines(), "footer lines");
            LauncherDescriptiveBuilderFactory.validateFooterTemplate(template);
        }

        @Override
        protected FooterTemplateBuilder getBuilder() {
            return this;
        }
    }

    public static class HeaderFooterTemplateBuilder
            extends DescriptiveImageHeaderFooterTemplate.Builder<DescriptiveImageHeaderFooterTemplate, HeaderFooterTemplateBuilder> {

        public HeaderFooterTemplateBuilder(int templateId, List<DescriptiveImageItem> items, TextItem headerLines, TextItem footer) {
            super(templateId, items, headerLines, footer);
        }

        @Override
        protected DescriptiveImageHeaderFooterTemplate create() {
            return new DescriptiveImageHeaderFooterTemplate(this);
        }

        @Override
        protected void validate(DescriptiveImageHeaderFooterTemplate template) throws ValidationException {
            // Header checks come before footer checks, and both come before the id and image path
            // checks in validateHeaderFooterTemplate.
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            ValidationUtils.checkNotNull(template.getFooter(), "footer");
            ValidationUtils.checkNotEmpty(template.getFooter().lines(), "footer lines");
            LauncherDescriptiveBuilderFactory.validateHeaderFooterTemplate(template);
        }

        @Override
        protected HeaderFooterTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Built from icon items rather than descriptive image items, and its validate ends in the
     * id-only check.
     */
    public static class IconItemHeaderTailActionTemplateBuilder
            extends IconItemHeaderTailActionTemplate.Builder<IconItemHeaderTailActionTemplate, IconItemHeaderTailActionTemplateBuilder> {

        public IconItemHeaderTailActionTemplateBuilder(int templateId, List<IconItem> items, TextItem headerLines) {
            super(templateId, items, headerLines);
        }

        @Override
        protected IconItemHeaderTailActionTemplate create() {
            return new IconItemHeaderTailActionTemplate(this);
        }

        @Override
        protected void validate(IconItemHeaderTailActionTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            LauncherDescriptiveBuilderFactory.validateIconItemHeaderTailActionTemplate(template);
        }

        @Override
        protected IconItemHeaderTailActionTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builds tail-action templates from descriptive image items; no factory method in this class
     * returns it.
     */
    public static class HeaderTailActionTemplateBuilder
            extends HeaderDescriptiveTailActionTemplate.Builder<HeaderDescriptiveTailActionTemplate, HeaderTailActionTemplateBuilder> {

        public HeaderTailActionTemplateBuilder(int templateId, List<DescriptiveImageItem> items, TextItem headerLines) {
            super(templateId, items, headerLines);
        }

        @Override
        protected HeaderDescriptiveTailActionTemplate create() {
            return new HeaderDescriptiveTailActionTemplate(this);
        }

        @Override
        protected void validate(HeaderDescriptiveTailActionTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            LauncherDescriptiveBuilderFactory.validateHeaderTailActionTemplate(template);
        }

        @Override
        protected HeaderTailActionTemplateBuilder getBuilder() {
            return this;
        }
    }

    public static class ProviderHeaderTemplateBuilder
            extends ProviderHeaderTemplate.Builder<ProviderHeaderTemplate, ProviderHeaderTemplateBuilder> {

        /**
         * The items are copied into a new ArrayList before reaching the base builder, so later
         * changes to the caller's list do not reach it; a null list throws a NullPointerException
         * here.
         */
        public ProviderHeaderTemplateBuilder(int templateId, List<DescriptiveImageItem> items, TextItem headerLines,
                ProviderHeaderTemplate.Provider provider) {
            super(templateId, new ArrayList<>(items), headerLines, provider);
        }

        @Override
        protected ProviderHeaderTemplate create() {
            return new ProviderHeaderTemplate(this);
        }

        @Override
        protected void validate(ProviderHeaderTemplate template) throws ValidationException {
            ValidationUtils.checkNotEmpty(template.getItems(), "Items");
            ValidationUtils.checkNotNull(template.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(template.getHeaderLines().lines(), "header lines");
            // Only this builder also requires a provider, and it is checked before the id.
            ValidationUtils.checkNotNull(template.getProvider(), "provider");
            LauncherDescriptiveBuilderFactory.validateProviderHeaderTemplate(template);
        }

        @Override
        protected ProviderHeaderTemplateBuilder getBuilder() {
            return this;
        }
    }
}
