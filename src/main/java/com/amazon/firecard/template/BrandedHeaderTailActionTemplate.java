package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.CopyUtils;

import java.util.List;

/**
 * {@link BrandedHeaderTailActionTemplate} represents all templates intended for
 * displaying {@link BrandedImageItem}'s that contain a header and may be associated with
 * an action.
 * <p>
 * This class inherits from {@link BaseHeaderTemplate} and {@link TailActionDisplay}
 * and adds a {@link #tailAction}.
 */
public final class BrandedHeaderTailActionTemplate extends BaseHeaderTemplate<BrandedImageItem> implements TailActionDisplay {
    private Action tailAction;

    protected BrandedHeaderTailActionTemplate() {
    }

    BrandedHeaderTailActionTemplate(Builder builder) {
        super(builder);

        this.tailAction = CopyUtils.copy(builder.tailAction);
    }

    BrandedHeaderTailActionTemplate(BrandedHeaderTailActionTemplate template) {
        super(template);

        this.tailAction = CopyUtils.copy(template.getTailAction());
    }

    @Override
    public Template copy() {
        return new BrandedHeaderTailActionTemplate(this);
    }

    @Override
    public Action getTailAction() {
        return this.tailAction;
    }

    @Override
    public List<BrandedImageItem> getImages() {
        return getItems();
    }

    /**
     * A builder to create an instance of {@link BrandedHeaderTailActionTemplate}.
     *
     * @param <T> the {@link Template} to be created.
     * @param <B> the {@link Builder} that will create the {@link Template}.
     */
    public abstract static class Builder<T extends BrandedHeaderTailActionTemplate, B extends BrandedHeaderTailActionTemplate.Builder>
        extends BaseHeaderTemplate.Builder<T, BrandedImageItem, B> {
        private Action tailAction;

        /**
         * Creates an {@link Builder} to create an instance of {@link BrandedHeaderTailActionTemplate}.
         * @param templateId the unique identifier for this {@link Template}.
         * @param images a {@link List} of {@link BrandedImageItem}'s to show in this card.
         * @param header a {@link TextItem} to be displayed as the header.
         */
        public Builder(
            int templateId,
            List<BrandedImageItem> images,
            TextItem header) {
            super(templateId, images, header);
        }

        /**
         * Sets the {@link #tailAction} field.
         *
         * @param tailAction the additional {@link Action} of the {@link Template}.
         * @return an instance of Builder.
         */
        public Builder<T, B> withTailAction(Action tailAction) {
            this.tailAction = tailAction;
            return this;
        }
    }
}
