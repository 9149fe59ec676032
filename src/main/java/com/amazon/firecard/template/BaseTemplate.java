package com.amazon.firecard.template;

/**
 * The base {@link Template} represents all {@link Template}'s that will not have any
 * {@link com.amazon.firecard.template.TextItem} or {@link com.amazon.firecard.template.ImageItem}
 * fields.
 *
 * Templates should inherit from this class if they will not have any header, footer, tail, image,
 * and/or text items. This class has only one field representing the {@code templateId}.
 *
 * @see com.amazon.firecard.template.Template
 */
public abstract class BaseTemplate extends Template {
    private int templateId;

    protected BaseTemplate() {}

    BaseTemplate(BaseTemplate.Builder<? extends BaseTemplate, ? extends BaseTemplate.Builder> builder) {
        super(builder);
        this.templateId = builder.templateId;
    }

    // copy-constructor, subclasses must override copy
    BaseTemplate(BaseTemplate baseTemplate) {
        super(baseTemplate);
        this.templateId = baseTemplate.getTemplateId();
    }

    @Override
    public int getTemplateId() {
        return templateId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        BaseTemplate that = (BaseTemplate) obj;

        return templateId == that.templateId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + templateId;
        return result;
    }

    /**
     * A builder to create an instance of {@link BaseTemplate}.
     *
     * @param <T> the type of {@link Template} that the builder will create.
     * @param <B> the type of {@link Builder} that this builder will create.
     */
    abstract static class Builder<T extends BaseTemplate,
        B extends BaseTemplate.Builder> extends Template.Builder<T, B> {

        final int templateId;

        /**
         * Creates an {@link BaseTemplate.Builder} and assigns the {@code templateId} to the
         * provided value.
         *
         * @param templateId the unique identifier for this {@link Template}.
         */
        Builder(int templateId) {
            this.templateId = templateId;
        }
    }
}
