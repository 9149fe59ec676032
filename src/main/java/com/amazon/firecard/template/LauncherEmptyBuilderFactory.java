/*
 * Supplies builders for templates that carry no items: a bare one, one with a header, one with
 * header and footer, and a KindleSectionTemplateBuilder with header and footer. Each builder's
 * validate() calls one static validator, which checks only the template id against the set allowed
 * for that shape. Header and footer contents are not inspected here. Each validator returns from
 * inside its switch on a match, and every other id falls through to the throw after the switch.
 * The four id sets do not overlap, so any id suits at most one builder type.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;

/**
 * Factory for TemplateBuilders to create Empty screen templates
 */
public class LauncherEmptyBuilderFactory implements EmptyTemplateFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public EmptyTemplate.Builder getEmptyTemplate(
            final int templateId) {
        // The builder is returned without checks; the id is tested only when validate() runs.
        return new TemplateBuilder(templateId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EmptyHeaderTemplate.Builder getEmptyHeaderTemplate(final int templateId, final TextItem header) {
        return new HeaderTemplateBuilder(templateId, header);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EmptyHeaderFooterTemplate.Builder getEmptyHeaderFooterTemplate(
            final int templateId,
            final TextItem header,
            final TextItem footer) {
        return new HeaderFooterTemplateBuilder(templateId, header, footer);
    }

    /**
     * Nine ids pass: 46, 60, 71, 85, 124, 49, 50, 57 and 58. For id 87 the switch reaches default
     * and breaks out, so the throw below runs; 87 is accepted only by the header validator.
     */
    private static void validateEmptyTemplate(final EmptyTemplate template) throws ValidationException {
        switch (template.getTemplateId()) {
            case 46:
            case 60:
            case 71:
            case 85:
            case 124:
            case 49:
            case 50:
            case 57:
            case 58:
                return;
            default:
                break;
        }
        // Reached only when no case returned.
        throw new ValidationException("template id (" + template.getTemplateId()
                + ") is not compatible with LauncherEmptyBuilderFactory EmptyTemplate.");
    }

    /**
     * Ten ids pass: 87, 88, 123, 135, 141, and 127 through 131.
     */
    private static void validateEmptyHeaderTemplate(final EmptyHeaderTemplate template) throws ValidationException {
        switch (template.getTemplateId()) {
            case 87:
            case 88:
            case 123:
            case 135:
            case 141:
            case 127:
            case 128:
            case 129:
            case 130:
            case 131:
                return;
            default:
                break;
        }
        throw new ValidationException("template id (" + template.getTemplateId()
                + ") is not compatible with LauncherEmptyBuilderFactory EmptyHeaderTemplate.");
    }

    /**
     * Only id 96 passes. This validator does not check the header and footer themselves.
     */
    private static void validateEmptyHeaderFooterTemplate(final EmptyHeaderFooterTemplate template)
            throws ValidationException {
        switch (template.getTemplateId()) {
            case 96:
                return;
            default:
                break;
        }
        throw new ValidationException("template id (" + template.getTemplateId()
                + ") is not compatible with LauncherEmptyBuilderFactory EmptyHeaderTemplate.");
    }

    /**
     * Only id 101 passes.
     */
    private static void validateKindleSectionTemplate(final KindleSectionTemplate template)
            throws ValidationException {
        switch (template.getTemplateId()) {
            case 101:
                return;
            default:
                break;
        }
        throw new ValidationException("template id (" + template.getTemplateId()
                + ") is not compatible with LauncherEmptyBuilderFactory EmptyHeaderTemplate.");
    }

    public static class TemplateBuilder extends
            EmptyTemplate.Builder<EmptyTemplate, TemplateBuilder> {

        /**
         * Constructor for Builder
         *
         * @param templateId the template id
         */
        public TemplateBuilder(final int templateId) {
            super(templateId);
        }

        @Override
        protected EmptyTemplate create() {
            return new EmptyTemplate(this);
        }

        @Override
        protected void validate(final EmptyTemplate template) throws ValidationException {
            LauncherEmptyBuilderFactory.validateEmptyTemplate(template);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }
    }

    public static class HeaderTemplateBuilder extends
            EmptyHeaderTemplate.Builder<EmptyHeaderTemplate, HeaderTemplateBuilder> {

        /**
         * Constructor for Builder
         *
         * @param templateId the template id
         * @param header     header lines
         */
        public HeaderTemplateBuilder(final int templateId, final TextItem header) {
            super(templateId, header);
        }

        @Override
        protected EmptyHeaderTemplate create() {
            return new EmptyHeaderTemplate(this);
        }

        @Override
        protected void validate(final EmptyHeaderTemplate template) throws ValidationException {
            LauncherEmptyBuilderFactory.validateEmptyHeaderTemplate(template);
        }

        @Override
        protected HeaderTemplateBuilder getBuilder() {
            return this;
        }
    }

    public static class HeaderFooterTemplateBuilder extends
            EmptyHeaderFooterTemplate.Builder<EmptyHeaderFooterTemplate, HeaderFooterTemplateBuilder> {

        /**
         * Constructor for Builder
         *
         * @param templateId the template id
         * @param header     header lines
         * @param footer     footer text
         */
        public HeaderFooterTemplateBuilder(final int templateId,
                                           final TextItem header,
                                           final TextItem footer) {
            super(templateId, header, footer);
        }

        @Override
        protected EmptyHeaderFooterTemplate create() {
            return new EmptyHeaderFooterTemplate(this);
        }

        @Override
        protected void validate(final EmptyHeaderFooterTemplate template) throws ValidationException {
            LauncherEmptyBuilderFactory.validateEmptyHeaderFooterTemplate(template);
        }

        @Override
        protected HeaderFooterTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builds KindleSectionTemplate
     */
    public static class KindleSectionTemplateBuilder extends
            KindleSectionTemplate.Builder<KindleSectionTemplate, KindleSectionTemplateBuilder> {

        /**
         * Unlike the other builders in this class, no factory method returns this one; callers use
         * this public constructor.
         */
        public KindleSectionTemplateBuilder(final int templateId, final TextItem header, final TextItem footer) {
            super(templateId, header, footer);
        }

        @Override
        protected KindleSectionTemplate create() {
            return new KindleSectionTemplate(this);
        }

        @Override
        protected void validate(final KindleSectionTemplate template) throws ValidationException {
            LauncherEmptyBuilderFactory.validateKindleSectionTemplate(template);
        }

        @Override
        protected KindleSectionTemplateBuilder getBuilder() {
            return this;
        }
    }

}
