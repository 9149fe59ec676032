/*
 * Supplies builders for image-based launcher templates, and lets each builder reject a template
 * whose template id is not in its accepted set or whose items fail the required image path checks.
 * Each builder subclass overrides create to build its template type from itself, and getBuilder to
 * return itself. Its validate override runs generic presence checks from ValidationUtils and then
 * calls one of the private static validators here. Those validators share one shape: a switch or
 * comparison on getTemplateId that throws ValidationException naming this class, followed by
 * TemplateUtils image checks on the items.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

/**
 * The three interface methods only wrap their arguments in a new builder; no id or item check
 * happens until the builder's validate runs.
 */
public class LauncherImageBuilderFactory implements ImageTemplateFactory {

    /**
     * Accepts ids 26, 38 and 133. Any other id, such as 27, throws before the image path check, so
     * the error reports the id rather than an image problem.
     */
    private static void validateTemplate(ImageTemplate t) throws ValidationException {
        switch (t.getTemplateId()) {
            case 26:
            case 38:
            case 133:
                break;
            default:
                throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                        + LauncherImageBuilderFactory.class.getSimpleName());
        }
        // Reached only after the id check passes.
        TemplateUtils.checkLargeImagePath(t.getItems());
    }

    /**
     * Called only by the branded builder; brandingSize goes unchanged to
     * TemplateUtils.checkBrandingSize, and that caller passes 1.
     */
    private static void validateBrandingSize(BrandedHeaderTailActionTemplate t, int brandingSize)
            throws ValidationException {
        // Only id 102 passes here, even though validateHeaderTailActionTemplate would also accept
        // 97, 104, 139 and 140.
        if (t.getTemplateId() != 102) {
            throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                    + LauncherImageBuilderFactory.class.getSimpleName());
        }
        TemplateUtils.checkBrandingSize(t.getItems(), brandingSize);
    }

    /**
     * Accepts eighteen ids. Some of them (48, 75 to 78, 94 and 132) are also accepted by
     * validateHeaderFooterTemplate, so one id can build either a header or a header-footer
     * template.
     */
    private static void validateHeaderTemplate(ImageHeaderTemplate t) throws ValidationException {
        switch (t.getTemplateId()) {
            case 27:
            case 29:
            case 48:
            case 94:
            case 75:
            case 76:
            case 77:
            case 78:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 130:
            case 131:
            case 132:
                break;
            default:
                throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                        + LauncherImageBuilderFactory.class.getSimpleName());
        }
        TemplateUtils.checkLargeImagePath(t.getItems());
    }

    /**
     * Takes BaseHeaderTemplate so that both the plain and the branded tail-action builders can
     * share it; accepts 97, 102, 104, 139 and 140.
     */
    private static void validateHeaderTailActionTemplate(BaseHeaderTemplate t) throws ValidationException {
        switch (t.getTemplateId()) {
            case 97:
            case 102:
            case 104:
            case 139:
            case 140:
                break;
            default:
                throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                        + LauncherImageBuilderFactory.class.getSimpleName());
        }
        TemplateUtils.checkLargeImagePath(t.getItems());
    }

    /**
     * Only id 134 is accepted; provider presence is checked by the builder before this runs.
     */
    private static void validateProviderHeaderTemplate(ProviderHeaderTemplate t) throws ValidationException {
        if (t.getTemplateId() != 134) {
            throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                    + LauncherImageBuilderFactory.class.getSimpleName());
        }
        TemplateUtils.checkLargeImagePath(t.getItems());
    }

    /**
     * Unlike the other validators, the image checks sit inside each case, so which check runs
     * depends on the id. For example, id 1 requires large and small image paths, id 6 only the
     * large path, and id 24 the large path plus aspect ratio hints.
     */
    private static void validateHeaderFooterTemplate(ImageHeaderFooterTemplate t) throws ValidationException {
        switch (t.getTemplateId()) {
            case 3:
            case 4:
            case 5:
            case 73:
            case 1:
            case 32:
            case 44:
            case 70:
                // These eight ids need both the large and the small image path check.
                TemplateUtils.checkLargeAndSmallImagePaths(t.getItems());
                break;

            case 75:
            case 76:
            case 77:
            case 78:
                TemplateUtils.checkLargeImagePath(t.getItems());
                break;

            case 6:
            case 72:
                TemplateUtils.checkLargeImagePath(t.getItems());
                break;

            // Id 24 is the only case that also runs the aspect ratio hint check.
            case 24:
                TemplateUtils.checkLargeImagePath(t.getItems());
                TemplateUtils.checkAspectRatioHints(t.getItems());
                break;

            case 771:
            case 30:
            case 28:
            case 132:
            case 48:
            case 94:
                TemplateUtils.checkLargeImagePath(t.getItems());
                break;

            // Any id not listed, for example 2, throws here, and no image check runs for it.
            default:
                throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                        + LauncherImageBuilderFactory.class.getSimpleName());
        }
    }

    /**
     * The id is not checked here; an incompatible id is rejected only by the builder's validate.
     */
    @Override
    public TemplateBuilder getImageTemplate(int templateId, List<ImageItem> items) {
        return new TemplateBuilder(templateId, items);
    }

    /**
     * The returned builder's validate requires a non-null header with at least one line.
     */
    @Override
    public HeaderTemplateBuilder getImageHeaderTemplate(int templateId, List<ImageItem> items, TextItem header) {
        return new HeaderTemplateBuilder(templateId, items, header);
    }

    /**
     * The footer, like the header, must be non-null with at least one line, as checked in the
     * builder's validate.
     */
    @Override
    public HeaderFooterTemplateBuilder getImageHeaderFooterTemplate(int templateId, List<ImageItem> items,
            TextItem header, TextItem footer) {
        return new HeaderFooterTemplateBuilder(templateId, items, header, footer);
    }

    /**
     * Builder for plain image templates, whose ids are checked by validateTemplate.
     */
    public static class TemplateBuilder extends ImageTemplate.Builder<ImageTemplate, TemplateBuilder> {
        public TemplateBuilder(int templateId, List<ImageItem> imageItems) {
            super(templateId, imageItems);
        }

        @Override
        protected ImageTemplate create() {
            return new ImageTemplate(this);
        }

        @Override
        protected void validate(ImageTemplate t) throws ValidationException {
            // Emptiness is checked before the id, so an empty items list is rejected whatever the
            // template id is.
            ValidationUtils.checkNotEmpty(t.getItems(), "Items");
            LauncherImageBuilderFactory.validateTemplate(t);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            // Returning this lets the generic base builder work with the concrete subclass type.
            return this;
        }
    }

    /**
     * Builder for headers with an image
     */
    public static class HeaderTemplateBuilder extends ImageHeaderTemplate.Builder<ImageHeaderTemplate, HeaderTemplateBuilder> {
        public HeaderTemplateBuilder(int templateId, List<ImageItem> images, TextItem head) {
            super(templateId, images, head);
        }

        @Override
        protected ImageHeaderTemplate create() {
            return new ImageHeaderTemplate(this);
        }

        @Override
        protected void validate(ImageHeaderTemplate t) throws ValidationException {
            ValidationUtils.checkNotEmpty(t.getItems(), "Items");
            // The null check must come before the next line, which calls lines() on the header and
            // would otherwise throw NullPointerException instead of ValidationException.
            ValidationUtils.checkNotNull(t.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(t.getHeaderLines().lines(), "header lines");
            LauncherImageBuilderFactory.validateHeaderTemplate(t);
        }

        @Override
        protected HeaderTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builder for tailActionTemplate header images
     */
    public static class HeaderTailActionTemplateBuilder
            extends HeaderTailActionTemplate.Builder<HeaderTailActionTemplate, HeaderTailActionTemplateBuilder> {

        /**
         * No factory method in this class returns this builder; it is reached through its public
         * constructor. Its ids come from validateHeaderTailActionTemplate.
         */
        public HeaderTailActionTemplateBuilder(int templateId, List<ImageItem> images, TextItem head) {
            super(templateId, images, head);
        }

        @Override
        protected HeaderTailActionTemplate create() {
            return new HeaderTailActionTemplate(this);
        }

        @Override
        protected void validate(HeaderTailActionTemplate t) throws ValidationException {
            ValidationUtils.checkNotEmpty(t.getItems(), "Items");
            ValidationUtils.checkNotNull(t.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(t.getHeaderLines().lines(), "header lines");
            LauncherImageBuilderFactory.validateHeaderTailActionTemplate(t);
        }

        @Override
        protected HeaderTailActionTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builder for Branded HeaderTailActionTemplate header images
     */
    public static class BrandedHeaderTailActionTemplateBuilder
            extends BrandedHeaderTailActionTemplate.Builder<BrandedHeaderTailActionTemplate, BrandedHeaderTailActionTemplateBuilder> {
        /**
         * Items are BrandedImageItem, the list that the branding size check receives.
         */
        public BrandedHeaderTailActionTemplateBuilder(int templateId, List<BrandedImageItem> imageItems, TextItem header) {
            super(templateId, imageItems, header);
        }

        @Override
        protected BrandedHeaderTailActionTemplate create() {
            return new BrandedHeaderTailActionTemplate(this);
        }

        @Override
        protected void validate(BrandedHeaderTailActionTemplate t) throws ValidationException {
            ValidationUtils.checkNotEmpty(t.getItems(), "Items");
            ValidationUtils.checkNotNull(t.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(t.getHeaderLines().lines(), "header lines");
            // This runs before the id-list check, so for id 97 the error comes from
            // validateBrandingSize. With both checks, 102 is the only id that can pass.
            LauncherImageBuilderFactory.validateBrandingSize(t, 1);
            LauncherImageBuilderFactory.validateHeaderTailActionTemplate(t);
        }

        @Override
        protected BrandedHeaderTailActionTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builder for ProviderHeader header images
     */
    public static class ProviderHeaderTemplateBuilder
            extends ProviderHeaderTemplate.Builder<ProviderHeaderTemplate, ProviderHeaderTemplateBuilder> {

        /**
         * Also takes a provider, which validate requires to be non-null; the id must be 134.
         */
        public ProviderHeaderTemplateBuilder(int templateId, List<ImageItem> imageItems, TextItem header,
                ProviderHeaderTemplate.Provider provider) {
            super(templateId, imageItems, header, provider);
        }

        @Override
        protected ProviderHeaderTemplate create() {
            return new ProviderHeaderTemplate(this);
        }

        @Override
        protected void validate(ProviderHeaderTemplate t) throws ValidationException {
            ValidationUtils.checkNotEmpty(t.getItems(), "Items");
            ValidationUtils.checkNotNull(t.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(t.getHeaderLines().lines(), "header lines");
            // The provider is checked after the header but before the id, so a template with id
            // 135 and a null provider reports the provider.
            ValidationUtils.checkNotNull(t.getProvider(), "provider");
            LauncherImageBuilderFactory.validateProviderHeaderTemplate(t);
        }

        @Override
        protected ProviderHeaderTemplateBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builder for headers and footers with images
     */
    public static class HeaderFooterTemplateBuilder
            extends ImageHeaderFooterTemplate.Builder<ImageHeaderFooterTemplate, HeaderFooterTemplateBuilder> {

        public HeaderFooterTemplateBuilder(int templateId, List<ImageItem> images, TextItem head, TextItem footer) {
            super(templateId, images, head, footer);
        }

        @Override
        protected ImageHeaderFooterTemplate create() {
            return new ImageHeaderFooterTemplate(this);
        }

        @Override
        protected void validate(ImageHeaderFooterTemplate t) throws ValidationException {
            ValidationUtils.checkNotEmpty(t.getItems(), "Items");
            ValidationUtils.checkNotNull(t.getHeaderLines(), "header");
            ValidationUtils.checkNotEmpty(t.getHeaderLines().lines(), "header lines");
            // The footer gets the same null-then-lines order as the header, for the same reason.
            ValidationUtils.checkNotNull(t.getFooter(), "footer");
            ValidationUtils.checkNotEmpty(t.getFooter().lines(), "footer lines");
            LauncherImageBuilderFactory.validateHeaderFooterTemplate(t);
        }

        @Override
        protected HeaderFooterTemplateBuilder getBuilder() {
            return this;
        }
    }

}
