/*
 * Wraps a base item template and forwards copy, images, items and id to it. The constructor seeds
 * the inherited base state through a private minimal subclass builder holding the wrapped
 * template's id and items, and equals compares only that inherited state.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;

import java.util.List;

/**
 * A wrapper around a template.
 */
public abstract class WrapperTemplate extends BaseItemTemplate {

    private final BaseItemTemplate<? extends Item> template;

    public WrapperTemplate(final BaseItemTemplate<? extends Item> template) {
        // A throwaway builder carries the wrapped template's id and items into the superclass
        // constructor before this.template is set, so template must be non-null.
        super(new SimpleBaseItemTemplate.Builder(
                template.getTemplateId(),
                template.getItems()));

        this.template = template;
    }

    @Override
    public BaseItemTemplate<? extends Item> copy() {
        return (BaseItemTemplate) this.template.copy();
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return this.template.getImages();
    }

    @Override
    public List<? extends Item> getItems() {
        return this.template.getItems();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Equality is left to the inherited comparison of the base state seeded in the
        // constructor; the wrapped template field itself is not compared.
        if (obj instanceof WrapperTemplate) {
            return super.equals(obj);
        }

        return false;
    }

    @Override
    public String getId() {
        return this.template.getId();
    }

    private static class SimpleBaseItemTemplate<I extends Item> extends BaseItemTemplate<I> {

        public SimpleBaseItemTemplate(SimpleBaseItemTemplate<I> other) {
            super(other);
        }

        private static class Builder<I extends Item>
                extends BaseItemTemplate.Builder<SimpleBaseItemTemplate, I, Builder> {

            Builder(final int templateId, List<I> items) {
                super(templateId, items);
            }

            @Override
            protected SimpleBaseItemTemplate<I> create() {
                return new SimpleBaseItemTemplate<>(this);
            }

            /**
             * Validation is empty, so any id and item list passed in by the wrapper is accepted.
             */
            @Override
            protected void validate(final SimpleBaseItemTemplate simpleBaseItemTemplate)
                    throws ValidationException {}

            @Override
            protected Builder getBuilder() {
                return this;
            }
        }

        public <I extends Item> SimpleBaseItemTemplate(Builder<I> builder) {
            super(builder);
        }

        @Override
        public Template copy() {
            return new SimpleBaseItemTemplate<>(this);
        }

        @Override
        public List<? extends ImageItem> getImages() {
            // Returns null; the enclosing wrapper answers getImages from the wrapped template
            // instead.
            return null;
        }
    }
}
