/*
 * Builds and wires the data sources behind the Up Next channel: a local up-next source plus
 * continue, explore and trending sources that are created lazily in static fields and shared by
 * every manager and card factory in the process. The constructor puts a filtering strategy's card
 * filters and three deduping filters on the up-next source, and registers listeners so that a
 * change in the filter set re-applies the filters and refreshes the source, while an update from
 * any deduping filter only refreshes it. The nested card factory turns the three up-next aggregate
 * cards from the launcher card producer into aggregate cards fed by the matching shared source and
 * passes every other card to the base factory. A one-shot listener asks that producer for a forced
 * refresh when the first reload of the up-next source is empty.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.alexastateclient.DeviceAlexaState;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.cardlist.LauncherCardActionExecutor;
import com.amazon.firelauncher.channels.DefaultCardComparator;
import com.amazon.firelauncher.channels.RecencyCardComparators;
import com.amazon.firelauncher.channels.filters.AlexaUsabilityFilteringStrategy;
import com.amazon.firelauncher.channels.filters.CardExtrasFilteringStrategy;
import com.amazon.firelauncher.channels.filters.CardInstanceFilteringStrategy;
import com.amazon.firelauncher.channels.filters.CompositeFilteringStrategy;
import com.amazon.firelauncher.channels.filters.ConnectionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.DaliRecentAppsCardExclusionFilter;
import com.amazon.firelauncher.channels.filters.FilterSetChangeListener;
import com.amazon.firelauncher.channels.filters.PrioritizedCompositeDataSourceDedupingFilter;
import com.amazon.firelauncher.channels.filters.ProducerRestrictionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.RegistrationFilteringStrategy;
import com.amazon.firelauncher.channels.filters.RestrictionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.SharedPrefDeliveriesFilteringStrategy;
import com.amazon.firelauncher.channels.filters.SharedPrefRecommendationFilteringStrategy;
import com.amazon.firelauncher.channels.filters.UnconditionalFilteringStrategy;
import com.amazon.firelauncher.channels.filters.UpNextContentPrioritizedDedupingFilter;
import com.amazon.firelauncher.channels.filters.UpNextDataSourcePrioritizedDedupingFilter;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.restrictions.AlwaysRestrictedRestrictionProvider;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionProvider;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionProvider;
import com.amazon.firelauncher.restrictions.CorPfmRestrictor;
import com.amazon.firelauncher.restrictions.DemoModeRestrictionProvider;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionProvider;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionProvider;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.weblab.PodiumSwitch;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Class for configuring and retrieving DataSources used by the UpNext channel.
 */
public class UpNextDataSourcesManager
{
    /**
     * Log tag, used only when the forced producer refresh fails.
     */
    private static final String TAG = FireLog.getTag(UpNextDataSourcesManager.class);
    /**
     * Either the strategy handed to the package constructor or the default composite built by
     * buildFilteringStrategy; its card filters plus the three deduping filters make up the filter
     * set of the up-next source.
     */
    private final FilteringStrategy filteringStrategy;

    private final UpNextDataSourcePrioritizedDedupingFilter dataSourceDedupingFilter;
    private final UpNextContentPrioritizedDedupingFilter contentDedupingFilter;
    /**
     * The source all filters are set on; in the public constructor it is the "UP_NEXT" source
     * wrapped by EmptyFilteredCardDataSource.
     */
    private final DataSource<LauncherCard> upNextDataSource;
    /**
     * Keeps the explore source passed to the constructor, so getExploreDataSource() returns that
     * instance even when the package constructor was given one other than the static shared field.
     */
    private final DataSource<LauncherCard> exploreDataSourceLocal;
    private final Filterable.Filter<LauncherCard> continueDedupingFilter;
    /**
     * Handed out through getItemRemovedCallback(); it records a card with the removed-card
     * strategy once its template has no items left.
     */
    private final LauncherCardActionExecutor.OnItemRemovedCallback itemRemovedCallback;

    /**
     * Created on first use by the static getters below and never reset here, so every manager and
     * UpNextCardFactory in the process gets the same instances; the dataSourceAccess and metric
     * reporter of later calls are ignored.
     */
    private static DataSource<LauncherCard> continueDataSource;
    private static DataSource<LauncherCard> exploreDataSource;
    private static DataSource<LauncherCard> trendingDataSource;

    /**
     * Builds all collaborators and delegates to the package constructor. The second argument
     * creates the continue source, so the later getContinueDataSource call for the continue
     * deduping filter returns that same cached instance; Java evaluates arguments left to right.
     * Passing null as the filtering strategy makes the delegate build the default composite with
     * the CardInstanceFilteringStrategy appended.
     */
    public UpNextDataSourcesManager(final Context context, final LauncherState.DataSourceAccess dataSourceAccess)
    {
        // The metric reporter is looked up once per source, but it only matters if that source has
        // not been created yet.
        this(EmptyFilteredCardDataSource.wrap(
                dataSourceAccess.getDataSource("UP_NEXT", DefaultCardComparator.DEFAULT_CARD_COMPARATOR, -1)),
                getContinueDataSource(dataSourceAccess),
                getExploreDataSource(dataSourceAccess, MetricReporterProvider.getMetricReporter(context)),
                getTrendingDataSource(dataSourceAccess, MetricReporterProvider.getMetricReporter(context)),
                null,
                new UpNextDataSourcePrioritizedDedupingFilter(context, ((LauncherApp)context.getApplicationContext()).getMapCache()),
                new UpNextContentPrioritizedDedupingFilter(),
                new PrioritizedCompositeDataSourceDedupingFilter(
                        Targets.CONTINUE_CONTENT,
                        getContinueDataSource(dataSourceAccess)),
                new CardInstanceFilteringStrategy(),
                context);
    }
    /*package*/ UpNextDataSourcesManager(
            final DataSource<LauncherCard> upNextDataSource,
            final DataSource<LauncherCard> continueDataSource,
            final DataSource<LauncherCard> exploreDataSource,
            final DataSource<LauncherCard> trendingDataSource,
            final FilteringStrategy filteringStrategy,
            final UpNextDataSourcePrioritizedDedupingFilter dataSourceDedupingFilter,
            final UpNextContentPrioritizedDedupingFilter contentDedupingFilter,
            final PrioritizedCompositeDataSourceDedupingFilter continueDedupingFilter,
            final CardInstanceFilteringStrategy removedCardFilteringStrategy,
            final Context context)
    {
        // Paired with traceEnd() at the end of the constructor, so everything in between,
        // including the first filter reset, is traced as one section.
        Systrace.traceBegin("UpNextDataSourcesManager::constructor");
        this.upNextDataSource = upNextDataSource;
        // The removed-card strategy becomes part of the filtering only on the default path; when a
        // strategy is injected, the item-removed callback still reports exclusions to it, but its
        // filters are not added to the up-next source.
        this.filteringStrategy = filteringStrategy != null ? filteringStrategy : buildFilteringStrategy(
                removedCardFilteringStrategy);
        this.dataSourceDedupingFilter = dataSourceDedupingFilter;
        this.contentDedupingFilter = contentDedupingFilter;
        this.continueDedupingFilter = continueDedupingFilter;
        // Excludes the whole card only when the removal left its template empty. For example,
        // removing the second of two items does nothing, and removing the last one excludes the
        // card.
        itemRemovedCallback = new LauncherCardActionExecutor.OnItemRemovedCallback() {
            @Override
            public void onItemRemoved(LauncherCard card, Template currentTemplate, Item item, int position) {
                if (currentTemplate.getItemCount() == 0) {
                    removedCardFilteringStrategy.exclude(card);
                }
            }
        };
        exploreDataSourceLocal = exploreDataSource;

        // The listener is an instance field initialised at its declaration, which Java runs before
        // this constructor body, so it is not null here. It is registered before any refresh so
        // that it sees the first reload.
        upNextDataSource.registerListener(upnextDataSourceListener);
        // Continue is registered at priority 0 with the flag set to true; explore and trending
        // share priority 1 with false.
        dataSourceDedupingFilter.addDataSource(Targets.UP_NEXT_CONTINUE, continueDataSource, 0, true);
        dataSourceDedupingFilter.addDataSource(Targets.UP_NEXT_EXPLORE, exploreDataSource, 1, false);
        dataSourceDedupingFilter.addDataSource(Targets.UP_NEXT_TRENDING, trendingDataSource, 1, false);
        // Content deduping covers only explore and trending; the continue source is not added to
        // it.
        contentDedupingFilter.addDataSource(Targets.UP_NEXT_EXPLORE, exploreDataSource);
        contentDedupingFilter.addDataSource(Targets.UP_NEXT_TRENDING, trendingDataSource);
        // A filter-set change rebuilds the filter set and then refreshes unconditionally, ignoring
        // whether setFilters reported a change.
        this.filteringStrategy.registerListener(new FilterSetChangeListener() {
            @Override
            public void onFilterSetChanged() {
                resetUpNextFilters(context);
                // notify the locally-sourced up-next card data source that it has new data
                UpNextDataSourcesManager.this.upNextDataSource.refreshItems();
            }
        });

        // One listener instance serves both deduping filters; it only refreshes the up-next source
        // and does not rebuild its filter set.
        FilterUpdateListener upNextFilterUpdateListener =
                new UpNextFilterUpdateListener(upNextDataSource);
        dataSourceDedupingFilter.registerUpdateListener(upNextFilterUpdateListener);
        contentDedupingFilter.registerUpdateListener(upNextFilterUpdateListener);
        // Updates of the continue deduping filter also refresh the up-next source, which is the
        // source that filter is applied to.
        continueDedupingFilter.registerUpdateListener(new UpNextFilterUpdateListener(upNextDataSource));
        // Applies the initial filter set before anything calls refreshItems; the returned change
        // flag is not needed here.
        resetUpNextFilters(context);
        Systrace.traceEnd();
    }

    /**
     * Refreshes the static shared sources first and the up-next source last. It uses the static
     * fields, not the sources passed to the package constructor, so it relies on the getters
     * having created them.
     */
    public void triggerFirstRefresh()
    {
        Systrace.traceBegin("UpNextDataSourcesManager::dataSourceFirstRefresh");
        continueDataSource.refreshItems();
        exploreDataSource.refreshItems();
        trendingDataSource.refreshItems();
        upNextDataSource.refreshItems();
        Systrace.traceEnd();
    }

    /**
     * Only the "UP_NEXT" target gets the wrapping factory; any other target id, including null,
     * gets the launcher's base factory unchanged. Building the wrapper creates the shared sources
     * if needed and refreshes them.
     */
    public static LauncherCardFactory getCardFactory(final String targetId,
            final LauncherState.DataSourceAccess dataSourceAccess, final MetricReporter metricReporter)
    {
        final LauncherCardFactory baseFactory = LauncherState.getLauncherCardFactory();

        if("UP_NEXT".equals(targetId))
        {
            // Local cards.
            return new UpNextCardFactory(
                baseFactory,
                dataSourceAccess,
                metricReporter
            );
        }

        return baseFactory;
    }

    public DataSource<LauncherCard> getUpNextDataSource()
    {
        return upNextDataSource;
    }

    /**
     * Returns the constructor's explore source rather than the static field.
     */
    public DataSource<LauncherCard> getExploreDataSource()
    {
        return exploreDataSourceLocal;
    }

    /**
     * Resets the filters on the upnext data source.  Returns true if anything was changed.
     */
    public boolean refreshIfNeeded(final Context context)
    {
        // Refreshes only when setFilters reports that the filter set changed, so repeated calls
        // with unchanged restrictions cause no reload.
        if(resetUpNextFilters(context))
        {
            upNextDataSource.refreshItems();
            return true;
        }

        return false;
    }

    /**
     * Callers hand this to the card action executor; it is the only path that feeds card
     * exclusions to the removed-card strategy.
     */
    public LauncherCardActionExecutor.OnItemRemovedCallback getItemRemovedCallback() {
        return itemRemovedCallback;
    }

    public UpNextDataSourcePrioritizedDedupingFilter getDataSourceDedupingFilter() {
        return dataSourceDedupingFilter;
    }

    public UpNextContentPrioritizedDedupingFilter getContentDedupingFilter() {
        return contentDedupingFilter;
    }

    /**
     * Get the set of filtering strategies to apply to the upnext local data source.
     */
    private static FilteringStrategy buildFilteringStrategy(final FilteringStrategy... additionalFilteringStrategies)
    {
        // Creates the 35 built-in strategies, then Arrays.copyOf grows the array to 35 + n,
        // padding it with nulls for the n additional strategies. Both literal 35s must equal the
        // number of built-ins: with one extra strategy the array has 36 slots and the extra goes
        // to index 35. If a built-in were added without raising the constants, the arraycopy would
        // overwrite the last built-in. Each content type is checked against several providers
        // (application restriction, CorPfm restriction, package presence), each registered as its
        // own strategy.
        final FilteringStrategy[] strategies = Arrays.copyOf(
                new FilteringStrategy[] {
                // filters based on presence/blocking of content types
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_AUDIOBOOK",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "AUDIO_BOOK_BLOCKED"),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_AUDIOBOOK",
                        new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.AUDIOBOOKS),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_AUDIOBOOK",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "AUDIO_BOOK_STORE_BLOCKED"),
                                true),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_BOOKS",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOKS_BLOCKED"),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_BOOKS",
                        new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.BOOKS),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_BOOKS",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOK_STORE_BLOCKED"),
                                true),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_GAMES",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.venezia"),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_GAMES",
                        new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.GAMES),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_GAMES",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "APP_STORE_BLOCKED"),
                                true),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_APPS",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.venezia"),
                                true),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_APPS",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "APP_STORE_BLOCKED"),
                                true),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_MUSIC",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.mp3"),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_MUSIC",
                        new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.MUSIC),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_MUSIC",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "MUSIC_STORE_BLOCKED"),
                                true),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_NEWSSTAND",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "NEWSSTAND_BLOCKED"),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_NEWSSTAND",
                        new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.NEWSSTAND),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_NEWSSTAND",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "NEWSSTAND_STORE_BLOCKED"),
                                true),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_VIDEO",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.avod"),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_VIDEO",
                        new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.VIDEOS),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_VIDEO",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "VIDEO_STORE_BLOCKED"),
                                true),
                // Amazon Photos. Filter by both content type and producer id.
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_PHOTOS",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.photos"),
                                false),
                new ProducerRestrictionFilteringStrategy(
                        "com.amazon.photos",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.photos")),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_DOCS",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOKS_BLOCKED"),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_SHOP",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.windowshop"),
                                false),
                new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_WEB",
                        new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BROWSER_BLOCKED"),
                                false),
                // category-based filters
                new CardExtrasFilteringStrategy(
                        "HIDE_IN_DEMO_MODE",
                        String.valueOf(Boolean.TRUE),
                        new DemoModeRestrictionProvider(DemoModeManager.getInstance())),
                new CardExtrasFilteringStrategy(
                        "HIDE_ON_PARENTAL_CONTROLS_UNCONDITIONALLY",
                        Boolean.TRUE,
                        new ParentalControlsRestrictionProvider(ParentalControlsRestrictionManager.getInstance())),
                // Blocked on the server.
                new CardExtrasFilteringStrategy(
                        "BLOCKED_BY_SERVER",
                        Boolean.TRUE,
                        new AlwaysRestrictedRestrictionProvider()),
                // filter based on Alexa usability
                new AlexaUsabilityFilteringStrategy(DeviceAlexaState.getInstance()),
                // no network connection
                new ConnectionFilteringStrategy(true),

                new SharedPrefRecommendationFilteringStrategy(),

                new RegistrationFilteringStrategy(true),

                new SharedPrefDeliveriesFilteringStrategy(),

                new UnconditionalFilteringStrategy(Collections.<Filterable.Filter<LauncherCard>>singleton(
                        new DaliRecentAppsCardExclusionFilter())),

                PodiumSwitch.PODIUM_WEBLAB_FILTER_STRATEGY},
                additionalFilteringStrategies.length + 35
        );
        // Fills the null slots left by copyOf with the caller's strategies, in the order they were
        // passed; with no extras it copies nothing.
        System.arraycopy(additionalFilteringStrategies, 0, strategies, 35, additionalFilteringStrategies.length);
        return new CompositeFilteringStrategy(strategies);
    }

    /**
     * Rebuilds the full filter set on each call: the strategy's current card filters plus the
     * three deduping filters. The returned set is modified in place, so getCardFilters must return
     * a mutable set. setFilters' result tells refreshIfNeeded whether a reload is needed.
     */
    private boolean resetUpNextFilters(final Context context)
    {
        Set<Filterable.Filter<LauncherCard>> filters = filteringStrategy.getCardFilters(context);
        filters.add(dataSourceDedupingFilter);
        filters.add(contentDedupingFilter);
        filters.add(continueDedupingFilter);
        return upNextDataSource.setFilters(filters);
    }

    /**
     * Merges the continue-content, deliveries and recent-apps sources into one composite ordered
     * by recency instead of the default comparator. Only the first call uses dataSourceAccess.
     */
    private static DataSource<LauncherCard> getContinueDataSource(final LauncherState.DataSourceAccess dataSourceAccess)
    {
        if (continueDataSource == null) {
            Comparator<LauncherCard> continueCardComparator = RecencyCardComparators.LAUNCHER_CARD_COMPARATOR;

            continueDataSource = new CompositeCardDataSource(continueCardComparator,
                    dataSourceAccess.getDataSource(Targets.CONTINUE_CONTENT, DefaultCardComparator.DEFAULT_CARD_COMPARATOR, -1),
                    dataSourceAccess.getDataSource("DELIVERIES", DefaultCardComparator.DEFAULT_CARD_COMPARATOR, -1),
                    dataSourceAccess.getDataSource(Targets.RECENT_APPS, DefaultCardComparator.DEFAULT_CARD_COMPARATOR, -1));
        }
        return continueDataSource;
    }

    /**
     * The explore source is created once for the UP_NEXT_EXPLORE target; the metric reporter of
     * the first call is the one kept.
     */
    private static DataSource<LauncherCard> getExploreDataSource(final LauncherState.DataSourceAccess dataSourceAccess, MetricReporter metricReporter)
    {
        if (exploreDataSource == null) {
            exploreDataSource = new AdsPreferredDataSource(dataSourceAccess, metricReporter, Targets.UP_NEXT_EXPLORE,
                    DefaultCardComparator.DEFAULT_CARD_COMPARATOR, -1);
        }
        return exploreDataSource;
    }

    /**
     * Same lazy creation as explore, for the UP_NEXT_TRENDING target.
     */
    private static DataSource<LauncherCard> getTrendingDataSource(final LauncherState.DataSourceAccess dataSourceAccess, MetricReporter metricReporter)
    {
        if (trendingDataSource == null) {
            trendingDataSource = new AdsPreferredDataSource(dataSourceAccess, metricReporter, Targets.UP_NEXT_TRENDING,
                    DefaultCardComparator.DEFAULT_CARD_COMPARATOR, -1);
        }
        return trendingDataSource;
    }

    /**
     * One-shot listener: its only work is in onReloaded, and the add, remove and update callbacks
     * deliberately do nothing.
     */
    private final DataSource.DataSourceListener<LauncherCard> upnextDataSourceListener = new DataSource.DataSourceListener<LauncherCard>()
    {
        @Override
        public void onReloaded(final DataSource<LauncherCard> source, final List<LauncherCard> oldData,
                final List<LauncherCard> newData)
        {
            // wait for one refresh, then unregister
            source.unregisterListener(this);

            // No upnext cards at all. Force the launcher card producer to freshen up.
            if(newData.isEmpty())
            {
                // Reached only when the first reload produced an empty list; later empty reloads
                // no longer reach this listener because it has already unregistered.
                final CardConsumerClient cardClient = LauncherState.getCdaClient();

                try
                {
                    // The failure is logged at most once and not retried, so the up-next source
                    // stays empty until some other refresh fills it.
                    cardClient.sendProducerForceRefresh("com.amazon.firelauncher.launchercardproducer");
                }
                catch (final CardValidationException cve)
                {
                    if(FireLog.isLoggable(TAG, Log.ERROR))
                    {
                        FireLog.e(TAG, "Unable to refresh Launcher card producer", cve);
                    }
                }
            }
        }

        @Override
        public void onAdded(final DataSource<LauncherCard> source, final LauncherCard newItem, final int newIndex) { }

        @Override
        public void onRemoved(final DataSource<LauncherCard> source, final LauncherCard oldItem, final int oldIndex) { }

        @Override
        public void onUpdated(final DataSource<LauncherCard> source, final LauncherCard oldItem, final LauncherCard newItem, final int oldIndex,
                final int newIndex) { }
    };

    /**
     * Refreshes its source on every filter update without rebuilding the filter set, so it suits
     * filters whose output changes while the set stays the same.
     */
    public static class UpNextFilterUpdateListener implements FilterUpdateListener
    {
        private final DataSource<LauncherCard> dataSource;

        UpNextFilterUpdateListener(DataSource<LauncherCard> dataSource)
        {
            this.dataSource = dataSource;
        }

        @Override
        public void onUpdate()
        {
            dataSource.refreshItems();
        }
    }

    /**
     * Wraps the base factory for the "UP_NEXT" target. Each of the three up-next aggregate cards
     * is backed by the matching shared source, obtained through the static getters.
     */
    private static class UpNextCardFactory implements LauncherCardFactory
    {
        private final LauncherCardFactory base;
        private final DataSource<LauncherCard> upNextContinueDataSource;
        private final DataSource<LauncherCard> upNextExploreDataSource;
        private final DataSource<LauncherCard> upNextTrendingDataSource;

        private final MetricReporter metricReporter;

        public UpNextCardFactory(
            final LauncherCardFactory base,
            final LauncherState.DataSourceAccess dataSourceAccess,
            final MetricReporter metricReporter
        )
        {
            this.base = base;
            this.metricReporter = metricReporter;

            // The getters create the shared sources if this factory is built before any manager,
            // and return the existing ones otherwise.
            this.upNextContinueDataSource = getContinueDataSource(dataSourceAccess);
            this.upNextExploreDataSource = getExploreDataSource(dataSourceAccess, metricReporter);
            this.upNextTrendingDataSource = getTrendingDataSource(dataSourceAccess, metricReporter);
            // Refreshes all three shared sources each time a factory is built, so each call to
            // getCardFactory("UP_NEXT", ...) reloads them again.
            this.upNextContinueDataSource.refreshItems();
            this.upNextExploreDataSource.refreshItems();
            this.upNextTrendingDataSource.refreshItems();
        }

        @Override
        public LauncherCard createLauncherCard(
            final Card card,
            final CardConsumerClient cardClient,
            final CardQueryFactory cardQueryFactory
        ) throws ProcessingException
        {
            // A card matches only on both producer id and card id. Each match wraps the card as
            // SimpleLauncherCard, then SimpleLauncherItemCard, then a thread-safe aggregate whose
            // items come from the matching shared source through a new forwarding wrapper. For
            // example, UP_NEXT_EXPLORE from the launcher card producer is fed by the explore
            // source, and the same card id from any other producer goes to the base factory.
            if("com.amazon.firelauncher.launchercardproducer".equals(card.getProducerId()) &&
                "UP_NEXT_CONTINUE".equals(card.getCardId())) {
                LauncherCard aggrCard = SimpleAggregateLauncherCard.createThreadSafe(
                        SimpleLauncherItemCard.create(
                                SimpleLauncherCard.create(card, this.metricReporter)
                        ),
                        new DataSourceListenerForwardingWrapper<LauncherCard>(upNextContinueDataSource));
                return aggrCard;
            } else if("com.amazon.firelauncher.launchercardproducer".equals(card.getProducerId()) &&
                    "UP_NEXT_EXPLORE".equals(card.getCardId())) {
                // Same construction as the continue branch, backed by the shared explore source.
                LauncherCard aggrCard = SimpleAggregateLauncherCard.createThreadSafe(
                        SimpleLauncherItemCard.create(
                                SimpleLauncherCard.create(card, this.metricReporter)
                        ),
                        new DataSourceListenerForwardingWrapper<LauncherCard>(upNextExploreDataSource));
                return aggrCard;
            } else if("com.amazon.firelauncher.launchercardproducer".equals(card.getProducerId()) &&
                    "UP_NEXT_TRENDING".equals(card.getCardId())) {
                // Same construction again, backed by the shared trending source.
                LauncherCard aggrCard = SimpleAggregateLauncherCard.createThreadSafe(
                        SimpleLauncherItemCard.create(
                                SimpleLauncherCard.create(card, this.metricReporter)
                        ),
                        new DataSourceListenerForwardingWrapper<LauncherCard>(upNextTrendingDataSource));
                return aggrCard;
            }
            else
            {
                // All others.
                return this.base.createLauncherCard(card, cardClient, cardQueryFactory);
            }
        }
    }
}
