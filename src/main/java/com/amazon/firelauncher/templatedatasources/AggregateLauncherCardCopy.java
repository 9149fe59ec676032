/*
 * Captures an aggregate-style card for the UI. It wraps a base card, deep-copies each of its
 * templates and keeps LauncherCardSnapshot records of its child cards. A snapshot stores a card's
 * id, producer id, first template's hash and id, a copy of its extras map and, recursively,
 * snapshots of its own children. Two public constructors take child snapshots from an
 * AggregateLauncherCard, but only for the RECENT_APPS and CONTINUE card ids. The third snapshots
 * every card in a list it is given. All three lead into the private constructor, which copies the
 * templates.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in class of sorts for {@link AggregateLauncherCard}s that holds copies of its templates and
 * snapshots of its child cards.
 */
public class AggregateLauncherCardCopy extends DecoratedLauncherCard
{
    private static final String TAG = FireLog.getTag(AggregateLauncherCardCopy.class);

    /** A copy of the values from {@link AggregateLauncherCard#getTemplates()} */
    private final List<BaseItemTemplate<? extends Item>> templates;

    /** holds the fields from each of the child cards of this card that are needed by the UI */
    private final List<LauncherCardSnapshot> childCardSnapshots;

    /**
     * Uses the aggregate's own templates. Which children get snapshots follows the card-id rule in
     * createLauncherCardSnapshotsForRecentAppsAndContinueCards.
     */
    public AggregateLauncherCardCopy(final AggregateLauncherCard aggregate) {
        this(aggregate, aggregate.getTemplates());
    }

    /**
     * Snapshots every card in childCards, whatever its card id. The cast to LauncherCard makes the
     * call resolve to the private constructor.
     */
    public AggregateLauncherCardCopy(final DecoratedLauncherCard defaultLauncherCard, final List<BaseItemTemplate<? extends Item>> copyTemplate, final List<LauncherCard> childCards) {
        this((LauncherCard) defaultLauncherCard, copyTemplate, createLauncherCardSnapshots(childCards));
    }

    public AggregateLauncherCardCopy(final AggregateLauncherCard aggregate, final List<BaseItemTemplate<? extends Item>> copyTemplate) {
        this(aggregate, copyTemplate, createLauncherCardSnapshotsForRecentAppsAndContinueCards(aggregate));
    }

    private AggregateLauncherCardCopy(final LauncherCard aggregate, final List<BaseItemTemplate<? extends Item>> copyTemplate, final List<LauncherCardSnapshot> covertedChildCards) {
        super(aggregate);

        // Each template is copied with copy(), so later changes to the source templates do not
        // reach this card. The snapshot list, however, is stored as given and not copied.
        List<BaseItemTemplate<? extends Item>> cacheCopy = new ArrayList<>();
        for (BaseItemTemplate<? extends Item> orig : copyTemplate) {
            cacheCopy.add((BaseItemTemplate<? extends Item>) orig.copy());
        }
        templates = cacheCopy;
        childCardSnapshots = covertedChildCards;
    }

    private static List<LauncherCardSnapshot> createLauncherCardSnapshots(final List<LauncherCard> cards) {
        List<LauncherCardSnapshot> convertedCards = new ArrayList<>();
        for (LauncherCard card : cards) {
            convertedCards.add(new LauncherCardSnapshot(card));
        }
        return convertedCards;
    }

    private static List<LauncherCardSnapshot> createLauncherCardSnapshotsForRecentAppsAndContinueCards(AggregateLauncherCard aggregate) {
        List<LauncherCardSnapshot> convertedCards = new ArrayList<>();
        if ("RECENT_APPS".equals(aggregate.getCardId()) || "CONTINUE".equals(aggregate.getCardId())) {
            // Iterates over a copy of the aggregate's item list, so the loop walks a fixed list.
            List<LauncherCard> aggregateChildCards = new ArrayList<>(aggregate.getItems());
            // Convert the child cards into LauncherCardSnapshot so they can be used in UI.
            for (LauncherCard card : aggregateChildCards) {
                // A null child is reported through warnOrDie and left out of the result; no
                // snapshot is made for it.
                if (card != null) {
                    convertedCards.add(new LauncherCardSnapshot(card));
                } else {
                    RuntimeUtils.warnOrDie(TAG, String.format("Found null childCard for AggregateLauncherCard with card id: %s and producer id: %s",
                            aggregate.getCardId(), aggregate.getProducerId()));
                }
            }
            // For the continue card, use the child snapshots of its first child instead.
            if ("CONTINUE".equals(aggregate.getCardId()) && !convertedCards.isEmpty()) {
                // Example: a CONTINUE aggregate whose first child A has children x and y yields
                // the snapshots of x and y. A itself and any later children are dropped. If no
                // snapshot was made, this step is skipped and the empty list is returned.
                return convertedCards.get(0).getChildCardSnapshots();
            }
            return convertedCards;
        }
        // Any other card id yields an immutable empty list, so getChildCardSnapshots() on such a
        // copy cannot be added to.
        return Collections.emptyList();
    }

    @Override
    public Template getFirstTemplate() {
        // Needs at least one template; an empty template list throws IndexOutOfBoundsException.
        return templates.get(0);
    }

    @Override
    public List<? extends Template> getTemplates() {
        // Returns the internal list itself, so callers share the copied templates rather than
        // getting another copy.
        return templates;
    }

    public List<LauncherCardSnapshot> getChildCardSnapshots() {
        return childCardSnapshots;
    }

    /**
     * Holds the UI-relevant fields of one card, and recursively of its children, apart from the
     * live card object.
     */
    public static class LauncherCardSnapshot implements Cloneable {

        private final String cardId;
        private final String producerId;
        private final int templateHashCode;
        private final int templateId;
        private final Map<String, Object> extras = new HashMap<>();
        private final List<LauncherCardSnapshot> childCardSnapshots = new ArrayList<>();

        public LauncherCardSnapshot(LauncherCard card) {
            this.cardId = card.getCardId();
            this.producerId = card.getProducerId();
            // Both template values come only from the first template.
            this.templateHashCode = card.getFirstTemplate().hashCode();
            this.templateId = card.getFirstTemplate().getTemplateId();

            Map<String, Object> cardExtras = card.getExtras();
            // Extras are copied entry by entry into this snapshot's own map, but the values
            // themselves are shared with the card. A null extras map leaves the map empty.
            if (cardExtras != null) {
                this.extras.putAll(cardExtras);
            }

            // If card is an aggregate card, all its child card snapshots need to be stored in this class' list of
            // childCardSnapshots.
            // There can be two scenarios here:
            // Scenario 1 is: card is an instance of AggregateLauncherCard
            // Scenario 2 is: card is an instance of AggregateLauncherCardCopy
            if (card instanceof AggregateLauncherCard) {
                // Nested aggregates recurse, so a tree of aggregates becomes a matching tree of
                // snapshots.
                List<LauncherCard> aggregateChildCards = new ArrayList<>(((AggregateLauncherCard) card).getItems());
                for (LauncherCard aggregateChildCard : aggregateChildCards) {
                    childCardSnapshots.add(new LauncherCardSnapshot(aggregateChildCard));
                }
            } else if (card instanceof AggregateLauncherCardCopy) {
                // A copy already holds snapshots, so they are cloned here rather than rebuilt from
                // cards.
                List<LauncherCardSnapshot> childCardSnapshots = ((AggregateLauncherCardCopy) card).getChildCardSnapshots();
                for (LauncherCardSnapshot item : childCardSnapshots) {
                    this.childCardSnapshots.add(item.clone());
                }
            }
        }

        /**
         * Copies the extras entries but adds the given child snapshots by reference. clone()
         * passes freshly cloned children, so its result is still a deep copy of the tree.
         */
        public LauncherCardSnapshot(String cardId, String producerId, int templateHashCode, int templateId, Map<String, Object> extras, List<LauncherCardSnapshot> childCardSnapshots) {
            this.cardId = cardId;
            this.producerId = producerId;
            this.templateHashCode = templateHashCode;
            this.templateId = templateId;
            this.extras.putAll(extras);
            this.childCardSnapshots.addAll(childCardSnapshots);
        }

        public String getCardId() {
            return cardId;
        }

        public String getProducerId() {
            return producerId;
        }

        public int getTemplateHashCode() {
            return templateHashCode;
        }

        public int getTemplateId() {
            return templateId;
        }

        public Map<String, Object> getExtras() {
            return extras;
        }

        public List<LauncherCardSnapshot> getChildCardSnapshots() {
            return childCardSnapshots;
        }

        @SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
        @Override
        public LauncherCardSnapshot clone() {
            // Builds a new snapshot instead of calling super.clone(), so no
            // CloneNotSupportedException can arise. Children are cloned recursively, while extras
            // values stay shared.
            List<LauncherCardSnapshot> clonedChildCardSnapshots = new ArrayList<>(this.childCardSnapshots.size());
            for (LauncherCardSnapshot item : this.childCardSnapshots) {
                clonedChildCardSnapshots.add(item.clone());
            }

            return new LauncherCardSnapshot(this.cardId, this.producerId, this.templateHashCode, this.templateId, this.extras, clonedChildCardSnapshots);
        }

        @Override
        public String toString() {
            // Includes only the card id and producer id.
            return "LauncherCardSnapshot{" +
                    "cardId='" + cardId + "'" +
                    ", producerId=" + producerId +
                    '}';
        }
    }
}
