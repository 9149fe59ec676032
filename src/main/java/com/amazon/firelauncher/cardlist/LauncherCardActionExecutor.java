package com.amazon.firelauncher.cardlist;

import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.HeaderTailActionTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionIdProvider;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.NotifiesDataSource;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;
import com.amazon.firelauncher.utils.AndroidIntentActionsUtils;
import com.amazon.firelauncher.utils.CardUtils;

import java.util.concurrent.Executor;

/**
 * A subclass of ActionExecutorWrapper that intercepts filtered LauncherCard Actions to perform some additional post-
 * processing. When turbo suppression is enabled, this class intercepts REMOVE_FROM_HOME and REMOVE_FROM_DEVICE
 * Actions and performs the following tasks:
 * <ol>
 * <li>Removes the Item from its containing Card/Template</li>
 * <li>Notifies OnItemRemovedCallback if one has been registered</li>
 * <li>Updates {@link DataSource} of the containing Card if it has remaining Items
 * or removes the Card from the DataSource if it no longer contains any Items</li>
 * <li>Adds a suppression to the ItemSuppressionTracker on a background thread if the Card needs to be suppressed</li>
 * <li>Returns the Action if the removal was handled, or null otherwise, without passing it to the wrapped
 * ActionExecutor</li>
 * </ol>
 * While the framework guarantees that a {@link NotifiesDataSource} that has been added to a RecyclerView will have
 * notifyItemChanged() invoked whenever its containing Template is invalidated, any {@link DataSource} that is not a
 * NotifiesDataSource must be updated using {@link DataSource#setItem} in order for the updates to propagate to clients.
 * Thus, LauncherCardActionExecutor is guaranteeing the contract of {@link DataSource} by updating this class's
 * corresponding Card DataSource if it is not a NotifiesDataSource.
 */
public class LauncherCardActionExecutor extends ActionExecutorWrapper {

    private final static String TAG = FireLog.getTag(LauncherCardActionExecutor.class);

    /**
     * A cross platform action for remove item from home screen.
     */
    private static final String REMOVE_FROM_HOME = "REMOVE_FROM_HOME";

    /**
     * A Kindle specific action for removing an ebook.
     */
    private static final String REMOVE_FROM_DEVICE = "REMOVE_FROM_DEVICE";

    private final ItemSuppressionTracker itemSuppressionTracker;

    private final DataSource<LauncherCard> cardProvider;

    private final ItemSuppressionIdProvider itemSuppressionIdProvider;

    private final OnItemRemovedCallback itemRemovedCallback;

    private final Executor bgExecutor;

    private final String targetId;

    public LauncherCardActionExecutor(final DataSource<LauncherCard> cardProvider, final ActionExecutor wrappedExecutor, final ItemSuppressionTracker itemSuppressionTracker, final OnItemRemovedCallback itemRemovedCallback, final String targetId) {
        this(cardProvider, wrappedExecutor, itemRemovedCallback, itemSuppressionTracker, new ItemSuppressionIdProvider(), BackgroundExecutor.getInstance(), targetId);
    }

    /* package-local */LauncherCardActionExecutor(final DataSource<LauncherCard> cardProvider, final ActionExecutor wrappedExecutor, final OnItemRemovedCallback itemRemovedCallback, final ItemSuppressionTracker itemSuppressionTracker, final ItemSuppressionIdProvider itemSuppressionIdProvider, final Executor bgExecutor, final String targetId) {
        super(wrappedExecutor);
        this.cardProvider = cardProvider;
        this.itemRemovedCallback = itemRemovedCallback;
        this.itemSuppressionTracker = itemSuppressionTracker;
        this.itemSuppressionIdProvider = itemSuppressionIdProvider;
        this.bgExecutor = bgExecutor;
        this.targetId = targetId;
    }

    @Override
    public Action onExecute(final View view, final Action action, final Template template, final Item item) {
        // When turbo suppression is off, every action, removals included, goes to the wrapped
        // executor with targetId filled in.
        boolean interceptExecution = BuildTypeBasedDebugSettings.getInstance().isTurboSuppressionEnabled();
        if (interceptExecution) {
            if (cardProvider == null) {
                RuntimeUtils.warnOrDie(TAG, "Trying to execute Action with null Card data source");
                return null;
            }
            if (action.getActionType() != null) {
                // Both removal action types are handled the same way here.
                switch (action.getActionType()) {
                    case REMOVE_FROM_HOME:
                    case REMOVE_FROM_DEVICE:
                        // Removal actions never reach the wrapped executor: the action is returned
                        // when handled, null when not.
                        return handleItemRemoval(view, template, item, action) ? action : null;
                }
            }
        }
        return super.onExecute(view, AndroidIntentActionsUtils.populateAndroidIntentActionWithTargetId(action, targetId), template, item);
    }

    private boolean handleItemRemoval(final View itemView, final Template originalTemplate, final Item item, final Action action) {
        // NO_POSITION means the clicked view is no longer attached, so there is no card to edit.
        int cardPosition = CardUtils.getCardPosition(itemView);
        if (cardPosition == RecyclerView.NO_POSITION) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Clicked View for Action no longer in RecyclerView hierarchy; the Card behind the popup menu was probably removed.");
            }
            return false;
        }
        LauncherCard topCard = cardProvider.getItem(cardPosition);
        LauncherCard card;
        DataSource currentDataSource;
        int currentCardPosition;
        if (topCard instanceof AggregateLauncherCard) {
            // The item lives in a nested child card, so the edit must target the innermost
            // aggregate holding it and the child's index there, not the top-level provider.
            Pair<AggregateLauncherCard, Integer> result = getDirectAggregateCardWithChildPos((AggregateLauncherCard) topCard, originalTemplate);
            if (result == null) {
                RuntimeUtils.warnOrDie(TAG, String.format(
                        "Can not find direct aggregate card in card [%s]. " +
                        "originalTemplate (id: %d) is not item's direct template or direct aggregate card is removed.",
                        topCard.getUniqueId(), originalTemplate.getTemplateId()));
                return false;
            }
            currentDataSource = result.first;
            currentCardPosition = result.second;
            card = ((LauncherCard) currentDataSource.getItem(currentCardPosition)).copy();
        } else {
            card = topCard.copy();
            currentDataSource = cardProvider;
            currentCardPosition = cardPosition;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Trying to remove an item from card " + RuntimeUtils.obscure(card.getUniqueId()));
        }

        if (card == null || card.getTemplates().size() <= 0) {
            return false;
        }

        Template cardTemplate = card.getFirstTemplate();
        final String producerId = card.getProducerId();
        final String cardId = card.getCardId();

        // A Kindle DELETE on any card except the downloaded one counts as handled: nothing is
        // removed, suppressed or forwarded.
        if (isKindleRemoveDownloadedAction(action) && !isKindleDownloadedCard(producerId, cardId)) {
            return true;
        }

        // Only the first template is searched; if the item is not there nothing has changed and
        // the removal is unhandled.
        if (!cardTemplate.removeItem(item)) {
            return false;
        }
        if (itemRemovedCallback != null) {
            // cardPosition is the top-level position even when the item sat in a nested child
            // card.
            itemRemovedCallback.onItemRemoved(card, cardTemplate, item, cardPosition);
        }
        // NotifiesDataSource templates propagate their own changes. Others must be written back,
        // and a card left with no items is removed from its source.
        if (!(cardTemplate instanceof NotifiesDataSource)) {
            if (cardTemplate.getItemCount() > 0) {
                currentDataSource.setItem(currentCardPosition, card);
            } else {
                currentDataSource.removeItem(currentCardPosition);
            }
        }

        final String itemSuppressionId = itemSuppressionIdProvider.getItemSuppressionId(item, card);
        // Eligibility is checked on the top-level card, while the suppression is keyed by the
        // inner card's ids. It runs on bgExecutor, so it may land after this method returns true.
        if (itemSuppressionId != null && itemSuppressionTracker.shouldProcessCard(topCard)) {
            bgExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    itemSuppressionTracker.addSuppression(cardId, producerId, itemSuppressionId);
                }
            });
        }
        return true;
    }

    private boolean isKindleRemoveDownloadedAction(final Action action) {
        if (!(action instanceof AndroidIntentAction)) {
            return false;
        }
        return "com.amazon.kindle.action.DELETE".equals(((AndroidIntentAction) action).getIntentAction()) && REMOVE_FROM_DEVICE.equals(action.getActionType());
    }

    private boolean isKindleDownloadedCard(final String producerId, final String cardId) {
        return "com.amazon.kindle".equals(producerId) && "KindleParentCard-Downloaded".equals(cardId);
    }

    /**
     * Recursively search an aggregate card with its direct children card position which is matched to the originalTemplate.
     * If no direct aggregate card has the match template, return null.
     * For a Kindle parent card, if the Template equality fails, the header lines of header tail action templates
     * are compared instead.
     *
     * @param aggregateCard the aggregate card to search
     * @param originalTemplate the template to look for
     * @return A Pair of the direct aggregate card and it's position of given snippet. It returns null when no direct aggregate card matchs.
     */
    /* package-local */Pair<AggregateLauncherCard, Integer> getDirectAggregateCardWithChildPos(AggregateLauncherCard aggregateCard, Template originalTemplate) {
        int count = aggregateCard.getCount();
        for (int i = 0; i < count; ++i) {
            LauncherCard card = aggregateCard.getItem(i);
            if (card instanceof AggregateLauncherCard) {
                Pair<AggregateLauncherCard, Integer> pair = getDirectAggregateCardWithChildPos((AggregateLauncherCard) card, originalTemplate);
                if (pair != null) {
                    return pair;
                }
            } else {
                if (doTemplatesMatch(aggregateCard, card, originalTemplate)) {
                    return new Pair<>(aggregateCard, i);
                }
            }
        }

        return null;
    }

    private boolean doTemplatesMatch(final AggregateLauncherCard aggregateCard, final LauncherCard card, final Template originalTemplate) {
        final Template firstTemplate = card.getFirstTemplate();
        // Template equality is tried first; the header comparison below is only a fallback.
        if (originalTemplate.equals(firstTemplate)) {
            return true;
        }

        // For Kindle parent cards, fall back to comparing the header lines when the templates differ.
        if ("KindleParentCard".equals(aggregateCard.getCardId()) && "com.amazon.kindle".equals(aggregateCard.getProducerId())
            && originalTemplate instanceof HeaderTailActionTemplate && firstTemplate instanceof HeaderTailActionTemplate) {
            TextItem originalHeader = ((HeaderTailActionTemplate) originalTemplate).getHeaderLines();
            TextItem firstHeader = ((HeaderTailActionTemplate) firstTemplate).getHeaderLines();
            // If either header is null the cards do not match.
            if (originalHeader != null && firstHeader != null) {
                return originalHeader.equals(firstHeader);
            }
        }

        return false;
    }

    public interface OnItemRemovedCallback {

        /**
         * cardPosition is the position in the top-level card provider, not within an aggregate.
         */
        void onItemRemoved(final LauncherCard card, final Template cardTemplate, final Item item, final int cardPosition);
    }
}
