/*
 * Filters library cards through a composite set of restriction strategies before handing them on,
 * and records which section cards still have content online and offline.
 * PostProcessingCardDataSource feeds each card to processCard and each removal to
 * processCardRemoval. processCard hands the work to PopulatedSectionCardState, which splits out
 * the connection filters and applies the rest through FilteredLibraryCard. FilteredLibraryCard
 * rebuilds aggregates recursively with only the children that survive, and keeps a map back to the
 * original child positions. When the filter set changes, the listener triggers a reprocess on the
 * main thread, so the online/offline section sets are recomputed from the current filters.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.channels.filters.CompositeFilteringStrategy;
import com.amazon.firelauncher.channels.filters.ConnectionCardFilters;
import com.amazon.firelauncher.channels.filters.FilterSetChangeListener;
import com.amazon.firelauncher.channels.filters.LibraryFilteringStrategy;
import com.amazon.firelauncher.channels.filters.ProducerRestrictionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.RestrictionFilteringStrategy;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.rearrange.LibraryRearrangeOrderManager;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionProvider;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionProvider;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Library specific filtering strategies:
 * <ul>
 *     <li>Wraps aggregate cards at second level</li>
 *     <li>Encapsulates connection status filters</li>
 *     <li>Allows top level card removal based on child cards state</li>
 *     <li>Allows top level card filtering based on connection status</li>
 * </ul>
 */
public class LibraryFilteredCardDataSource extends PostProcessingCardDataSource implements LibraryCardDataSource {

    private static final String TAG = FireLog.getTag(LibraryFilteredCardDataSource.class);

    /**
     * The filter set can change on any thread, so the reprocess is posted to the main thread. It
     * runs processDataChange again, and every card then passes through processCard with the new
     * filters.
     */
    private final FilterSetChangeListener filterSetChangeListener = new FilterSetChangeListener() {
        @Override
        public void onFilterSetChanged() {
            com.amazon.firelauncher.utils.Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    processDataChange();
                }
            });
        }
    };

    private final Context context;
    private final PopulatedSectionCardState populatedSectionCards;
    private final FilteringStrategy filteringStrategy;

    /**
     * The constructor does not register for filter changes. Call init afterwards, as both wrap
     * factories do.
     */
    LibraryFilteredCardDataSource(Context context,
                                  DataSource<LauncherCard> wrappedDataSource,
                                  FilteringStrategy filteringStrategy) {
        super(wrappedDataSource);
        this.context = context;
        this.populatedSectionCards = new PopulatedSectionCardState();
        this.filteringStrategy = filteringStrategy;
    }

    /**
     * Builds a fresh composite strategy and adds library-state filtering to it. Because the
     * composite is new, the added filter does not leak into other callers of
     * getCompositeFilteringStrategy.
     */
    public static LibraryFilteredCardDataSource wrap(Context context, DataSource<LauncherCard> dataSource,
                                                     LibraryState libraryState,
                                                     LibraryRearrangeOrderManager manager) {
        CompositeFilteringStrategy compositeFilteringStrategy = getCompositeFilteringStrategy();
        compositeFilteringStrategy.addCardFilters(new LibraryFilteringStrategy(libraryState, manager));

        LibraryFilteredCardDataSource cardDataSource =
                new LibraryFilteredCardDataSource(context, dataSource, compositeFilteringStrategy);
        cardDataSource.init();
        return cardDataSource;
    }

    /**
     * Same as the other factory, but with only the restriction filters and no library-state or
     * rearrange-order filtering.
     */
    public static LibraryFilteredCardDataSource wrap(Context context, DataSource<LauncherCard> dataSource) {
        LibraryFilteredCardDataSource cardDataSource = new LibraryFilteredCardDataSource(context, dataSource,
                getCompositeFilteringStrategy());
        cardDataSource.init();
        return cardDataSource;
    }

    /**
     * Returns a new composite on every call. It pairs each content type with restriction providers
     * backed by application restriction keys, by a package's state through the package manager,
     * or, for news, by parental controls. Some content types get two or three entries, and the
     * apps and music groups also add a producer-based restriction.
     */
    public static CompositeFilteringStrategy getCompositeFilteringStrategy() {
        return new CompositeFilteringStrategy(
                new RestrictionFilteringStrategy("CONTENT_TYPE_AUDIOBOOK",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "AUDIO_BOOK_BLOCKED"), false),
                new RestrictionFilteringStrategy("CONTENT_TYPE_AUDIOBOOK",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "AUDIO_BOOK_STORE_BLOCKED"), true),

                // Books
                new RestrictionFilteringStrategy("CONTENT_TYPE_BOOKS",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "BOOKS_BLOCKED"), false),
                new RestrictionFilteringStrategy("CONTENT_TYPE_BOOKS",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "BOOK_STORE_BLOCKED"), true),

                // Games
                new RestrictionFilteringStrategy("CONTENT_TYPE_GAMES",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(),
                                "com.amazon.venezia"), false),
                new RestrictionFilteringStrategy("CONTENT_TYPE_GAMES",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "APP_STORE_BLOCKED"), true),

                // Apps
                new RestrictionFilteringStrategy("CONTENT_TYPE_APPS",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(),
                                "com.amazon.venezia"), true),
                new RestrictionFilteringStrategy("CONTENT_TYPE_APPS",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "APP_STORE_BLOCKED"), true),
                new ProducerRestrictionFilteringStrategy("com.amazon.venezia",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(),
                                "com.amazon.venezia")),

                // Music
                new RestrictionFilteringStrategy("CONTENT_TYPE_MUSIC",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(),
                                "com.amazon.mp3"), false),
                new ProducerRestrictionFilteringStrategy("com.amazon.mp3",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(),
                                "com.amazon.mp3")),
                new RestrictionFilteringStrategy("CONTENT_TYPE_MUSIC",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "MUSIC_STORE_BLOCKED"), true),

                // News Stand
                new RestrictionFilteringStrategy("CONTENT_TYPE_NEWSSTAND",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "NEWSSTAND_BLOCKED"), false),
                new RestrictionFilteringStrategy("CONTENT_TYPE_NEWSSTAND",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "NEWSSTAND_STORE_BLOCKED"), true),

                // Video
                new RestrictionFilteringStrategy("CONTENT_TYPE_VIDEO",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(),
                                "com.amazon.avod"), false),
                new RestrictionFilteringStrategy("CONTENT_TYPE_VIDEO",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "VIDEO_STORE_BLOCKED"), true),

                // Photos
                new RestrictionFilteringStrategy("CONTENT_TYPE_PHOTOS",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(),
                                "com.amazon.photos"), false),

                // Docs
                new RestrictionFilteringStrategy("CONTENT_TYPE_DOCS",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "BOOKS_BLOCKED"), false),

                // Shop
                new RestrictionFilteringStrategy("CONTENT_TYPE_SHOP",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(),
                                "com.amazon.windowshop"), false),

                // Web
                new RestrictionFilteringStrategy("CONTENT_TYPE_WEB",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(),
                                "BROWSER_BLOCKED"), false),

                // News
                new RestrictionFilteringStrategy("CONTENT_TYPE_NEWS",
                        new ParentalControlsRestrictionProvider(ParentalControlsRestrictionManager.getInstance()), false));
    }

    /**
     * Registration comes after super.init(), so the listener is attached only once the wrapped
     * source is set up.
     */
    @Override
    protected void init() {
        super.init();
        filteringStrategy.registerListener(filterSetChangeListener);
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }

    /**
     * Drops a removed section card from both populated sets, so hasPopulatedSectionCards stops
     * counting it.
     */
    @Override
    protected void processCardRemoval(LauncherCard card) {
        populatedSectionCards.remove(card);
    }

    /**
     * The filter set is fetched fresh for each card, so a card processed after a filter change
     * sees the current filters.
     */
    @Override
    protected LauncherCard processCard(LauncherCard card) {
        return populatedSectionCards.processCard(card, filteringStrategy.getCardFilters(context));
    }

    /**
     * True when at least one section card has content in either connection mode.
     */
    @Override
    public boolean hasPopulatedSectionCards() {
        return populatedSectionCards.hasPopulatedSectionCard(true) ||
                populatedSectionCards.hasPopulatedSectionCard(false);
    }

    @Override
    public boolean hasPopulatedSectionCards(boolean online) {
        return populatedSectionCards.hasPopulatedSectionCard(online);
    }

    /**
     * Holds the unique ids of section cards that still have at least one child after filtering,
     * with one set for the online state and one for the offline state. A set being non-empty is
     * what hasPopulatedSectionCard reports.
     */
    private static class PopulatedSectionCardState {
        private final Set<String> offlinePopulatedSections;
        private final Set<String> onlinePopulatedSections;

        PopulatedSectionCardState() {
            offlinePopulatedSections = new HashSet<>();
            onlinePopulatedSections = new HashSet<>();
        }

        boolean hasPopulatedSectionCard(boolean online) {
            return !(online ? onlinePopulatedSections : offlinePopulatedSections).isEmpty();
        }

        /**
         * Non-section cards are never added to either set, so they are ignored here.
         */
        void remove(LauncherCard card) {
            if (LibraryCardDataSource.SectionCardUtils.isSectionCard(card)) {
                onlinePopulatedSections.remove(card.getUniqueId());
                offlinePopulatedSections.remove(card.getUniqueId());
            }
        }

        /**
         * Runs in two stages. The card is first filtered by everything except the connection
         * filters. The survivor is then tested separately against ONLINE_ONLY and OFFLINE_ONLY to
         * update the populated sets. Only after that are the connection filters the caller
         * actually requested applied to the returned card.
         */
        LauncherCard processCard(LauncherCard card, Set<Filterable.Filter<LauncherCard>> filters) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Start processing card " + new CardKey(card));
            }

            // Works on a copy because the removals below would otherwise change the set the
            // strategy returned. Each remove returns true only if that connection filter was
            // requested.
            Set<Filterable.Filter<LauncherCard>> filtersCopy = new HashSet<>(filters);
            boolean onlineOnly = filtersCopy.remove(ConnectionCardFilters.ONLINE_ONLY);
            boolean offlineOnly = filtersCopy.remove(ConnectionCardFilters.OFFLINE_ONLY);

            // Returns null if the card itself is rejected, or if it is an aggregate that ends up
            // with no children.
            LauncherCard processedCard = FilteredLibraryCard.wrap(card, filtersCopy);
            if (processedCard == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Card %s filtered by non connectivity filters", card.getUniqueId()));
                }
                // A card rejected by the other filters has no content in either mode, so it leaves
                // both sets.
                remove(card);
                return null;
            }

            // The card passes the other filters; check which online/offline states it can support
            LauncherCard onlineProcessedCard = FilteredLibraryCard.wrap(processedCard, Collections.singleton(ConnectionCardFilters.ONLINE_ONLY));
            LauncherCard offlineProcessedCard = FilteredLibraryCard.wrap(processedCard, Collections.singleton(ConnectionCardFilters.OFFLINE_ONLY));
            savePopulatedSection(card, onlineProcessedCard != null, offlineProcessedCard != null);

            // Apply the connectivity filters that were part of the original filter set
            if (onlineOnly && offlineOnly) {
                // With both connection filters requested, every ConnectionCardFilters value is
                // applied together in one pass, so each kept child must pass all of them rather
                // than either one.
                return FilteredLibraryCard.wrap(processedCard, new HashSet<>(Arrays.asList(ConnectionCardFilters.values())));
            } else if (onlineOnly) {
                return onlineProcessedCard;
            } else if (offlineOnly) {
                return offlineProcessedCard;
            } else {
                return processedCard;
            }
        }

        /**
         * The section check uses the original card. Each mode is both added and removed, so a
         * section that is reprocessed and loses its last online child drops out of the online set
         * while it can stay in the offline set.
         */
        private void savePopulatedSection(LauncherCard card, boolean supportOnlineMode, boolean supportOfflineMode) {
            if (!LibraryCardDataSource.SectionCardUtils.isSectionCard(card)) {
                return;
            }

            if (supportOnlineMode) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Card %s contains at least 1 child that supports the online experience", card.getUniqueId()));
                }
                onlinePopulatedSections.add(card.getUniqueId());
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Card %s does not support the online experience", card.getUniqueId()));
                }
                onlinePopulatedSections.remove(card.getUniqueId());
            }

            if (supportOfflineMode) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Card %s contains at least 1 child that supports the offline experience", card.getUniqueId()));
                }
                offlinePopulatedSections.add(card.getUniqueId());
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Card %s does not support the offline experience", card.getUniqueId()));
                }
                offlinePopulatedSections.remove(card.getUniqueId());
            }
        }
    }

    /**
     * A read view of an aggregate card that exposes only the filtered children. Writes are still
     * routed to the wrapped card at the child's original position.
     */
    private static final class FilteredLibraryCard extends DecoratedAggregateLauncherCard {
        /**
         * Logs at INFO each card a filter rejects, along with its target and the rejecting filter.
         */
        private static final FilterUtils.RejectionHandler<LauncherCard> REJECTION_LOGGER = new FilterUtils.RejectionHandler<LauncherCard>() {
            @Override
            public void onRejected(LauncherCard element, Filterable.Filter<LauncherCard> rejectedByReference) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Filtering out " + new CardKey(element) + ", target: " + element.getTarget() + ", filter: " + rejectedByReference);
                }
            }
        };

        private final List<LauncherCard> childCards;
        private final AggregatedTemplateHolder templateHolder;
        /**
         * Maps a position in childCards to the position of the same child in the delegate's item
         * list.
         */
        private final SparseIntArray indexTranslation;

        /**
         * Recursive entry point. When filterApplies reports a match, the card is dropped as null.
         * Non-aggregates pass through unchanged, and aggregates are rebuilt from their surviving
         * children.
         */
        static LauncherCard wrap(LauncherCard delegate, Set<Filterable.Filter<LauncherCard>> filterReferences) {
            if (FilterUtils.filterApplies(filterReferences, delegate, REJECTION_LOGGER)) {
                return null;
            }

            // Only aggregates have children to filter, so any other card that passed is returned
            // as is, not wrapped.
            if (!(delegate instanceof AggregateLauncherCard)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Not aggregate Card, processing complete " + new CardKey(delegate));
                }
                return delegate;
            }

            return processParentCard((AggregateLauncherCard)delegate, filterReferences);
        }

        /**
         * An aggregate whose children are all filtered away becomes null. Through recursion this
         * can also empty, and so drop, its parent aggregate.
         */
        private static LauncherCard processParentCard(AggregateLauncherCard card, Set<Filterable.Filter<LauncherCard>> filterReferences) {
            Pair<List<LauncherCard>, SparseIntArray> pair = processChildCards(card.getItems(), filterReferences);
            List<LauncherCard> filteredChildCards = pair.first;

            // aggregate cards *must* not be empty
            if (filteredChildCards.isEmpty()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Card is empty " + new CardKey(card));
                }
                return null;
            }

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Processing complete " + new CardKey(card));
            }

            return new FilteredLibraryCard(card, pair.second, filteredChildCards);
        }

        /**
         * Each child goes through wrap, so nested aggregates are filtered at every depth. Children
         * are kept in their original relative order.
         */
        private static Pair<List<LauncherCard>, SparseIntArray> processChildCards(List<LauncherCard> delegateCards,
                Set<Filterable.Filter<LauncherCard>> filterReferences) {
            final List<LauncherCard> result = new ArrayList<>(delegateCards.size());
            final SparseIntArray indexTranslation = new SparseIntArray(delegateCards.size());

            LauncherCard current;
            for (int i = 0; i < delegateCards.size(); i++) {
                current = wrap(delegateCards.get(i), filterReferences);

                if (current == null) {
                    continue;
                }

                // Keys are result.size(), which strictly increases, so append adds at the end.
                // Example: for children A, B, C with B filtered out, the result is [A, C] and the
                // map is {0→0, 1→2}.
                indexTranslation.append(result.size(), i);
                result.add(current);
            }

            return new Pair<List<LauncherCard>, SparseIntArray>(result, indexTranslation);
        }

        /**
         * The template holder is built over this filtered card rather than the delegate, using the
         * delegate's first template.
         */
        FilteredLibraryCard(AggregateLauncherCard delegate, SparseIntArray indexTranslation,
                List<LauncherCard> filteredChildCards) {
            super(delegate);

            this.childCards = filteredChildCards;
            this.templateHolder = new AggregatedTemplateHolder(this, delegate.getFirstTemplate());
            this.indexTranslation = indexTranslation;
        }

        /**
         * Reads come from the filtered list, so index i means the i-th surviving child, not the
         * delegate's i-th child.
         */
        @Override
        public LauncherCard getItem(int i) {
            return childCards.get(i);
        }

        @Override
        public List<LauncherCard> getItems() {
            return childCards;
        }

        /**
         * Converts the filtered index to the delegate index before writing. Using the earlier
         * example, setItem(1, x) writes delegate position 2. An index with no mapping throws
         * instead of writing to an unrelated child.
         */
        @Override
        public LauncherCard setItem(int i, LauncherCard card) throws IndexOutOfBoundsException {
            int index = indexTranslation.get(i, -1);

            if (index == -1) {
                throw new IndexOutOfBoundsException("Cannot set card at unknown position");
            }

            return super.setItem(index, card);
        }

        /**
         * Uses the same translation as setItem, so removeItem(1) in the example removes delegate
         * position 2.
         */
        @Override
        public LauncherCard removeItem(int i) throws IndexOutOfBoundsException {
            int index = indexTranslation.get(i, -1);

            if (index == -1) {
                throw new IndexOutOfBoundsException("Cannot remove card at unknown position");
            }

            return super.removeItem(index);
        }

        /**
         * Answers from the holder built in the constructor, not from the delegate's template.
         */
        @Override
        public BaseItemTemplate<? extends Item> getFirstTemplate() {
            return templateHolder.getTemplate();
        }

        @Override
        public List<BaseItemTemplate<? extends Item>> getTemplates() {
            // delegate can have more then one template, but this one should be used always
            return Collections.singletonList(getFirstTemplate());
        }
    }
}
