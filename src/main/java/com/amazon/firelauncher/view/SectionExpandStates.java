package com.amazon.firelauncher.view;

import android.util.Log;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.library.Expandable;
import com.amazon.firecard.view.library.SectionExpandState;
import com.amazon.firelauncher.cardlist.CardListAdapter;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Since Views on the Launcher home screen can be recycled, this class holds a global repository of
 * the {@link SectionExpandState}, storing them on bind.
 *
 * <ol>
 *     <li>Monitors binding of {@link Expandable} cards.</li>
 *     <li>Registers to listen for expand state change events on those cards.</li>
 *     <li>Stores the expand states by card and on which target they appeared.</li>
 *     <li>Manages mapping expanded sections to adapter indices.</li>
 *     <li>Manages ExpandStateListeners that care about changes to the expand states.</li>
 * </ol>
 *
 * Note that because these are positional, instead of reactive, the {@link #clearExpandStates()}
 * method should be called before a target's DataSet is repopulated, or else cards might use
 * stale expand state data from the previous run.
 */
public class SectionExpandStates
{
    /**
     * Tag for every log line in this class; BoundExpandState checks loggability against its own
     * tag but also logs under this one.
     */
    private static final String TAG = FireLog.getTag(SectionExpandStates.class);
    /**
     * Created lazily by getInstance(); until then clearExpandStates() has nothing to clear.
     */
    private static SectionExpandStates instance;

    public static SectionExpandStates getInstance()
    {
        if (instance == null) {
            instance = new SectionExpandStates();
        }
        return instance;
    }

    private final Map<String, DataSource<LauncherCard>> dataSources;
    private final Map<String, AdapterCallback> adapterCallbacks;
    /**
     * Keyed by target ID, then the card's producer ID, then its card ID.
     */
    private final Map<String, Map<String, Map<String, SectionExpandState>>> expandStates;
    /**
     * At most one forwarding listener per target, reused for every expand state bound on that
     * target.
     */
    private final Map<String, SectionExpandState.ExpandStateListener> forwardingListeners;
    private final Map<String, ArraySet<SectionExpandState.ExpandStateListener>> listeners;
    /**
     * Shared and rebound by every query, so each query must read its result before the next call
     * to bind().
     */
    private final BoundExpandState boundExpandState;

    SectionExpandStates()
    {
        this.dataSources = new HashMap<>(1);
        this.adapterCallbacks = new HashMap<>(1);
        this.expandStates = new HashMap<>(1);
        this.forwardingListeners = new HashMap<>(1);
        this.listeners = new HashMap<>(1);
        this.boundExpandState = new BoundExpandState();
    }

    /**
     * Registers a data source. Must be done before we can calculate flattened indices.
     *
     * @param targetId the ID of the target this DataSource represents
     * @param dataSource the source of data behind an adapter
     * @param adapter an adapter to listen to for bind events.
     */
    public void registerSource(final String targetId, final DataSource<LauncherCard> dataSource, final CardListAdapter adapter)
    {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "registerSource - targetId: " + targetId);
        }
        // Registering an existing target ID again replaces its data source and creates a new
        // adapter callback.
        dataSources.put(targetId, dataSource);
        final AdapterCallback previous = adapterCallbacks.put(targetId, new AdapterCallback(targetId, adapter));
        if (previous != null) {
            previous.deregister();
        }
    }

    /**
     * Deregisters the data source and stops listening to its adapter.
     *
     * @param targetId the ID of the target this DataSource represents
     */
    public void deregisterSource(final String targetId)
    {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "deregisterSource - targetId: "  + targetId);
        }
        dataSources.remove(targetId);

        // Stored expand states for this target stay until clearExpandStates() runs.
        final AdapterCallback callback = adapterCallbacks.remove(targetId);
        if (callback != null) {
            callback.deregister();
        }
    }

    /**
     * Returns whether a section is currently revealed.
     *
     * @param targetId the targetId to which this section belongs
     * @param index    the index of the content item in its category
     * @param sectionIndex the index of the section
     * @return {@code true} if the section is revealed, {@code false} otherwise.
     */
    public boolean isRevealed(final String targetId, final int index, final int sectionIndex)
    {
        // With no registered source or an out-of-range index, this answers from
        // SectionExpandState.DEFAULT with a null template.
        return boundExpandState.bind(targetId, index).isRevealed(sectionIndex);
    }

    /**
     * Returns the number of sections of the content item.
     *
     * @param targetId the targetId to which this section belongs
     * @param index    the index of the content item in its category
     * @return the number of sections.
     */
    public int sectionSize(final String targetId, final int index)
    {
        return boundExpandState.bind(targetId, index).size();
    }

    /**
     * Returns the number of revealed sections for an item.
     *
     * @param targetId the targetId to which this section belongs
     * @param index the index of the content item in its category
     * @return the number of revealed sections.
     */
    public int revealedCount(final String targetId, final int index)
    {
        return boundExpandState.bind(targetId, index).revealedCount();
    }

    /**
     * Returns the number of hidden sections for an item.
     *
     * @param targetId the targetId to which this section belongs
     * @param index the index of the content item in its category
     * @return the number of hidden sections.
     */
    public int hiddenCount(final String targetId, final int index)
    {
        return boundExpandState.bind(targetId, index).hiddenCount();
    }

    /**
     * @param targetId the ID of the target we want to check sectionCount on.
     * @return The count returned by the DataSource, or -1 if the DataSource is unavailable.
     */
    public int sectionCount(final String targetId)
    {
        final DataSource<LauncherCard> dataSource = dataSources.get(targetId);
        // -1 tells "not registered" apart from a registered but empty source.
        return (dataSource != null) ? dataSource.getCount() : -1;
    }

    /**
     * Converts from the item index from within the DataSet to the index it should appear in on the
     * adapter. So if the target contains some var layout items, the DataSource might have 5 items
     * while the adapter has 9.
     *
     * @param targetId the target we want to get the index for
     * @param unflattenedIndex the index of the item within the DataSource
     * @return The index of the item adapter but not including fixed views
     */
    public int toFlattenedIndex(final String targetId, final int unflattenedIndex)
    {
        // Each earlier item takes as many adapter rows as it has revealed sections. Example: items
        // 0 and 1 reveal 3 and 1 sections, so item 2 maps to 2 + (3 - 1) + (1 - 1) = 4.
        int flattenedIndex = unflattenedIndex;
        for (int i = 0; i < unflattenedIndex; ++i) {
            flattenedIndex += revealedCount(targetId, i) - 1; // a revealed count of 1 yields no adjustment
        }
        return flattenedIndex;
    }

    /**
     * Accommodates for the FixedViewAdapters attached to the launcher target lists. In order to
     * have some index-based logic ignore the fixed views, this helper will let you check how
     * many FixedViews appear up to the given flattened index (considering var layouts).
     *
     * @param targetId the target we want to get the index for
     * @param indexWithVarLayouts the flattened index of the current item
     * @param fixedViewAdapter The FixedViewAdapter managing the target
     * @return The number of fixed views between this item and the start of the list.
     */
    public int numFixedViewsBeforeFlattenedIndex(final String targetId, final int indexWithVarLayouts, final FixedViewAdapter fixedViewAdapter)
    {
        // Both counters start at -1 so the first position processed lands on 0.
        int varLayoutIndex = -1;
        int flattenedIndex = -1;
        int fixedViewCount = 0;
        // Walks adapter positions, counting how far the flattened position has advanced. Example:
        // a fixed view at 0, then an item revealing 3 sections; for index 2 the fixed view gives
        // flattened 0, the item gives 3, which is at least 2, so 1 is returned.
        for (int index = 0; index <= indexWithVarLayouts; ++index) {
            // A fixed view occupies exactly one flattened slot.
            if (fixedViewAdapter.isFixedViewAdapterIndex(index)) {
                flattenedIndex++;
                fixedViewCount++;
            } else {
                varLayoutIndex++;
                // A data item occupies one slot per revealed section.
                flattenedIndex += revealedCount(targetId, varLayoutIndex);
            }

            if (flattenedIndex >= indexWithVarLayouts) {
                break;
            }
        }
        return fixedViewCount;
    }

    /**
     * Registers a listener to be notified of when a card's section is expanded or collapsed.
     * <p>
     * Note: A listener <b>MUST</b> also be matched with a call to {@link #unregisterListener(SectionExpandState.ExpandStateListener, String)}
     * during teardown in order avoid having this class leak along with a ViewModel.
     *
     * @param listener the listener to be notified
     * @param targetId the targetId to register the listener for
     */
    public void registerListener(final SectionExpandState.ExpandStateListener listener, final String targetId)
    {
        // The set for a target is created on first registration and kept after its last listener
        // is removed.
        ArraySet<SectionExpandState.ExpandStateListener> listeners = this.listeners.get(targetId);
        if (listeners == null) {
            listeners = new ArraySet<>();
            this.listeners.put(targetId, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Unregisters a listener for the given target.
     *
     * @param listener the listener to remove from the list of {@link SectionExpandState.ExpandStateListener}s.
     * @param targetId the targetId for which this listener is registered
     */
    public void unregisterListener(final SectionExpandState.ExpandStateListener listener, final String targetId)
    {
        final Set<SectionExpandState.ExpandStateListener> _listeners = listeners.get(targetId);
        // Unregistering from a target that never had listeners does nothing.
        if (_listeners == null) {
            return;
        }
        _listeners.remove(listener);
    }

    /**
     * Gets the stored expand state of this card on the given target.
     *
     * @param targetId the targetId for the target the card belongs to
     * @param card  a card containing a supported template
     * @return the stored expand state, or {@link SectionExpandState#DEFAULT} if none is stored.
     */
    private SectionExpandState getExpandState(final String targetId, final LauncherCard card)
    {
        // A missing entry at any level falls back to SectionExpandState.DEFAULT, never null.
        final Map<String, Map<String, SectionExpandState>> templateStateMap = expandStates.get(targetId);
        if (templateStateMap == null) {
            return SectionExpandState.DEFAULT;
        }

        final Map<String, SectionExpandState> producerStateMap = templateStateMap.get(card.getProducerId());
        if (producerStateMap == null) {
            return SectionExpandState.DEFAULT;
        }

        final SectionExpandState state = producerStateMap.get(card.getCardId());
        return state == null ? SectionExpandState.DEFAULT : state;
    }

    /**
     * Stores the expand state of this card on the given target, keyed by producer and card ID.
     *
     * @param targetId the targetId for the target the card is being added to
     * @param card a card containing a supported template
     * @param expandState the expand state of the card
     */
    private void putExpandState(final String targetId, final LauncherCard card, final SectionExpandState expandState)
    {
        Map<String, Map<String, SectionExpandState>> templateStateMap = expandStates.get(targetId);
        if (templateStateMap == null) {
            templateStateMap = new HashMap<>(32);
            expandStates.put(targetId, templateStateMap);
        }

        Map<String, SectionExpandState> producerStateMap = templateStateMap.get(card.getProducerId());
        if (producerStateMap == null) {
            producerStateMap = new HashMap<>(2);
            templateStateMap.put(card.getProducerId(), producerStateMap);
        }

        // Binding the same card again replaces its stored state.
        producerStateMap.put(card.getCardId(), expandState);
    }

    private void setupListener(final String targetId, final SectionExpandState newExpandState)
    {
        SectionExpandState.ExpandStateListener listener = forwardingListeners.get(targetId);
        if (listener == null) {
            // One forwarding listener per target relays changes to the listeners registered for it
            listener = new SectionExpandState.ExpandStateListener()
            {
                @Override
                public void onExpandStateChanged(final SectionExpandState updatedExpandState)
                {
                    // Listeners are looked up when the event fires, so listeners registered after
                    // the card was bound still receive it.
                    final ArraySet<SectionExpandState.ExpandStateListener> listeners = SectionExpandStates.this.listeners.get(targetId);
                    if (listeners == null) {
                        return;
                    }

                    // Iterating from the end lets a listener unregister itself during the callback
                    // without the remaining listeners being skipped.
                    for (int i = listeners.size() - 1; i >= 0; --i) {
                        listeners.valueAt(i).onExpandStateChanged(updatedExpandState);
                    }
                }
            };
            forwardingListeners.put(targetId, listener);
        }

        // Runs on every bind, so each newly bound expand state reports to the same forwarding
        // listener.
        newExpandState.registerListener(listener);
    }

    /**
     * Clears expand states. Should be called before a target's datasource is repopulated.
     * This makes the counts accurate for index mapping between targets.
     */
    public static void clearExpandStates()
    {
        // Only expand states are dropped; data sources, adapter callbacks and listeners stay
        // registered.
        if (instance != null) {
            instance.expandStates.clear();
        }
    }

    /**
     * Stores the expand state of {@link Expandable} cards as they are bound by a specific
     * target's adapter.
     */
    private class AdapterCallback extends UnbindingAdapter.SimpleCallbacks<CardListAdapter.CardViewHolder>
    {
        private final String targetId;
        /**
         * Held weakly so this callback does not keep the adapter alive.
         */
        private final Reference<CardListAdapter> adapter;

        public AdapterCallback(final String targetId, final CardListAdapter adapter)
        {
            this.targetId = targetId;
            this.adapter = new WeakReference<>(adapter);
            // The callback registers itself as soon as it is created.
            adapter.addCallbacks(this);
        }

        public void deregister()
        {
            final CardListAdapter adapter = this.adapter.get();
            // If the adapter has already been collected there is nothing left to remove from.
            if (adapter == null) {
                return;
            }
            adapter.removeCallbacks(this);
        }

        @Override
        public void onPostBindViewHolder(final CardListAdapter.CardViewHolder holder, final int position)
        {
            if (!(holder.viewBuilder instanceof Expandable)) {
                return; // only Expandable cards have an expand state
            }

            final DataSource<LauncherCard> dataSource = dataSources.get(targetId);
            if (dataSource == null) {
                // A bind for a target without a data source counts as a setup error, so this
                // throws instead of skipping.
                throw new IllegalStateException("No DataSource for target: " + targetId);
            }

            // Update the expand state map
            final SectionExpandState expandState = ((Expandable)holder.viewBuilder).getExpandState();
            // The adapter position is used directly as the data source index; positions past the
            // source's count are logged and not stored.
            if (position >= dataSource.getCount()) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, String.format("onPostBindViewHolder - adapter bound a position (%s) outside of dataSource range (%s) for target %s",
                            position, dataSource.getCount(), targetId));
                }
                return;
            }

            final LauncherCard item = dataSource.getItem(position);
            putExpandState(targetId, item, expandState);

            // set up the listener
            setupListener(targetId, expandState);

            // Provide logging
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("onPostBindViewHolder - stored expand state for target %s, position %s", targetId, position));
            }
        }
    }

    /**
     * Utility class that lets us bind to an item index to save passing around data.
     */
    private class BoundExpandState
    {
        private final String tag = FireLog.getTag("BoundExpandState");
        private SectionExpandState expandState = SectionExpandState.DEFAULT;
        private Template template;

        /**
         * @param targetId the targetId to perform the lookup for
         * @param index    the index of the content item in its category.
         * @return this, bound to the template and expand state of the content item.
         */
        private BoundExpandState bind(final String targetId, final int index)
        {
            // Reset before the lookup so a failed lookup never answers with the previous item's
            // state.
            template = null;
            expandState = SectionExpandState.DEFAULT;
            final DataSource<LauncherCard> dataSource = dataSources.get(targetId);
            if (dataSource == null) {
                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(TAG, "bind() - dataSource not yet registered");
                }
            } else if (index >= dataSource.getCount()) {
                if (FireLog.isLoggable(tag, Log.WARN)) {
                    FireLog.w(TAG, String.format("bind() - index (%s) out of range (%s)", index, dataSource.getCount()));
                }
            } else {
                final LauncherCard card = dataSource.getItem(index);
                template = card.getFirstTemplate();
                // Cards with no stored state get SectionExpandState.DEFAULT.
                expandState = getExpandState(targetId, card);
            }
            return this;
        }

        /**
         * @param section the index of the section.
         * @return Whether content for this section is visible.
         */
        private boolean isRevealed(final int section)
        {
            return expandState.isRevealed(template, section);
        }

        /**
         * @return the number of sections of the bound template.
         */
        private int size()
        {
            return expandState.size(template);
        }

        private int revealedCount()
        {
            return expandState.revealedCount(template);
        }

        private int hiddenCount()
        {
            return expandState.hiddenCount(template);
        }
    }
}
