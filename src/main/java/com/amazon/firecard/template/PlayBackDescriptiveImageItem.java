/*
 * Combines a descriptive image, its playback control item and an optional network logo into one
 * item. A Builder takes the two required parts up front and the logo through setNetworkLogo.
 * create() makes the item from the builder, and validate() checks that neither required part is
 * null. copy() produces a new item whose three parts go through CopyUtils.copy, and equals and
 * hashCode cover all three parts on top of the base fields.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A descriptive image with a {@link PlayBackItem}, and optionally the logo of its network.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class PlayBackDescriptiveImageItem extends Item {

    private DescriptiveImageItem mainItem;
    private PlayBackItem playBackItem;
    private ImageItem networkLogo;

    private PlayBackDescriptiveImageItem() {
    }

    private PlayBackDescriptiveImageItem(final Builder builder) {
        super(builder);
        this.mainItem = builder.mainItem;
        this.playBackItem = builder.playBackItem;
        this.networkLogo = builder.networkLogo;
    }

    private PlayBackDescriptiveImageItem(final PlayBackDescriptiveImageItem item) {
        super(item);
        this.mainItem = CopyUtils.copy(item.mainItem);
        this.playBackItem = CopyUtils.copy(item.playBackItem);
        this.networkLogo = CopyUtils.copy(item.networkLogo);
    }

    @Override
    public PlayBackDescriptiveImageItem copy() {
        return new PlayBackDescriptiveImageItem(this);
    }

    public DescriptiveImageItem getMainItem() {
        return mainItem;
    }

    public PlayBackItem getPlayBackItem() {
        return playBackItem;
    }

    /**
     * @return the logo of the content's network, or <code>null</code>
     */
    public ImageItem getNetworkLogo() {
        return networkLogo;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test guards the cast below, and the base equals compares the inherited
        // fields.
        if (!(o instanceof PlayBackDescriptiveImageItem) || !super.equals(o)) {
            return false;
        }
        final PlayBackDescriptiveImageItem that = (PlayBackDescriptiveImageItem) o;
        return Objects.equals(mainItem, that.mainItem) && Objects.equals(playBackItem, that.playBackItem)
                && Objects.equals(networkLogo, that.networkLogo);
    }

    @Override
    public int hashCode() {
        // Hashes the same three parts that equals compares, with a null logo counted like any null
        // field, then adds 31 times the base hash.
        return 31 * super.hashCode() + Objects.hash(mainItem, playBackItem, networkLogo);
    }

    /**
     * Builder for {@link PlayBackDescriptiveImageItem} objects. Both items must be set.
     */
    public static final class Builder extends Item.Builder<PlayBackDescriptiveImageItem, Builder> {
        /**
         * Both fields are final, so the main item and playback item are fixed when the builder is
         * made. Setting the logo is the only change a builder allows.
         */
        private final DescriptiveImageItem mainItem;
        private final PlayBackItem playBackItem;
        private ImageItem networkLogo;

        public Builder(final DescriptiveImageItem mainItem, final PlayBackItem playBackItem) {
            this.mainItem = mainItem;
            this.playBackItem = playBackItem;
        }

        /**
         * @param networkLogo the optional logo of the content's network
         * @return this builder
         */
        public Builder setNetworkLogo(final ImageItem networkLogo) {
            this.networkLogo = networkLogo;
            return this;
        }

        @Override
        protected PlayBackDescriptiveImageItem create() {
            return new PlayBackDescriptiveImageItem(this);
        }

        @Override
        protected void validate(final PlayBackDescriptiveImageItem item) throws ValidationException {
            // Checks the built item's fields rather than the builder's. Each label identifies the
            // part being checked.
            ValidationUtils.checkNotNull(item.mainItem, "main item");
            ValidationUtils.checkNotNull(item.playBackItem, "playback item");
        }

        @Override
        protected Builder getBuilder() {
            // Supplies the concrete builder to Item.Builder, which here is simply this object.
            return this;
        }
    }
}
