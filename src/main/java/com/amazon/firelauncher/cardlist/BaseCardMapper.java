/*
 * Tracks which card positions show each piece of info taken from card images, and tells listeners
 * which positions to refresh when an info value changes. The data-source callbacks (reload, add,
 * remove, update) walk each card's templates, flattening aggregate cards into their leaf cards,
 * and pass each non-null image item to the subclass's processItemInfo. Every non-null result goes
 * to an add or remove command that edits infoToCardMap. The add command fires onInfoAdded when an
 * info gains its first position, and the remove command fires onInfoRemoved when it loses its last
 * one. notifyListenersOnInfoChange reads the same map and calls onInfoChange once per position for
 * each registered listener.
 */
package com.amazon.firelauncher.cardlist;

import android.util.Log;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

/**
 * Maintains map of {@link I} to {@link java.util.Set} of {@link Integer} (cards), and notifies
 * clients when info changes.
 */
public abstract class BaseCardMapper<I> implements CardMapper<I> {
    /**
     * Used as the data-source index when each card should be recorded at its running position
     * within the list instead of at one fixed index. processTemplate tests for the literal -1, so
     * the two must stay equal.
     */
    protected static final int USE_LIST_INDEXES = -1;

    /**
     * Applied to each extracted info and the position it belongs to. The add and remove commands
     * below are its only implementations, and both change infoToCardMap.
     */
    private interface InfoProcessingCommand<I> {
        void execute(I info, int index);
    }

    private final String TAG = FireLog.getTag(BaseCardMapper.class);

    /**
     * Drops one position from an info's set and ignores an unknown info. When the set empties, the
     * entry is deleted and onInfoRemoved fires, so a removal never leaves an empty set behind. The
     * int is boxed, so Set.remove deletes that value.
     */
    private final InfoProcessingCommand<I> removeCommand = new InfoProcessingCommand<I>() {
        @Override
        public void execute(final I info, final int index) {
            Set<Integer> indexes = infoToCardMap.get(info);
            if (indexes == null) {
                return;
            }

            indexes.remove(index);
            if (indexes.size() == 0) {
                infoToCardMap.remove(info);
                onInfoRemoved(info);
            }
        }
    };

    /**
     * Adds a position to an info's set. It creates the set and fires onInfoAdded only when the
     * info had no positions yet. A second card with the same info just joins the existing set, and
     * adding a position that is already present changes nothing.
     */
    private final InfoProcessingCommand<I> addCommand = new InfoProcessingCommand<I>() {
        @Override
        public void execute(final I info, final int index) {
            Set<Integer> indexes = infoToCardMap.get(info);
            if (indexes == null || indexes.size() == 0) {
                indexes = new HashSet<>();
                infoToCardMap.put(info, indexes);
                onInfoAdded(info);
            }

            indexes.add(index);
        }
    };

    protected final Map<I, Set<Integer>> infoToCardMap = new HashMap<>();
    /**
     * A HashSet, so registering the same listener twice still gives one notification per position.
     */
    private final Set<InfoChangeListener> changeListeners = new HashSet<>();

    protected BaseCardMapper() {
    }

    /**
     * Process a card's info by generating its info items, and executing the cmd
     */
    private void processCardInfo(final LauncherCard card, final int indexInDataSouce,
                                 final InfoProcessingCommand<I> cmd) {
        // A single card gets list index 0, which only matters when indexInDataSouce is -1. The
        // callers rule that out by rejecting negative indexes first.
        processCardInfoInternal(card, indexInDataSouce, 0, cmd);
    }

    /**
     * Process every non-null card of a list, advancing the list index by the count returned
     * for each card.
     */
    private void processCardInfo(final List<LauncherCard> cards,
                                 final int indexInDataSource,
                                 final InfoProcessingCommand cmd) {
        // Running position, advanced by each card's return value. For example, an aggregate card
        // that yields any info adds 1, while a plain card with three image infos adds 3. Null
        // entries are skipped and do not move the position.
        int cardIndex = 0;
        for (int i = 0; i < cards.size(); i++) {
            LauncherCard card = cards.get(i);
            if (card != null) {
                cardIndex += processCardInfoInternal(card,
                                                        indexInDataSource,
                                                        cardIndex,
                                                        cmd);
            }
        }
    }


    /**
     * Passes the card's infos to cmd and returns how many were passed. The exception is an
     * aggregate card, which collapses to 1 or 0. Every info from one call is recorded at the same
     * indexInList.
     */
    private int processCardInfoInternal(final LauncherCard card,
                                        final int indexInDataSouce,
                                        final int indexInList,
			                            final InfoProcessingCommand cmd) {
        int ret;
        // An Aggregate card counts as a single card if any of its children's items were processed
        if (card instanceof AggregateLauncherCard) {
            int total = 0;
            // Leaf cards are gathered depth-first, so nested aggregates are flattened and every
            // leaf template is processed with the same indexes.
            for (LauncherCard childCard : getAllChildrenCards(card, new ArrayList<LauncherCard>())) {
                List<? extends Template> templates = childCard.getTemplates();
                if(templates != null) {
                    // Random-access lists are read by index and other lists by iterator; both
                    // branches add up the same counts.
                    if (templates instanceof RandomAccess) {
                        for (int i = 0; i < templates.size(); i++) {
                            total += processTemplate(templates.get(i),
                                                        indexInDataSouce,
                                                        indexInList,
                                                        cmd);
                        }
                    } else {
                        for (Template template : templates) {
                            total = total + processTemplate(template,
                                                            indexInDataSouce,
                                                            indexInList,
                                                            cmd);
                        }
                    }
                }
            }

            ret = (total > 0)? 1 : 0;
        } else {
            List<? extends Template> templates = card.getTemplates();
            // A plain card with no template list contributes nothing and does not move the list
            // position.
            if (templates == null) {
                return 0;
            }

            if (templates instanceof RandomAccess) {
                int total = 0;
                for (int i = 0; i < templates.size(); i++) {
                    total = total + processTemplate(templates.get(i),
                                                        indexInDataSouce,
                                                        indexInList,
                                                        cmd);
                }

                ret = total;
            } else {
                int total = 0;
                for (Template template : templates) {
                    total = total + processTemplate(template,
                                                        indexInDataSouce,
                                                        indexInList,
                                                        cmd);
                }

                ret = total;
            }
        }

        return ret;
    }

    /**
     * Recursively appends every non-aggregate descendant to the list passed in and returns that
     * same list. A non-aggregate card yields just itself.
     */
    private List<LauncherCard> getAllChildrenCards(final LauncherCard parentCard,
                                                   final List<LauncherCard> cards) {
        if(!(parentCard instanceof AggregateLauncherCard)) {
            cards.add(parentCard);

            return cards;
        }

        AggregateLauncherCard aggregateCard = (AggregateLauncherCard) parentCard;
        List<LauncherCard> childrenCards = aggregateCard.getItems();
        for (LauncherCard card : childrenCards) {
            getAllChildrenCards(card, cards);
        }

        return cards;
    }

    private int processTemplate(final Template template,
                                final int indexInDataSource,
                                final int indexInList,
                                final InfoProcessingCommand cmd) {
        int ret = 0;
        // Null templates, templates without images, null image items and items for which
        // processItemInfo returns null are all skipped. Only infos actually passed to cmd are
        // counted.
        if (template != null && template.getImages() != null) {
            //template.getImages() could be RandomAccess, we should not use ForEach.
            List<? extends ImageItem> imageItems = template.getImages();
            if (imageItems instanceof RandomAccess) {
                for (int i = 0; i < imageItems.size(); i++) {
                    I itemInfo = (imageItems.get(i) == null)? null : processItemInfo(imageItems.get(i));
                    if (itemInfo != null) {
                        // With index -1 the list position is used, otherwise the data-source
                        // index. For example, onAdded at index 5 records 5 for every info on the
                        // card, while a reload records each card's running list position.
                        cmd.execute(itemInfo,  -1 == indexInDataSource ? indexInList
                                                                          : indexInDataSource);
                        ret++;
                    }
                }
            } else{
                for (ImageItem imageItem : template.getImages()) {
                    I itemInfo = (imageItem == null)? null : processItemInfo(imageItem);
                    if (itemInfo != null) {
                        cmd.execute(itemInfo, -1 == indexInDataSource ? indexInList
                                                                       : indexInDataSource);
                        ret++;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Checks the index before the card and logs at error level when that is enabled. A false
     * result makes the calling callback ignore the event.
     */
    private boolean validateInputs(final LauncherCard card, final int index) {
        if (index < 0) {
            String warningMsg = "index should be a valid index into the data source but is " + index;
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, warningMsg);
            }
            return false;
        }

        if (card == null) {
            String warningMsg = "card must not be null";
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, warningMsg);
            }
            return false;
        }

        return true;
    }

    private boolean validateInputs(final List<LauncherCard> cards) {
        if (cards == null) {
            String warningMsg = "card list must not be null";
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, warningMsg);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onReloaded(final DataSource<LauncherCard> dataSource,
                           final List<LauncherCard> oldCards,
                           final List<LauncherCard> newCards) {
        // The map is cleared before validation, so a null new list leaves it empty. Clearing goes
        // around removeCommand, so onInfoRemoved is not called for the dropped entries.
        infoToCardMap.clear();

        if (!validateInputs(newCards)) {
            return;
        }

        // A reload records positions within newCards rather than data-source indexes.
        processCardInfo(newCards, USE_LIST_INDEXES, addCommand);
    }

    @Override
    public void onAdded(final DataSource<LauncherCard> dataSource, final LauncherCard card,
                        final int index) {
        if (!validateInputs(card, index)) {
            return;
        }

        processCardInfo(card, index, addCommand);
    }

    @Override
    public void onRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard card,
                          final int index) {
        if (!validateInputs(card, index)) {
            return;
        }

        processCardInfo(card, index, removeCommand);
    }

    @Override
    public void onUpdated(final DataSource<LauncherCard> dataSource, final LauncherCard oldCard,
                           final LauncherCard newCard, final int oldIndex, final int newIndex) {
        // Both cards must pass validation before either is processed, so an invalid new card
        // leaves the old card's entries in place.
        if (!(validateInputs(oldCard, oldIndex) && validateInputs(newCard, newIndex))) {
            return;
        }
        // Removal runs first so that an info shared by both cards at the same index ends up with
        // that index present; the reverse order would add and then delete it. Such an info still
        // briefly loses its last position, so onInfoRemoved fires and then onInfoAdded.
        processCardInfo(oldCard, oldIndex, removeCommand);
        processCardInfo(newCard, newIndex, addCommand);
    }

    @Override
    public void registerListener(final InfoChangeListener listener) {
        changeListeners.add(listener);
    }

    @Override
    public void unregisterListener(final InfoChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Looks up every position that shows the changed info and calls each listener once per
     * position. An info with no positions is only logged. Both collections are HashSets, so
     * positions and listeners arrive in no particular order.
     */
    protected final void notifyListenersOnInfoChange(final I info) {
        Set<Integer> indexes = infoToCardMap.get(info);
        if (indexes == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No cards matched with given changed info, not notifying listeners.");
            }
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Notifying info changed: " + info);
        }
        for (int index : indexes) {
            for (InfoChangeListener listener : changeListeners) {
                listener.onInfoChange(index);
            }
        }
    }

    /**
     * Called from addCommand after the new empty set is in the map and before the first position
     * is added to it.
     */
    protected void onInfoAdded(final I info) {
        // no op by default, subclasses override if needed
    }

    /**
     * Called from removeCommand after the info's entry has already left infoToCardMap.
     */
    protected void onInfoRemoved(final I info) {
        // no op by default, subclasses override if needed
    }

    /**
     * Extract relevant info from an {@link ImageItem}
     */
    protected abstract I processItemInfo(ImageItem item);
}
