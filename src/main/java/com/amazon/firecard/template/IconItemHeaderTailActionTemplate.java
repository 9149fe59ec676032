/*
 * Holds a header template of icon items with one extra action for the end of the row. The Builder
 * takes the id, icons and header, and withTailAction may add the action. Both constructors pass
 * the action through CopyUtils.copy, and equals and hashCode extend the base versions with it.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Icons with a header and an action at the end of the row.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class IconItemHeaderTailActionTemplate extends BaseHeaderTemplate<IconItem> implements TailActionDisplay {

    private Action tailAction;

    protected IconItemHeaderTailActionTemplate() {
    }

    IconItemHeaderTailActionTemplate(Builder builder) {
        super(builder);
        this.tailAction = CopyUtils.copy(builder.tailAction);
    }

    IconItemHeaderTailActionTemplate(IconItemHeaderTailActionTemplate template) {
        super(template);
        this.tailAction = CopyUtils.copy(template.tailAction);
    }

    @Override
    public Template copy() {
        return new IconItemHeaderTailActionTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // Always returns an empty list, whatever icons the template holds. The icon images can be
        // reached only through each item's image location.
        return Collections.<ImageItem>emptyList();
    }

    @Override
    public Action getTailAction() {
        return tailAction;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        IconItemHeaderTailActionTemplate that = (IconItemHeaderTailActionTemplate) obj;
        // Objects.equals lets two templates that both have no action compare equal.
        return Objects.equals(tailAction, that.tailAction);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(tailAction);
        return result;
    }

    public abstract static class Builder<T extends BaseHeaderTemplate, B extends BaseHeaderTemplate.Builder>
            extends BaseHeaderTemplate.Builder<T, IconItem, B> {

        /**
         * This field is not final and the constructor does not require it, so it stays null unless
         * withTailAction is called. getTailAction then returns null.
         */
        private Action tailAction;

        public Builder(int templateId, List<IconItem> items, TextItem header) {
            super(templateId, items, header);
        }

        public Builder<T, B> withTailAction(Action tailAction) {
            this.tailAction = tailAction;
            return this;
        }
    }
}
