/*
 * Supplies builders for single-text and multi-text launcher templates. Each builder's validate
 * calls one static validator that switches on the template id. The single-text validator also
 * fixes the number of text lines for some ids, and the multi-text validator accepts only id 95.
 * Unlike the image factories, neither builder checks for empty items or a null text before the id
 * switch.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;

public class LauncherTextBuilderFactory implements TextTemplateFactory {

    private static void validateTextTemplate(TextTemplate t) throws ValidationException {
        switch (t.getTemplateId()) {
        // Id 56 needs exactly two lines of text, so a text with three lines fails; id 59 needs
        // exactly three.
        case 56:
            ValidationUtils.checkEqualTo(t.getText().lines().size(), 2, "Lines of text", "2");
            break;
        case 59:
            ValidationUtils.checkEqualTo(t.getText().lines().size(), 3, "Lines of text", "3");
            break;
        // Id 63 accepts any number of lines.
        case 63:
            break;
        default:
            throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                    + LauncherTextBuilderFactory.class.getSimpleName());
        }
    }

    /**
     * Only id 95 is accepted; the template's contents are not inspected.
     */
    private static void validateMultiTextTemplate(MultiTextTemplate t) throws ValidationException {
        switch (t.getTemplateId()) {
            case 95:
                break;
            default:
                throw new ValidationException("template id (" + t.getTemplateId() + ") is not compatible with "
                        + LauncherTextBuilderFactory.class.getSimpleName());
        }
    }

    @Override
    public TemplateBuilder getTextTemplate(int templateId, TextItem item) {
        return new TemplateBuilder(templateId, item);
    }

    @Override
    public MultiTextTemplateBuilder getMultiTextTemplate(int templateId) {
        // Takes only an id; nothing else is supplied at construction.
        return new MultiTextTemplateBuilder(templateId);
    }

    public static class TemplateBuilder extends TextTemplate.Builder<TextTemplate, TemplateBuilder> {
        public TemplateBuilder(int templateId, TextItem text) {
            super(templateId, text);
        }

        @Override
        protected TextTemplate create() {
            return new TextTemplate(this);
        }

        @Override
        protected void validate(TextTemplate t) throws ValidationException {
            // No item or text presence checks run before the id switch here.
            LauncherTextBuilderFactory.validateTextTemplate(t);
        }

        @Override
        protected TemplateBuilder getBuilder() {
            return this;
        }
    }

    public static class MultiTextTemplateBuilder extends MultiTextTemplate.Builder<MultiTextTemplate, MultiTextTemplateBuilder> {
        public MultiTextTemplateBuilder(int templateId) {
            super(templateId);
        }

        @Override
        protected MultiTextTemplate create() {
            return new MultiTextTemplate(this);
        }

        @Override
        protected void validate(MultiTextTemplate t) throws ValidationException {
            LauncherTextBuilderFactory.validateMultiTextTemplate(t);
        }

        @Override
        protected MultiTextTemplateBuilder getBuilder() {
            return this;
        }
    }

}
