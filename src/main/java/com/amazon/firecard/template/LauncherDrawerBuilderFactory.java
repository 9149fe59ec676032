/*
 * Supplies builders for drawer templates, each built around a main Template and a map of pages
 * holding Cell lists. The factory method returns a TemplateBuilder whose validate() delegates to
 * the static validateTemplate. That method checks page contents, then requires template id 86, a
 * non-null main template and at least one page key.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.Copyable;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

import java.util.List;

public class LauncherDrawerBuilderFactory implements DrawerTemplateFactory {

    @Override
    public DrawerTemplate.Builder getPagedDrawerTemplateBuilder(
            int templateId, Template mainTemplate) {
        return new TemplateBuilder(templateId, mainTemplate);
    }

    private static void validateTemplate(final DrawerTemplate drawerTemplate) throws ValidationException {
        // Only the first cell of each non-empty page is tested for Copyable. An empty page passes,
        // and so does a page such as [copyable cell, other cell].
        for (List<Cell> cellList : drawerTemplate.getPages().values()) {
            if (!cellList.isEmpty()) {
                if (!(cellList.get(0) instanceof Copyable)) {
                    throw new ValidationException("Each page in a DrawerTemplate can only contain a list of Copyable items.");
                }
            }
        }

        // The page check runs before the id check, so a template with id 85 and a bad first cell
        // reports the page error.
        if (drawerTemplate.getTemplateId() != 86) {
            throw new ValidationException("template id (" + drawerTemplate.getTemplateId()
                    + ") is not compatible with " + LauncherTextBuilderFactory.class.getSimpleName());
        }
        // With an empty page map the loop above finds nothing to reject, and the key-set check
        // below is what throws.
        ValidationUtils.checkNotNull(drawerTemplate.getMainTemplate(), "drawer main template");
        ValidationUtils.checkNotEmpty(drawerTemplate.getPages().keySet(), "drawer page keys");
    }


    public static class TemplateBuilder extends DrawerTemplate.Builder<DrawerTemplate, TemplateBuilder> {

        /**
         * Constructor for Builder
         *
         * @param templateId   the template id
         * @param mainTemplate the main template for drawer
         */
        public TemplateBuilder(int templateId, Template mainTemplate) {
            super(templateId, mainTemplate);
        }

        @Override
        protected DrawerTemplate create() {
            return new DrawerTemplate(this);
        }

        @Override
        protected void validate(DrawerTemplate template) throws ValidationException {
            LauncherDrawerBuilderFactory.validateTemplate(template);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }
    }

}
