/*
 * Header template of TimedDescriptiveImageItems with an optional Action shown at the end of the
 * row, exposed through TailActionDisplay. The action is set on the builder with withTailAction. It
 * is deep-copied into the template when the template is built and again when the template is
 * copied, so the builder, the template and each copy hold their own Action; null stays null.
 * getImages unwraps each timed item into its ImageItem. equals and hashCode add the tail action to
 * the base comparison.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Timed descriptive images with a header and an action at the end of the row.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class TimedDescriptiveHeaderTailActionTemplate extends BaseHeaderTemplate<TimedDescriptiveImageItem> implements TailActionDisplay {

    private Action tailAction;

    protected TimedDescriptiveHeaderTailActionTemplate() {
    }

    TimedDescriptiveHeaderTailActionTemplate(Builder builder) {
        super(builder);
        this.tailAction = CopyUtils.copy(builder.tailAction);
    }

    TimedDescriptiveHeaderTailActionTemplate(TimedDescriptiveHeaderTailActionTemplate template) {
        super(template);
        this.tailAction = CopyUtils.copy(template.tailAction);
    }

    @Override
    public Template copy() {
        return new TimedDescriptiveHeaderTailActionTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // A null item list yields null, not an empty list.
        if (getItems() == null) {
            return null;
        }
        final List<ImageItem> images = new ArrayList<>();
        for (TimedDescriptiveImageItem item : getItems()) {
            images.add(item.getImageItem());
        }
        return images;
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
        TimedDescriptiveHeaderTailActionTemplate that = (TimedDescriptiveHeaderTailActionTemplate) obj;
        return Objects.equals(tailAction, that.tailAction);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Takes 31 times the base hash plus the action's hash, which is 0 for null, so equal
        // templates hash alike.
        result = 31 * result + Objects.hashCode(tailAction);
        return result;
    }

    public abstract static class Builder<T extends BaseHeaderTemplate, B extends BaseHeaderTemplate.Builder>
            extends BaseHeaderTemplate.Builder<T, TimedDescriptiveImageItem, B> {

        private Action tailAction;

        public Builder(int templateId, List<TimedDescriptiveImageItem> items, TextItem header) {
            super(templateId, items, header);
        }

        /**
         * Returns the builder for chaining; calling it again replaces the earlier action.
         */
        public Builder<T, B> withTailAction(Action tailAction) {
            this.tailAction = tailAction;
            return this;
        }
    }
}
