/*
 * Wraps another action executor for a card list. While the turbo suppression debug setting is on,
 * remove-from-device and remove-from-home actions are not passed on. Instead they are resolved to
 * the card at the clicked view's position, narrowed through nested aggregate cards to the child
 * whose first template matches, and recorded as an item suppression on a background executor. Also
 * while the setting is on, a null card provider makes every action return null. In all other cases
 * the action gets the target id added to its Android intent before the wrapped executor's
 * onExecute runs.
 */
package com.amazon.firelauncher.cardlist;

import android.util.Log;
import android.view.View;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.adapter.CacheableCardList;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionIdProvider;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;
import com.amazon.firelauncher.utils.AndroidIntentActionsUtils;
import com.amazon.firelauncher.utils.CardUtils;

import java.util.concurrent.Executor;

/**
 *  ActionExecutor that supports turbo suppression.
 *  This class overrides the onExecute method
 *  and suppresses the item on execution of REMOVE_FROM_HOME,REMOVE_FROM_DEVICE.
 */
public class DaliForYouCardActionExecutor extends ActionExecutorWrapper {
    private static final String TAG = FireLog.getTag(DaliForYouCardActionExecutor.class);
    /**
     * Compared with getActionType() in onExecute; any other type falls through to delegation.
     */
    private static final String REMOVE_FROM_DEVICE_ACTION_TYPE = "REMOVE_FROM_DEVICE";
    private static final String REMOVE_FROM_HOME_ACTION_TYPE = "REMOVE_FROM_HOME";
    private final CacheableCardList cardProvider;
    private final ItemSuppressionTracker itemSuppressionTracker;
    private final ItemSuppressionIdProvider itemSuppressionIdProvider;
    /**
     * Suppression writes run here rather than on the calling thread; the public constructor uses
     * the shared BackgroundExecutor.
     */
    private final Executor bgExecutor;
    private final String targetId;

    public DaliForYouCardActionExecutor(final CacheableCardList cardProvider, final ActionExecutor wrappedExecutor,
                                        ItemSuppressionTracker itemSuppressionTracker, String targetId) {
        this(cardProvider, wrappedExecutor,
                new ItemSuppressionIdProvider(), BackgroundExecutor.getInstance(), itemSuppressionTracker, targetId);
    }

    // Visible for testing
    DaliForYouCardActionExecutor(final CacheableCardList cardProvider, final ActionExecutor wrappedExecutor,
                                 ItemSuppressionIdProvider itemSuppressionIdProvider, final Executor bgExecutor,
                                 ItemSuppressionTracker itemSuppressionTracker, String targetId) {
        super(wrappedExecutor);
        this.cardProvider = cardProvider;
        this.bgExecutor = bgExecutor;
        this.itemSuppressionTracker = itemSuppressionTracker;
        this.itemSuppressionIdProvider = itemSuppressionIdProvider;
        // Written into Android intent actions on every delegated call.
        this.targetId = targetId;
    }

    /**
     * Persists an item suppression for remove actions when turbo suppression is enabled;
     * otherwise delegates to the wrapped executor.
     *
     * @param v View being executed on
     * @param action Action to be executed
     * @param originalTemplate Template that the action was clicked on
     * @param item Item being clicked on
     * @return Optional new action, normally the original.
     */
    @Override
    public Action onExecute(View v, Action action, Template originalTemplate, Item item) {
        // Read on every call, so a change to the debug setting applies from the next action.
        if (BuildTypeBasedDebugSettings.getInstance().isTurboSuppressionEnabled()) {
            if (cardProvider == null) {
                RuntimeUtils.warnOrDie(TAG, "Trying to execute Action with null Card data source");
                return null;
            }

            // A null action type skips the switch and falls through to delegation.
            if (action.getActionType() != null) {
                switch (action.getActionType()) {
                    case REMOVE_FROM_DEVICE_ACTION_TYPE:
                    case REMOVE_FROM_HOME_ACTION_TYPE:
                        // get original item that was registered to the actor with the data source
                        // position
                        final int cardPosition = CardUtils.getCardPosition(v);
                        // NO_POSITION means the view has left the list, for example when the card
                        // behind an open popup was removed, so the action is dropped.
                        if (cardPosition == RecyclerView.NO_POSITION) {
                            if (FireLog.isLoggable(TAG, Log.WARN)) {
                                FireLog.w(TAG, "Clicked View for Action no longer in RecyclerView "
                                        + "hierarchy; the Card behind the popup menu was probably "
                                        + "removed.");
                            }
                            return null;
                        }
                        // The adapter position is used directly as an index into the card
                        // provider, so both must reflect the same list.
                        LauncherCard linkedAggregateCard = cardProvider.getItem(cardPosition);
                        // For an aggregate, the suppression goes to the innermost child instead.
                        // Example: aggregate A holds [B, C], B is an aggregate holding [x, y], and
                        // the clicked template is y's first template. The search returns (B, 1),
                        // and a copy of y is what gets suppressed.
                        if (linkedAggregateCard instanceof AggregateLauncherCard) {
                            // for certain multi-notification cards, we'll need to persist
                            // at a lower level.
                            Pair<AggregateLauncherCard, Integer> pair = getDirectAggregateCardWithChildPos(
                                    (AggregateLauncherCard) linkedAggregateCard,
                                    originalTemplate);

                            if (pair == null) {
                                RuntimeUtils.warnOrDie(TAG, String.format("Can not find direct "
                                        + "aggregate card. originalTemplate (id: %d) is not item's "
                                        + "direct template or direct aggregate card is removed.",
                                        originalTemplate.getTemplateId()));
                                return null;
                            }
                            AggregateLauncherCard diffCard = pair.first;
                            int index = pair.second;
                            linkedAggregateCard = diffCard.getItem(index).copy();
                        }

                        persistItemSuppression(linkedAggregateCard, item);
                        // Returning without calling super means remove actions never reach the
                        // wrapped executor while suppression is on.
                        return action;
                }
            }
        }
        // Reached for every non-remove action, and for all actions when the setting is off.
        Action modifiedAction = AndroidIntentActionsUtils
                .populateAndroidIntentActionWithTargetId(action, targetId);
        return super.onExecute(v, modifiedAction, originalTemplate, item);
    }

    private void persistItemSuppression(final LauncherCard item, Item originalTemplateItem) {
        // persists the item suppression in the background
        String dailySuppressionId = itemSuppressionIdProvider
                .getItemSuppressionId(originalTemplateItem, item);
        // Nothing is stored when no suppression id can be built or the tracker skips the card. The
        // tracker write runs on bgExecutor, so it may finish after onExecute returns.
        if (dailySuppressionId != null && itemSuppressionTracker.shouldProcessCard(item)) {
            bgExecutor.execute(() -> itemSuppressionTracker.addSuppression(item.getCardId(),
                    item.getProducerId(), dailySuppressionId));
        }
    }

    private Pair<AggregateLauncherCard, Integer> getDirectAggregateCardWithChildPos(
            AggregateLauncherCard linkedAggregateCard, Template originalTemplate) {
        int count = linkedAggregateCard.getCount();

        // Depth-first in child order: a nested aggregate is searched fully before later siblings,
        // and the first match wins. It returns the aggregate that directly holds the matching
        // child, with that child's index, or null when no descendant matches.
        for (int i = 0; i < count; i++) {
            LauncherCard item = linkedAggregateCard.getItem(i);
            if (item instanceof AggregateLauncherCard) {
                Pair<AggregateLauncherCard, Integer> pair = getDirectAggregateCardWithChildPos(
                        (AggregateLauncherCard) item, originalTemplate);
                if (pair != null) {
                    return pair;
                }
            } else {
                Template firstTemplate = item.getFirstTemplate();
                // Matching uses Template.equals, so if two children have equal first templates,
                // the earlier one is chosen.
                if (originalTemplate.equals(firstTemplate)) {
                    return new Pair<>(linkedAggregateCard, i);
                }
            }
        }
        return null;
    }
}
