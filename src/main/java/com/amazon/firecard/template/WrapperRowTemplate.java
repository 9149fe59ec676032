/*
 * Pairs any template with a row identifier and forwards copying, images, item removal, id,
 * template id, items and item count to the wrapped template. Only equals and getRowId read the row
 * id, so every other call behaves as if the template were unwrapped.
 */
package com.amazon.firecard.template;

import java.util.Collections;
import java.util.List;

/**
 * A wrapper around a template that is associated to a row.
 */
public class WrapperRowTemplate extends BaseItemTemplate {

    private final String rowId;
    private final Template template;

    /**
     * @param template A template
     * @param rowId The row identifier of the template
     */
    public WrapperRowTemplate(final Template template, final String rowId) {
        this.template = template;
        this.rowId = rowId;
    }

    @Override
    public Template copy() {
        // Returns the wrapped template's own copy rather than a new wrapper, so the row id is not
        // carried into the result.
        return this.template.copy();
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return this.template.getImages();
    }

    @Override
    public boolean removeItem(Item item) {
        return template.removeItem(item);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Row ids are compared first; rowId must be non-null here because equals is called on it.
        if (!(obj instanceof WrapperRowTemplate) || !this.rowId.equals(((WrapperRowTemplate) obj).rowId)) {
            return false;
        }

        // A null wrapped template never matches, even against another wrapper whose template is
        // also null.
        if (template == null || !template.equals(((WrapperRowTemplate)obj).template)) {
            return false;
        }

        return true;
    }

    @Override
    public String getId() {
        return template.getId();
    }

    public String getRowId() {
        return rowId;
    }

    @Override
    public int getTemplateId() {
        return this.template.getTemplateId();
    }

    @Override
    public List getItems() {
        // Not every wrapped template is an ItemDisplay
        if (!(template instanceof ItemDisplay)) {
            return Collections.emptyList();
        } else {
            return ((ItemDisplay) this.template).getItems();
        }

    }

    @Override
    public int getItemCount() {
        return this.template.getItemCount();
    }

    public Template getTemplate() {
        return template;
    }
}
