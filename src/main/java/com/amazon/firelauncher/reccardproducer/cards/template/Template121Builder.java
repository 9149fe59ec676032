/*
 * Builds a Template121 card from one rated image item, adding primary and secondary text given
 * through the setters and, unless turned off, the item's rating.
 */
package com.amazon.firelauncher.reccardproducer.cards.template;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template121;
import com.amazon.firelauncher.reccardproducer.cards.CardImageFactory;

/**
 * Builder for Template121
 */
class Template121Builder extends SingleItemTemplateBuilder<CardImageFactory.RatedItem<ImageItem>> {

    private String primaryText;
    private String secondaryText;
    /**
     * The rating is shown by default; shouldDisplayRating(false) leaves the rating item out while
     * the image and texts stay.
     */
    private boolean displayRating = true;

    @Override
    public Template build() throws Exception {
        // build dereferences item, so withItem or a non-empty withItems must come first; the
        // unwrapped image item is the card's content.
        final Template121.Builder builder = new Template121.Builder(item.getItem())
                .withPrimaryText(primaryText)
                .withSecondaryText(secondaryText);

        if (displayRating) {
            builder.withRatingItem(item.getRatingItem());
        }

        return builder.build();
    }

    public void withPrimaryText(String primary) {
        this.primaryText = primary;
    }

    public void withSecondaryText(String secondary) {
        this.secondaryText = secondary;
    }

    public void shouldDisplayRating(boolean display) {
        this.displayRating = display;
    }

}
