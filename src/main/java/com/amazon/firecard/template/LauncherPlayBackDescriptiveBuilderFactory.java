/*
 * Supplies a builder for playback descriptive templates. Its validate rejects, in this order, an
 * empty item list, any template id other than 51 or 123, and images that fail
 * TemplateUtils.checkLargeImagePath. The factory method only wraps its arguments; all checks
 * happen in validate.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

public class LauncherPlayBackDescriptiveBuilderFactory implements PlayBackDescriptiveTemplateFactory {

    private static void validateTemplate(PlayBackDescriptiveTemplate t) throws ValidationException {
        switch (t.getTemplateId()) {
            case 51:
            case 123:
                break;
            default:
                throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                        + LauncherPlayBackDescriptiveBuilderFactory.class.getSimpleName());
        }
        // Checks getImages, while the emptiness check in validate uses getItems.
        TemplateUtils.checkLargeImagePath(t.getImages());
    }

    @Override
    public TemplateBuilder getPlayBackDescriptiveTemplate(int templateId, List<PlayBackDescriptiveImageItem> images) {
        // There is no id check at construction: an id of 52 is accepted here and rejected only in
        // validate.
        return new TemplateBuilder(templateId, images);
    }

    public static class TemplateBuilder
            extends PlayBackDescriptiveTemplate.Builder<PlayBackDescriptiveTemplate, TemplateBuilder> {
        public TemplateBuilder(int templateId, List<PlayBackDescriptiveImageItem> images) {
            super(templateId, images);
        }

        @Override
        protected PlayBackDescriptiveTemplate create() {
            return new PlayBackDescriptiveTemplate(this);
        }

        @Override
        protected void validate(PlayBackDescriptiveTemplate t) throws ValidationException {
            // The label names the item type, so an empty list is reported as
            // PlayBackDescriptiveImageItems.
            ValidationUtils.checkNotEmpty(t.getItems(), "PlayBackDescriptiveImageItems");
            LauncherPlayBackDescriptiveBuilderFactory.validateTemplate(t);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }

    }

}
