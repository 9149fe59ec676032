/*
 * Filters suppressed items out of launcher cards before they are shown. processCard asks the
 * shared ItemSuppressionTracker whether a card needs checking and gets the suppression ids for it.
 * performSuppression then removes the matching items from a copy of the card's first template. It
 * reports the removed count as a metric and tells the tracker to drop any ids that matched no
 * item. A card left with no items is turned into null, and cards that are not processed or have no
 * ids are returned as they are.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionIdProvider;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.target.data.repository.CardProcessor;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Card processor that will intercept all cards, check if item suppression is
 * required to filter items from cards, and return the processed card
 */
public class ItemSuppressionCardProcessor implements CardProcessor {
    private static final String TAG = FireLog.getTag(ItemSuppressionCardProcessor.class);

    private final ItemSuppressionTracker itemSuppressionTracker;
    private final ItemSuppressionIdProvider itemSuppressionIdProvider;
    private final MetricReporter metricReporter;

    /**
     * Uses the application context for the metric reporter and the process-wide tracker from
     * LauncherState.
     */
    public ItemSuppressionCardProcessor(final Context context) {
        this(MetricReporterProvider.getMetricReporter(context.getApplicationContext()),
                LauncherState.getItemSuppressionTracker());
    }

    /**
     * Supplies a fresh ItemSuppressionIdProvider; the package-private constructor below lets all
     * three collaborators be injected.
     */
    public ItemSuppressionCardProcessor(MetricReporter metricReporter, ItemSuppressionTracker itemSuppressionTracker) {
        this(itemSuppressionTracker, new ItemSuppressionIdProvider(), metricReporter);
    }

    ItemSuppressionCardProcessor(ItemSuppressionTracker tracker, ItemSuppressionIdProvider provider, MetricReporter metricReporter) {
        this.itemSuppressionTracker = tracker;
        this.itemSuppressionIdProvider = provider;
        this.metricReporter = metricReporter;
    }

    /**
     * Check item suppressions for the card, and filter out those that should be suppressed.
     *
     * @param card the card to process
     * @return the processed card, or null if no items are left after suppression
     */
    @Override
    public LauncherCard processCard(LauncherCard card) {
            // Cards the tracker does not select are returned as the same instance, with no copy
            // made.
            if (!itemSuppressionTracker.shouldProcessCard(card)) {
                return card;
            }

            // item suppression case
            final Set<String> itemSuppressionIds = itemSuppressionTracker.getItemSuppressionIdsForCard(card);

            // An empty id set also returns the original card unchanged, even when it has no items.
            if (itemSuppressionIds.size() > 0) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Get %d suppressed items for card(%s) in target %s", itemSuppressionIds.size(), RuntimeUtils.obscure(card.getUniqueId()), card.getTarget()));
                }

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "item suppression are: " + itemSuppressionIds);
                }
                card = performSuppression(card, itemSuppressionIds);

                // A null result means the card is removed; a missing first template also counts as
                // zero items here.
                if (getItemCount(card) == 0) {
                    card = null;
                }
            }
            return card;
        }

    /**
     * perform suppression on card, and remove suppressions
     *
     * @param card the card to process
     * @param itemSuppresionIdsFromSource item suppressed for current source
     * @return processed card
     */
    private LauncherCard performSuppression(final LauncherCard card,
                                            final Set<String> itemSuppresionIdsFromSource) {
        // Only the first template is examined; items in any later templates are never suppressed.
        Template template = card.getFirstTemplate();
        if (template == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No template found for card " + RuntimeUtils.obscure(new CardKey(card)));
            }
            return card;
        }
        List<? extends Item> itemList;
        // Image lists take precedence: if the template has images, its plain items are not
        // checked.
        if (template.getImages() != null && !template.getImages().isEmpty()) {
            itemList = (List<? extends Item>) template.getImages();
        } else if(template instanceof BaseItemTemplate &&
                ((BaseItemTemplate) template).getItems() != null &&
                !((BaseItemTemplate) template).getItems().isEmpty()) {
            itemList = (List<? extends Item>) ((BaseItemTemplate) template).getItems();
        } else if (card.getCardId().equals("COMBINED_ITEMS") &&
                template instanceof BaseItemTemplate &&
                ((BaseItemTemplate) template).getItems() != null &&
                !((BaseItemTemplate) template).getItems().isEmpty()) {
            itemList = ((BaseItemTemplate)((BaseItemTemplate) template).getItems().get(0)).getItems();
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No item found for card " + RuntimeUtils.obscure(new CardKey(card)));
            }
            return card;
        }

        // Matching reads the original card's items, but removal happens on the copy's first
        // template, so the input card stays untouched.
        LauncherCard cardCopy = card.copy();
        Template templateToUpdate = cardCopy.getFirstTemplate();

        Set<Item> itemsToDelete = new HashSet<>(itemList.size());
        Set<String> itemSuppressionIdsRemoved = new HashSet<>(itemSuppresionIdsFromSource.size());
        // Each item is looked up through the id provider with the original card, and a HashSet
        // ensures each matched item is removed and counted once.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            String itemSuppressionId = itemSuppressionIdProvider.getItemSuppressionId(itemList.get(i), card);
            if (itemSuppresionIdsFromSource.contains(itemSuppressionId)) {
                itemsToDelete.add(itemList.get(i));
                itemSuppressionIdsRemoved.add(itemSuppressionId);
            }
        }

        for (Item item : itemsToDelete) {
            templateToUpdate.removeItem(item);
        }

        // With ids {a, b, c} and items matching a and b, two items are removed and a metric with
        // count 2 is recorded.
        if (itemsToDelete.size() > 0) { // only report when there are suppressions, i.e. items are deleted from cards
            logAndReportMetrics(card.getProducerId(), card.getCardId(), card.getTarget(), itemsToDelete.size());
        }

        // This mutates the set the caller passed in; in the example above only c remains.
        itemSuppresionIdsFromSource.removeAll(itemSuppressionIdsRemoved);
        // Ids that matched no item in this card are handed back to the tracker for removal, so
        // they are not reapplied to later versions of the card.
        if (itemSuppresionIdsFromSource.size() > 0) {
            itemSuppressionTracker.removeSuppressionsForCard(card.getCardId(), card.getProducerId(),
                    itemSuppresionIdsFromSource);
        }
        return cardCopy;
    }

    /**
     * Log metrics to logcat and report them with firemetric
     *
     * @param producerId producer id of the card
     * @param cardId card id of the card
     * @param target where the card is displayed
     * @param itemSuppressedCount number of items suppressed
     */
    private void logAndReportMetrics(final String producerId, final String cardId,
                                     final String target, final long itemSuppressedCount) {

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Suppressed " + itemSuppressedCount + " item(s)");
        }

        // The event is keyed by the ITEM_SUPPRESSION component and the card id, with the
        // suppressed count as its value, and is tagged with producer and target.
        EventMetric metric = new EventMetric(MetricsComponent.ITEM_SUPPRESSION.toString(), cardId, itemSuppressedCount)
                .addProducer(producerId).addTarget(target);

        try {
            metricReporter.record(metric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    private int getItemCount(LauncherCard card) {
        // Counts only the first template, matching the single template that performSuppression
        // edits.
        final Template template = card.getFirstTemplate();
        return template != null ? template.getItemCount() : 0;
    }
}
