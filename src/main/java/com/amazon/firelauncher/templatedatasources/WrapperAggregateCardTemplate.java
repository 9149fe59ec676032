package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.WrapperTemplate;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.library.SectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around Template designed for use with an {@link AggregateLauncherCard}.
 *
 * This wrapper wraps the parent template of the {@link AggregateLauncherCard} and exposes the templates of the
 * aggregated cards as its items. Removing an item removes it from the aggregated cards.
 *
 * Child items are kept in a separate list so that subclasses can deep copy them.
 *
 * See the documentation for {@link WrapperTemplate} for its inherent limitations.
 */
public class WrapperAggregateCardTemplate extends WrapperTemplate implements NotifiesDataSource, SectionInfo {
    private static final String TAG = FireLog.getTag(WrapperAggregateCardTemplate.class);

    protected final BaseItemTemplate<? extends Item> parentTemplate;
    /**
     * Stored as given. getItems() and getItemCount() read this list directly.
     */
    protected final List<Template> childItems;
    protected final AggregateLauncherCard aggregateCard;
    protected final String producerId;
    protected final String cardId;

    protected WrapperAggregateCardTemplate(final BaseItemTemplate<? extends Item> parentTemplate, List<Template> childItems, AggregateLauncherCard aggregateCard) {
        super(parentTemplate);
        this.parentTemplate = parentTemplate;
        this.childItems = childItems;
        this.aggregateCard = aggregateCard;

        // The producerId and cardId are taken from the aggregateCard.
        this.producerId = aggregateCard.getProducerId();
        this.cardId = aggregateCard.getCardId();
    }

    @Override
    public BaseItemTemplate<? extends Item> copy() {
        // The parent template and child templates are copied, but aggregateCard is shared.
        // removeItem on the copy still edits the same aggregate card.
        return new WrapperAggregateCardTemplate((BaseItemTemplate<? extends Item>) parentTemplate.copy(), CopyUtils.copyList(childItems), aggregateCard);
    }

    @Override
    public List<? extends Item> getItems() {
        return childItems;
    }

    @Override
    public int getItemCount() {
        return childItems.size();
    }

    @Override
    public List<? extends ImageItem> getImages() {
        // A new list is built on every call. Child templates that return null images contribute
        // nothing.
        List<ImageItem> images = new ArrayList<>();
        // Iterate over all templates and add their images
        for (Template t : childItems) {
            List<? extends ImageItem> tempImages = t.getImages();
            if (tempImages != null) {
                images.addAll(tempImages);
            }
        }
        return images;
    }

    @Override
    public boolean removeItem(Item itemToRemove) {
        // Cards are searched in order. Only the first card whose template removes the item is
        // changed.
        List<LauncherCard> cardItems = this.aggregateCard.getItems();

        for (int i = 0; i < cardItems.size(); i++) {
            LauncherCard card = cardItems.get(i);
            // Skip cards that are missing or have no template.
            if (card == null || card.getTemplates().size() == 0) {
                continue;
            }
            // Guard against modifying a card used by itself with a copy that we then modify.
            card = card.copy();
            if (card.getFirstTemplate().removeItem(itemToRemove)) {
                // Templates that notify their own data source handle the change themselves; otherwise the
                // modified card replaces the old one, or is removed once it has no items left.
                if (!(card.getFirstTemplate() instanceof NotifiesDataSource)) {
                    // A card with no items left is removed from the aggregate instead of being
                    // kept empty. The loop returns right away, so the index shift after removal
                    // does not matter.
                    if (card.getFirstTemplate().getItemCount() > 0) {
                        this.aggregateCard.setItem(i, card);
                    } else {
                        this.aggregateCard.removeItem(i);
                    }
                }
                // Returns true even when a NotifiesDataSource template left the aggregate card
                // unchanged.
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object other) {
        boolean parentIsEqual = super.equals(other);

        if (other instanceof WrapperAggregateCardTemplate) {
            WrapperAggregateCardTemplate w = (WrapperAggregateCardTemplate) other;
            // super.equals is combined with item equality. An object that is not a
            // WrapperAggregateCardTemplate is never equal.
            return parentIsEqual && w.getItems().equals(getItems());
        } else {
            return false;
        }
    }

    @Override
    public String getProducerId() {
        // producerId and cardId are read once from the aggregate card at construction. Later
        // changes to that card are not reflected.
        return this.producerId;
    }

    @Override
    public String getCardId() {
        return this.cardId;
    }
}
