package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

/**
 * Does not implement a factory interface; callers use this class directly. Its error messages name
 * the template class rather than this factory.
 */
public class LauncherTextEditorialTemplateFactory {

    /**
     * Accepts 112 and 114, then runs the shared checks.
     */
    private static void validateImageTemplate(TextEditorialImageHeaderTemplate t)
            throws ValidationException {
        switch (t.getTemplateId()) {
            case 112:
            case 114:
                break;
            default:
                throw new ValidationException(
                        String.format(
                                "template id (%d) is not compatible with %s",
                                t.getTemplateId(),
                                TextEditorialImageHeaderTemplate.class.getSimpleName()));
        }
        validateTemplate(t);
    }

    /**
     * Accepts 113 and 115 to 118, then runs the shared checks.
     */
    private static void validateDescriptiveTemplate(TextEditorialDescriptiveHeaderTemplate t)
            throws ValidationException {
        switch (t.getTemplateId()) {
            case 113:
            case 115:
            case 116:
            case 117:
            case 118:
                break;
            default:
                throw new ValidationException(String.format(
                        "template id (%d) is not compatible with %s",
                        t.getTemplateId(),
                        TextEditorialDescriptiveHeaderTemplate.class.getSimpleName()));
        }
        validateTemplate(t);
    }

    /**
     * Shared by both builders. Image paths are checked before the empty check, the reverse of the
     * order used by the other factories.
     */
    private static void validateTemplate(BaseTextEditorialHeaderTemplate<? extends ImageItem> t)
            throws ValidationException {
        TemplateUtils.checkLargeImagePath(t.getItems());
        ValidationUtils.checkNotEmpty(t.getItems(),"Items");
        // At least one of editorial text and link must be set; having both is allowed.
        if (t.getEditorialText() == null && t.getLink() == null) {
            throw new ValidationException("Editorial text and link cannot both be null.");
        }
    }

    /**
     * Obtains a builder for Text Editorial header templates that contain with descriptive images.
     * 
     * @param templateId        Template ID for these images.
     * @param images            The images of the template.
     * @param header            The header text of the template.
     * @return A builder follows a design pattern to create the header template object.
     */
    public TextEditorialDescriptiveHeaderTemplateBuilder getTextEditorialDescriptiveHeaderTemplate(
            int templateId, List<DescriptiveImageItem> images, TextItem header) {
        return new TextEditorialDescriptiveHeaderTemplateBuilder(templateId, images, header);
    }

    /**
     * Obtains a builder for Text Editorial templates with images.
     * 
     * @param templateId        Template ID for these images.
     * @param images            The images of the template.
     * @param header            The header text of the template.
     * @return A builder follows a design pattern to create the header template object.
     */
    public TextEditorialImageHeaderTemplateBuilder getTextEditorialImageHeaderTemplate(int templateId,
            List<ImageItem> images, TextItem header) {
        return new TextEditorialImageHeaderTemplateBuilder(templateId, images, header);
    }

    /**
     * The builder for descriptive Text Editorial.
     */
    public static class TextEditorialDescriptiveHeaderTemplateBuilder extends
            TextEditorialDescriptiveHeaderTemplate.Builder<TextEditorialDescriptiveHeaderTemplate,
                    TextEditorialDescriptiveHeaderTemplateBuilder> {

        /**
         * Package-private, so outside this package the builder comes only from
         * getTextEditorialDescriptiveHeaderTemplate.
         */
        TextEditorialDescriptiveHeaderTemplateBuilder(int templateId, List<DescriptiveImageItem> images, TextItem head) {
            super(templateId, images, head);
        }

        @Override
        protected TextEditorialDescriptiveHeaderTemplate create() {
            return new TextEditorialDescriptiveHeaderTemplate(this);
        }

        /**
         * Header text is not checked for null or emptiness here, unlike the header builders in
         * LauncherImageBuilderFactory.
         */
        @Override
        protected void validate(TextEditorialDescriptiveHeaderTemplate t) throws ValidationException {
            LauncherTextEditorialTemplateFactory.validateDescriptiveTemplate(t);
        }

        @Override
        protected TextEditorialDescriptiveHeaderTemplateBuilder getBuilder() {
            return this;
        }

    }

    /**
     * The builder for image-based Text Editorial.
     */
    public static class TextEditorialImageHeaderTemplateBuilder extends
            TextEditorialImageHeaderTemplate.Builder<TextEditorialImageHeaderTemplate,
                    TextEditorialImageHeaderTemplateBuilder> {

        /**
         * Package-private like the descriptive builder; outside this package, obtain it from
         * getTextEditorialImageHeaderTemplate.
         */
        TextEditorialImageHeaderTemplateBuilder(int templateId, List<ImageItem> images, TextItem head) {
            super(templateId, images, head);
        }

        @Override
        protected TextEditorialImageHeaderTemplate create() {
            return new TextEditorialImageHeaderTemplate(this);
        }

        @Override
        protected void validate(TextEditorialImageHeaderTemplate t) throws ValidationException {
            LauncherTextEditorialTemplateFactory.validateImageTemplate(t);
        }

        @Override
        protected TextEditorialImageHeaderTemplateBuilder getBuilder() {
            return this;
        }

    }

}
