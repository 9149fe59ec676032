/*
 * Builds one wrapper template for an aggregate card by pairing the parent card's own template with
 * the first template of each child card. The constructor runs extractParentTemplate at once, so
 * getTemplate returns a built value right after construction. Calling extractParentTemplate again
 * rebuilds the wrapper from the card's current children. The wrapper class is chosen by which
 * display interfaces the parent template implements, and every wrapper also receives the parent
 * card.
 */
package com.amazon.firelauncher.templatedatasources;

import android.util.Log;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.FooterDisplay;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.WrapperRowTemplate;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Memoizes and extracts the aggregate template from an
 * {@link AggregateLauncherCard}
 */
final class AggregatedTemplateHolder {
    private static final String TAG = FireLog.getTag(AggregatedTemplateHolder.class);
    private final AggregateLauncherCard parentCard;
    private final BaseItemTemplate<? extends Item> parentTemplate;
    /**
     * Volatile so that a rebuild by extractParentTemplate on one thread is seen by readers calling
     * getTemplate on another.
     */
    private volatile BaseItemTemplate aggregateTemplate;

    AggregatedTemplateHolder(final AggregateLauncherCard card,
            final BaseItemTemplate<? extends Item> parentTemplate) {
        parentCard = card;
        this.parentTemplate = parentTemplate;
        extractParentTemplate();
    }

    BaseItemTemplate<? extends Item> getTemplate() {
        return aggregateTemplate;
    }

    void extractParentTemplate() {
        final boolean isHeaderDisplay = parentTemplate instanceof HeaderDisplay;
        if (isHeaderDisplay) {
            // The header-footer wrapper is used only when the template implements both interfaces.
            // A template with a footer but no header reaches the plain wrapper, because the footer
            // check sits inside the header branch.
            if (parentTemplate instanceof FooterDisplay) {
                aggregateTemplate = new WrapperHeaderFooterAggregateCardTemplate(parentTemplate,
                        (HeaderDisplay) parentTemplate,
                        (FooterDisplay) parentTemplate, extractChildTemplates(), parentCard);
            } else {
                aggregateTemplate = new WrapperHeaderAggregateCardTemplate(parentTemplate,
                        (HeaderDisplay) parentTemplate,
                        extractChildTemplates(), parentCard);
            }
        } else {
            aggregateTemplate = new WrapperAggregateCardTemplate(parentTemplate,
                    extractChildTemplates(), parentCard);
        }
    }

    private List<Template> extractChildTemplates() {
        // Iterates over a copy of the child list, so the loop works on a fixed snapshot of the
        // children.
        final ArrayList<LauncherCard> cards = new ArrayList<>(parentCard.getItems());
        final List<Template> templates = new ArrayList<>(cards.size());
        for (final LauncherCard card : cards) {
            if (card != null) {
                // A child with no templates is reported through warnOrDie and skipped, so the
                // result can hold fewer templates than there are children.
                if (card.getTemplates().isEmpty()) {
                    RuntimeUtils.warnOrDie(TAG, String.format(
                            "Card %s does not have a template", card.getCardId()));
                    continue;
                }
                // templates with ids 96 and 135 wrap each child into a row
                final boolean shouldWrapCard = parentTemplate.getTemplateId() == 96
                        || parentTemplate.getTemplateId() == 135;
                templates.add(shouldWrapCard
                        ? new WrapperRowTemplate(card.getFirstTemplate(), card.getProducerId() + card.getCardId())
                        : card.getFirstTemplate());
            } else {
                // For the two up-next parent ids a null child is only logged with Log.wtf; for any
                // other parent it goes through wtfOrDie. In both cases the null child adds no
                // template.
                if (!"UP_NEXT_EXPLORE".equals(parentCard.getCardId()) &&
                        !"UP_NEXT_CONTINUE".equals(parentCard.getCardId())) {
                    RuntimeUtils.wtfOrDie(TAG, "Null child card found in list for parent card id:"
                            + parentCard.getCardId());
                } else {
                    Log.wtf(TAG, "Null child card found in list for parent card id:"
                        + parentCard.getCardId());
                }
            }
        }
        return templates;
    }
}
