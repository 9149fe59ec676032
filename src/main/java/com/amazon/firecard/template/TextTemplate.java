/*
 * Holds a template whose single content is a TextItem, built from a TextTemplate.Builder or copied
 * from another instance. Both constructors deep-copy the text through CopyUtils, so the template
 * holds its own TextItem and not the builder's or the source's. The text is kept outside the item
 * list, so the template reports no images, an item count of zero, and false for every removal.
 * equals and hashCode add the text to the base comparison.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * A template whose content is one {@link TextItem}, shown in the layout of its template id.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class TextTemplate extends BaseTemplate {

    private TextItem text;

    protected TextTemplate() {
    }

    TextTemplate(final Builder builder) {
        super(builder);
        // Later changes to the builder's TextItem don't reach the built template, and a null text
        // stays null.
        this.text = CopyUtils.copy(builder.text);
    }

    TextTemplate(final TextTemplate template) {
        super(template);
        this.text = CopyUtils.copy(template.text);
    }

    @Override
    public Template copy() {
        return new TextTemplate(this);
    }

    /**
     * @return the text of the template
     */
    public TextItem getText() {
        return text;
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public boolean removeItem(final Item item) {
        return false;
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj) && Objects.equals(text, ((TextTemplate) obj).text);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(text);
    }

    public abstract static class Builder<T extends TextTemplate, B extends TextTemplate.Builder>
            extends BaseTemplate.Builder<T, B> {
        private final TextItem text;

        public Builder(final int templateId, final TextItem text) {
            super(templateId);
            this.text = text;
        }
    }
}
