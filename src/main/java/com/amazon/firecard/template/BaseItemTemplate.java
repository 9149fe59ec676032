package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Template} whose content is a list of {@link Item}s and whose template id is given when
 * it is built. The template id decides how the template is displayed; the factories check which
 * ids each form of template accepts.
 *
 * @param <I> the type of item supported by this template.
 * @see BaseHeaderTemplate
 * @see BaseFooterTemplate
 * @see BaseHeaderFooterTemplate
 */
public abstract class BaseItemTemplate<I extends Item> extends Template {

    private int templateId;
    private List<I> items;

    protected BaseItemTemplate() {
    }

    BaseItemTemplate(Builder builder) {
        super(builder);
        this.templateId = builder.templateId;
        this.items = builder.items == null ? null : new ArrayList<I>(builder.items);
    }

    // copy-constructor, subclasses must override copy
    BaseItemTemplate(BaseItemTemplate<I> template) {
        super(template);
        this.templateId = template.templateId;
        this.items = CopyUtils.copyList(template.items);
    }

    /**
     * @return the items of this template, or <code>null</code> if it was built without
     */
    public List<I> getItems() {
        return items;
    }

    /**
     * Copy this template with other items.
     *
     * @param items Items of the copy
     * @return the copy
     */
    @SuppressWarnings("unchecked")
    public BaseItemTemplate<I> copyWithNewItems(List<I> items) {
        final BaseItemTemplate<I> copy = (BaseItemTemplate<I>) copy();
        copy.items = items == null ? null : new ArrayList<I>(items);
        return copy;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean removeItem(Item item) {
        return items != null && items.remove(item);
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
        BaseItemTemplate that = (BaseItemTemplate) obj;
        return templateId == that.templateId
                && (items != null ? items.equals(that.items) : that.items == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + templateId;
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    /**
     * Builder for a {@link BaseItemTemplate}.
     *
     * @param <T> Class of the template to construct
     * @param <I> Class of the template's items
     * @param <B> Class of the template's builder
     */
    public abstract static class Builder<T extends BaseItemTemplate, I extends Item,
            B extends BaseItemTemplate.Builder> extends Template.Builder<T, B> {

        final int templateId;
        final List<I> items;

        /**
         * @param templateId the unique identifier for this {@link Template}.
         * @param items      the {@link Item}'s to show in this card.
         */
        public Builder(int templateId, List<I> items) {
            this.templateId = templateId;
            this.items = items;
        }
    }
}
