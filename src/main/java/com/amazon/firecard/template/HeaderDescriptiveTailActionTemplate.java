/*
 * Builds a header template whose items are DescriptiveImageItems, with one optional tail action.
 * Subclasses of the abstract Builder set the id, items and header, and may add the action through
 * withTailAction. Both constructors pass the action through CopyUtils.copy. getImages simply
 * returns the items.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;

public class HeaderDescriptiveTailActionTemplate extends BaseHeaderTemplate<DescriptiveImageItem> implements TailActionDisplay {
    private Action tailAction;

    /**
     * Default constructor for JSON creator.
     */
    protected HeaderDescriptiveTailActionTemplate() {
    }

    HeaderDescriptiveTailActionTemplate(HeaderDescriptiveTailActionTemplate.Builder builder) {
        super(builder);
        this.tailAction = CopyUtils.copy(builder.tailAction);
    }

    /**
     * Copy constructor for {@link Copyable}.
     *
     * @params template the object to copy the values from
     */
    HeaderDescriptiveTailActionTemplate(HeaderDescriptiveTailActionTemplate template) {
        super(template);
        // Reads the source's action through getTailAction rather than the field, so an override of
        // that getter decides what is copied.
        this.tailAction = CopyUtils.copy(template.getTailAction());
    }

    @Override
    public Template copy() {
        return new HeaderDescriptiveTailActionTemplate(this);
    }

    @Override
    public List<? extends DescriptiveImageItem> getImages() {
        // The item type is already DescriptiveImageItem, so the items list serves as the image
        // list.
        return getItems();
    }

    @Override
    public Action getTailAction() {
        return tailAction;
    }

    public static abstract class Builder<T extends BaseHeaderTemplate, B extends BaseHeaderTemplate.Builder>
            extends BaseHeaderTemplate.Builder<T, DescriptiveImageItem, B> {
        private Action tailAction;

        /**
         * The tail action is not a constructor argument; it stays null unless withTailAction is
         * called.
         */
        public Builder(int templateId, List<DescriptiveImageItem> items, TextItem header) {
            super(templateId, items, header);
        }

        /**
         * Returns Builder<T, B> rather than B, so calls chained after this one only see methods
         * declared on this class and its parents.
         */
        public Builder<T, B> withTailAction(Action tailAction) {
            this.tailAction = tailAction;
            return this;
        }
    }
}
