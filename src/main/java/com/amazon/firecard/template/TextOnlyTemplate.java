/*
 * Represents a row that carries only a text message and no items. The Builder starts from the
 * fixed template id and collects the text, and validate rejects an empty text. Because the row has
 * no items, the item methods return fixed values.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * A row (template id 142) that shows a single message and nothing else.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class TextOnlyTemplate extends BaseTemplate {

    /**
     * Passed to the base builder by every Builder constructor.
     */
    private static final int TEMPLATE_ID = 142;

    private String text;

    private TextOnlyTemplate() {
    }

    private TextOnlyTemplate(final Builder builder) {
        super(builder);
        this.text = builder.text;
    }

    private TextOnlyTemplate(final TextOnlyTemplate template) {
        super(template);
        // The text is an immutable String, so the copy shares it.
        this.text = template.text;
    }

    @Override
    public Template copy() {
        return new TextOnlyTemplate(this);
    }

    /**
     * @return the message shown
     */
    public String getText() {
        return text;
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public int getItemCount() {
        // There are no items, so this is 0 and removeItem always returns false.
        return 0;
    }

    @Override
    public boolean removeItem(final Item item) {
        return false;
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj) && Objects.equals(text, ((TextOnlyTemplate) obj).text);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(text);
    }

    /**
     * Builder for {@link TextOnlyTemplate} objects. The text must not be empty.
     */
    public static final class Builder extends BaseTemplate.Builder<TextOnlyTemplate, Builder> {
        private String text;

        public Builder() {
            super(TEMPLATE_ID);
        }

        public Builder withText(final String text) {
            this.text = text;
            return this;
        }

        @Override
        protected TextOnlyTemplate create() {
            return new TextOnlyTemplate(this);
        }

        @Override
        protected void validate(final TextOnlyTemplate template) throws ValidationException {
            // Fails when the text was never set or is empty.
            ValidationUtils.checkNotEmpty(template.text, "text");
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
