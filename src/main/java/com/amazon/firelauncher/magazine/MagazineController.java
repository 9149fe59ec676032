/*
 * Runs a paged home screen: it keeps an ordered list of page specs, gives each new page position
 * one tab, and sends pager scrolling and page changes to metrics, popup dismissal, the tab bar,
 * the page background and search. Pages come from preparePage() as a builder whose add() sorts
 * each spec into the list by page position. Each change to the list is pushed to the registered
 * adapters, which rebuild the search specs and the background controller, unless a transaction
 * holds the push back until its end. UI setup waits until the header has a height and the pager
 * has a child, then restores the page and flushes queued listeners. Activity lifecycle callbacks
 * drive the focus listeners, the current fragment's visibility, search pause and resume, and
 * removal of the launch overlay, while edit mode locks scrolling and tab clicks.
 */
package com.amazon.firelauncher.magazine;

import amazon.fluid.widget.TabBar;
import amazon.fluid.widget.ViewPagerTabBar;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.utils.PopupMenuHandler;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.OnVisibilityChangedListener;
import com.amazon.firelauncher.PageAdapter;
import com.amazon.firelauncher.PagedHomeController;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.ScrollObservable;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.EditModeAnimationFactory;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.images.MagazineImageMemoryManager;
import com.amazon.firelauncher.magazine.LaunchAnimation.LaunchAnimationDelegator;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.metrics.PageChangeMetricsHandler;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager;
import com.amazon.firelauncher.restrictions.CorPfmRestrictor;
import com.amazon.firelauncher.search.SearchWidgetController;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.services.SearchStringSettingsCache;
import com.amazon.firelauncher.tabs.ForYouNavigationTabs;
import com.amazon.firelauncher.tabs.TabSpec;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.ui.OnTabDownTouchListener;
import com.amazon.firelauncher.view.AdaptedList;
import com.amazon.firelauncher.view.AdapterRegistry;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firelauncher.view.NavTabView;
import com.amazon.firelauncher.view.SectionExpandStates;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Controller that manages the Magazine view container with its header, tab bar and the
 * ViewPager holding the channel pages. Used by the {@link com.amazon.firelauncher.Launcher}.
 */
public class MagazineController extends PagedHomeController implements Launcher.LauncherLifecycleListener, LaunchAnimationDelegator.LaunchAnimationDelegate, ForYouNavigationTabs.TabSelectedListener {
    /**
     * Log tag for FireLog calls and for the messages passed to RuntimeUtils.warnOrDie.
     */
    private static final String TAG = FireLog.getTag(MagazineController.class);

    /**
     * Handed to every page builder, so each spec can check at read time whether the default search
     * string is forced.
     */
    private final SearchStringSettingsCache searchStringSettingsCache;

    /**
     * One evaluator shared by all controllers; menuNavigator and headerNavigator both start out as
     * this instance.
     */
    private static final NavigationEvaluator DEFAULT_NAVIGATION = new NavigationEvaluator();
    /**
     * Static, so a single instance serves every controller; each page selection dismisses all
     * popups registered with the PopupMenuHandler singleton.
     */
    private static final ViewPager.SimpleOnPageChangeListener DISMISS_REGISTERED_POPUPS = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            PopupMenuHandler.getInstance().dismissAllRegisteredPopups();
        }
    };

    // Whether initUi() has run; it runs once the header has a height and the pager has children.
    private boolean uiInitialized = false;

    /**
     * Last whole page for which search was updated; -1 means none yet, so the first page that
     * lands exactly on a whole index always gets a search update.
     */
    private int previousPage = -1;

    /**
     * Moves the page background along as the pager scrolls.
     */
    protected PageBackgroundController backgroundController;

    /**
     * Immutable description of one page, built only through Builder.build(), which add() calls;
     * the constructor rejects a spec whose required fields are unset.
     */
    public static class MagazinePageSpec implements PageSpec {
        /**
         * Fluent builder. name, factory, label, menuItemId, foregroundColor and backgroundColor
         * are required; the other fields may stay null, and pagePosition stays 0 if never set.
         */
        public static class Builder {
            private final MagazineController controller;
            private final SearchStringSettingsCache searchStringSettingsCache;
            private String name;
            private int pagePosition;
            private PageFragmentFactory factory;
            private String label;
            private String searchString;
            private String restrictedSearchString;
            /**
             * Boxed Integers are used here so the spec constructor can tell an unset value (null)
             * from a real value of 0.
             */
            private Integer menuItemId;
            private String searchTarget;
            private Integer foregroundColor;
            private Integer backgroundColor;
            /**
             * Starts as the no-op enabler, so a spec never carries a null enabler even if
             * withQuickDrawEnabler is never called.
             */
            private QuickDrawEnabler quickDrawEnabler = NULL_QUICK_DRAW_ENABLER;
            private ContentChannel.BackgroundType backgroundType;
            public MetricsConfig metricsConfig;
            private MetricsComponent metricsComponent;

            public Builder(final MagazineController controller, final SearchStringSettingsCache searchStringSettingsCache) {
                this.controller = controller;
                this.searchStringSettingsCache = searchStringSettingsCache;
            }

            /**
             * Builds the spec and inserts it into the controller. It throws IllegalStateException
             * if a required field is missing, and it may also add a tab to the tab bar.
             */
            public void add() {
                controller.addPage(build());
            }
            public Builder withName(final String name) {
                this.name = name; return this;
            }
            public Builder withPagePosition(final int pagePosition) {
                this.pagePosition = pagePosition; return this;
            }
            public Builder withPageFragmentFactory(final PageFragmentFactory factory) {
                this.factory = factory; return this;
            }
            public Builder withLabel(final String label) {
                this.label = label; return this;
            }
            public Builder withSearchString(final String searchString, final String restrictedSearchString) {
                this.searchString = searchString;
                this.restrictedSearchString = restrictedSearchString;
                return this;
            }
            public Builder withMenuItemId(final int menuItemId) {
                this.menuItemId = menuItemId; return this;
            }
            public Builder withSearchTarget(final String searchTarget) {
                this.searchTarget = searchTarget; return this;
            }
            public Builder withMetricsComponent(final MetricsComponent metricsComponent) {
                this.metricsComponent = metricsComponent;
                return this;
            }
            public Builder withMetricPage(final MetricsConfig metricsConfig) {
                this.metricsConfig = metricsConfig;
                return this;
            }
            public Builder withForegroundColor(final int foregroundColor) {
                this.foregroundColor = foregroundColor; return this;
            }
            public Builder withBackgroundColor(final int backgroundColor) {
                this.backgroundColor = backgroundColor; return this;
            }
            public Builder withQuickDrawEnabler(final QuickDrawEnabler quickDrawEnabler) {
                // A null argument falls back to the no-op enabler, which keeps
                // getQuickDrawEnabler() non-null.
                this.quickDrawEnabler = (quickDrawEnabler == null) ? NULL_QUICK_DRAW_ENABLER : quickDrawEnabler;
                return this;
            }
            public Builder withBackgroundType(final ContentChannel.BackgroundType backgroundType) {
                this.backgroundType = backgroundType; return this;
            }

            /**
             * Private, so specs can only reach the controller through add().
             */
            private MagazinePageSpec build() {
                return new MagazinePageSpec(this);
            }
        }

                               /**
                                * Shared enabler whose enableQuickDraw does nothing; it is the
                                * default for pages that set no enabler.
                                */
                               private static final QuickDrawEnabler NULL_QUICK_DRAW_ENABLER = new QuickDrawEnabler() {
                                   @Override
                                   public void enableQuickDraw(final Fragment pageFragment, final boolean enabled) {
                                   }
                               };

        private final String name;
        private final int pagePosition;
        private final PageFragmentFactory factory;
        private final String label;
        private final String searchString;
        private final String restrictedSearchString;
        private final int menuItemId;
        private final String searchTarget;
        private final int foregroundColor;
        private final int backgroundColor;
        private final QuickDrawEnabler quickDrawEnabler;
        private final ContentChannel.BackgroundType backgroundType;
        private final MetricsComponent metricsComponent;
        private final MetricsConfig metricsConfig;
        private final SearchStringSettingsCache searchStringSettingsCache;

        /**
         * All six required fields are checked at once, so a single missing value fails the whole
         * build before any field is copied.
         */
        private MagazinePageSpec(final Builder builder) {
            if (builder.name == null ||
                builder.factory == null ||
                builder.label == null ||
                builder.menuItemId == null ||
                builder.foregroundColor == null ||
                builder.backgroundColor == null)
            {
                throw new IllegalStateException("Can't build MagazinePageSpec with missing fields.");
            }

            this.name = builder.name;
            this.pagePosition = builder.pagePosition;
            this.factory = builder.factory;
            this.label = builder.label;
            this.searchString = builder.searchString;
            this.restrictedSearchString = builder.restrictedSearchString;
            // Unboxing is safe here because menuItemId, foregroundColor and backgroundColor were
            // checked for null above.
            this.menuItemId = builder.menuItemId;
            this.searchTarget = builder.searchTarget;
            this.foregroundColor = builder.foregroundColor;
            this.backgroundColor = builder.backgroundColor;
            this.quickDrawEnabler = builder.quickDrawEnabler;
            this.backgroundType = builder.backgroundType;
            this.metricsComponent = builder.metricsComponent;
            this.metricsConfig = builder.metricsConfig;
            this.searchStringSettingsCache = builder.searchStringSettingsCache;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Decided on every call, not cached. It returns the restricted string when the default is
         * forced, or when the restriction lookup for this channel name is null or true. Only a
         * lookup of false with no forced default returns the normal searchString.
         */
        public String getSearchString() {
            final Boolean hasInternationalAccount =
                    CorPfmRestrictionManager.INSTANCE.hasInternationalAccountRestriction(CorPfmRestrictor.Restriction.forChannel(name));

            if (searchStringSettingsCache.isDefaultSearchStringForced() ||
                hasInternationalAccount == null ||
                hasInternationalAccount)
            {
                return restrictedSearchString;
            }

            return searchString;
        }

        public int getMenuItemId() {
            return menuItemId;
        }

        /**
         * Returns the same value as getForegroundColor(); there is no separate button color field.
         */
        public int getButtonColor() {
            return foregroundColor;
        }

        public int getForegroundColor() {
            return foregroundColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public QuickDrawEnabler getQuickDrawEnabler() {
            return quickDrawEnabler;
        }

        @Override
        public ContentChannel.BackgroundType getBackgroundType() {
            return backgroundType;
        }

        @Override
        public int getPagePosition() {
            return pagePosition;
        }

        public MetricsComponent getMetricsComponent() {
            return metricsComponent;
        }

        public MetricsConfig getMetricsConfig() {
            return metricsConfig;
        }

        @Override
        public PageFragmentFactory getPageFragmentFactory() {
            return factory;
        }

        public String getSearchTarget() {
            return searchTarget;
        }

        /**
         * Uses the same fields that equals compares; factory, quickDrawEnabler and the settings
         * cache are left out of both, so the two stay consistent.
         */
        @Override
        public int hashCode() {
            return Objects.hash( name, pagePosition, label, searchString,
                                 restrictedSearchString, menuItemId, searchTarget,
                                 foregroundColor, backgroundColor,
                                 backgroundType, metricsComponent, metricsConfig );
        }

        @Override
        public boolean equals(final Object other) {
            if (other == this) return true;
            if ( !(other instanceof MagazinePageSpec) ) return false;

            MagazinePageSpec that = (MagazinePageSpec) other;
            // The int fields are autoboxed by Objects.equals, which gives a value comparison.
            return ( Objects.equals(this.name, that.name) &&
                     Objects.equals(this.pagePosition, that.pagePosition) &&
                     Objects.equals(this.label, that.label) &&
                     Objects.equals(this.searchString, that.searchString) &&
                     Objects.equals(this.restrictedSearchString, that.restrictedSearchString) &&
                     Objects.equals(this.menuItemId, that.menuItemId) &&
                     Objects.equals(this.searchTarget, that.searchTarget) &&
                     Objects.equals(this.foregroundColor, that.foregroundColor) &&
                     Objects.equals(this.backgroundColor, that.backgroundColor) &&
                     Objects.equals(this.backgroundType, that.backgroundType) &&
                     Objects.equals(this.metricsComponent, that.metricsComponent) &&
                     Objects.equals(this.metricsConfig, that.metricsConfig) );
        }
    }

    /**
     * Used to manually trigger a search reset whenever a page is selected.
     */
    private void updateSearch(final float pageIndex, final boolean isLauncherColdStart) {
        // Rounds to the nearest page and clamps it to the last index. For example, 1.00005 rounds
        // to 1, differs by 0.00005 and continues; 1.4 rounds to 1 but differs by 0.4 and returns
        // early.
        final int closestPage = Math.min( Math.max(0, Math.round(pageIndex)),
                                          pageSpecs.size() - 1 );
        if ( Math.abs(pageIndex - closestPage) > 0.0001f ) {
            // don't reset the search if the page is between items
            return;
        } else if ( previousPage == closestPage ) {
            // don't reset the search if it's already on the searched page
            return;
        } else {
            previousPage = closestPage;
        }
        // Reached only when the index sits within 0.0001 of a whole page that differs from
        // previousPage, so each page settle triggers one update.
        searchController.updateSearch(closestPage, isLauncherColdStart);
    }

    private final View header;
    private final View launchAnimationOverlay;

    /**
     * Attached to the pager in the constructor in this order: metrics handler, popup dismisser,
     * tab bar. onActivityDestroyed detaches exactly these.
     */
    private final List<ViewPager.OnPageChangeListener> pageChangeListeners = new LinkedList<>();
    /**
     * Receives onForegrounded/onBackgrounded from notifyFocusListeners; cleared in
     * onActivityDestroyed after a final background notice.
     */
    private final Set<ForegroundStateChangeListener> foregroundStateChangeListeners = new HashSet<>();
    /**
     * Kept sorted by page position by addPage. It is passed to the superclass as the pager's data,
     * and its registered adapters (search specs, background) run on each notified change.
     */
    final AdaptedList<MagazinePageSpec> pageSpecs = new AdaptedList<>(new ArrayList<MagazinePageSpec>());
    /**
     * Last focus state sent to listeners; notifyFocusListeners acts only when the requested state
     * differs from this.
     */
    private boolean hasFocus = false;
    /**
     * Page plus offset from the last setSelection, e.g. 2.5 halfway between pages 2 and 3; used as
     * the page index when viewPager is null.
     */
    private float fractionalPageIndex;
    private boolean isResumed;
    private final Handler mainHandler;

    /**
     * Detaches the launch overlay. It is posted 5000 ms after animateLaunch or a pause, and
     * cancelled on resume, which removes the overlay at once.
     */
    private final Runnable launchAnimationDismissRunnable = new Runnable() {
        @Override
        public void run() {
            magazineRoot.removeView(launchAnimationOverlay);
        }
    };

    /**
     * Listeners queued before the UI is ready; initUi notifies them from last to first.
     */
    private final List<OnUiInitializedListener> uiListeners = new ArrayList<>();
    private final Set<ForYouTabSelectedListener> forYouTabSelectedListeners = new HashSet<>();

    private final ViewGroup magazineRoot;
    private final ViewPagerTabBar tabBar;
    private final SearchWidgetController searchController;

    // A transaction counter. While it is non-zero, changes to pageSpecs are not notified;
    // endTransaction() notifies them once it drops back to zero.
    private int inTransactionCounter = 0;

    /**
     * Page positions that already have a tab, so two specs with the same position share one tab.
     * removeTab clears an entry so the position can get a tab again.
     */
    private final Set<Integer> addedTabPositions = new CopyOnWriteArraySet<>();

    /**
     * Its result sets the selection in onNavigate; headerNavigator is also called there, but its
     * result is dropped.
     */
    private NavigationEvaluator menuNavigator = DEFAULT_NAVIGATION;
    private NavigationEvaluator headerNavigator = menuNavigator;

    /**
     * Null until the first onNavigate, which is treated as a cold start; afterwards it holds the
     * last applied fractional index.
     */
    private Float lastNavPageIndex;
    /**
     * Also given to each TabBarOnClickListener to report tab taps.
     */
    private final PageChangeMetricsHandler pageChangeMetricsHandler;
    /**
     * Tab views given touch listeners in addPage; their listeners are removed in
     * onActivityDestroyed.
     */
    private final Set<View> onTouchListenedTabViews = new HashSet<>();

    /**
     * The order of steps matters. Listeners must be on the pager before it gets data, and initUi
     * may run right away or after layout. The search-spec and background adapters are registered
     * last, so they run on later pageSpecs changes.
     */
    public MagazineController( final FragmentManager fragmentManager,
                               final View mainView,
                               final Bundle savedInstanceState,
                               final int startingDefaultPage,
                               final SearchStringSettingsCache super_searchStringSettingsCache,
                               final Map<String, DataSource<LauncherCard>> dataSourceMap,
                               final MapCache mapCache,
                               final SearchWidgetController searchController,
                               final LibraryState libraryState,
                               final SectionExpandStates sectionExpandStates,
                               final AppsGrid.State appsGridState,
                               final DataSource<LauncherCard> upnextDataSource
                             ) {
        super( fragmentManager,
               mainView,
               savedInstanceState );
        // Layout tracking is turned on here, again on a non-config pause, and off in
        // onActivityDestroyed.
        trackGlobalLayoutChange();

        this.searchStringSettingsCache = super_searchStringSettingsCache;

        magazineRoot = (ViewGroup) mainView.findViewById(R.id.magazine_container);
        header = mainView.findViewById(R.id.header_container);
        tabBar = (ViewPagerTabBar) mainView.findViewById(R.id.tab_container);
        // Created detached; animateLaunch adds it to magazineRoot full-size when needed.
        launchAnimationOverlay = new View( mainView.getContext() );
        launchAnimationOverlay.setBackgroundColor( mainView.getResources().getColor(R.color.launch_animation_overlay_color) );
        this.searchController = searchController;

        // The handler gets the pageSpecs list itself, not a copy, so it sees pages added later.
        pageChangeListeners.add( pageChangeMetricsHandler = new PageChangeMetricsHandler(
            mainView,
            MetricReporterProvider.getMetricReporter(mainView.getContext()),
            pageSpecs,
            dataSourceMap,
            mapCache,
            libraryState,
            sectionExpandStates,
            appsGridState,
            upnextDataSource,
            LauncherPreferenceManager
                .getRestorableSharedPreferences(mainView.getContext())
            )
        );
        // The metrics handler also listens for foreground/background changes.
        addForegroundStateChangeListener(pageChangeMetricsHandler);
        pageChangeListeners.add(DISMISS_REGISTERED_POPUPS);
        // The tab bar follows pager scrolling as a page change listener.
        pageChangeListeners.add(tabBar);
        tabBar.setOnTabClickListener( new TabBarOnClickListener(pageChangeMetricsHandler) );

        // Registered through addPageChangeListener, which logs and skips a listener if the pager
        // call throws NoSuchMethodError.
        for (final ViewPager.OnPageChangeListener listener : pageChangeListeners) {
            addPageChangeListener(listener);
        }

        // Hands pageSpecs and the starting page to the superclass before the UI readiness check
        // below.
        setAdapterRegistry(pageSpecs, startingDefaultPage);
        // initUi needs a measured header and at least one pager child. If either is missing, a
        // global layout listener retries and removes itself after the first success, so initUi
        // runs once.
        if ( header.getHeight() != 0 &&
             viewPager.getChildCount() > 0 ) {
            initUi(savedInstanceState, startingDefaultPage);
        } else {
            header.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (header.getHeight() != 0 &&
                        viewPager.getChildCount() >= 1) {
                        header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        initUi(savedInstanceState, startingDefaultPage);
                    }
                }
            });
        }

        // Created after initUi may already have run, so initUi must not use mainHandler.
        mainHandler = new Handler();

        if ( FireLog.isLoggable(TAG, Log.INFO) ) {
            FireLog.i(TAG, "Initializing search controller");
        }
        // The search controller is initialised before its listener is set and before any search
        // specs are pushed.
        searchController.init();
        if ( FireLog.isLoggable(TAG, Log.INFO) ) {
            FireLog.i(TAG, "Setting search opened listener");
        }
        searchController.setOnSearchOpenedListener(
            new SearchWidgetController.OnSearchOpenedListener() {
                @Override
                public void onSearchOpened() {
                    if ( FireLog.isLoggable(TAG, Log.INFO) ) {
                        FireLog.i(TAG, "onSearchOpened()");
                    }
                    // Opening search counts as losing focus: foreground listeners get
                    // onBackgrounded if focus was held.
                    notifyFocusListeners(false);
                }
            }
        );
        // On each pageSpecs change, rebuilds the search specs in page order, one per page.
        // getSearchString is read at that moment, so restriction changes show up only on the next
        // change.
        pageSpecs.registerAdapter( new AdapterRegistry.SimpleAdapter() {
            @Override
            public void notifyDataSetChanged() {
                final List<SearchWidgetController.SearchSpec> searchSpecs = new ArrayList<>(pageSpecs.size());
                for (final MagazinePageSpec pageSpec : pageSpecs) {
                    searchSpecs.add( new SearchWidgetController.SearchSpec(
                        pageSpec.getSearchTarget(),
                        pageSpec.getSearchString(),
                        pageSpec.getMetricsComponent(),
                        pageSpec.getMetricsConfig()
                    ));
                }
                searchController.setSearchSpecs(searchSpecs);
            }
        } );

        final ImageView backgroundView = (ImageView) mainView.findViewById(R.id.channel_background);
        final FrameLayout backgroundParent = (FrameLayout) mainView.findViewById(R.id.background_parent);

        // Moves the background with each scroll frame. The null check covers scrolling before the
        // first pageSpecs change has created the background controller.
        viewPager.addOnPageChangeListener(new EnhancedViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                if (backgroundController != null) {
                    backgroundController.updateBackgroundPosition(position, positionOffset);
                }
            }
        });

        // Each notified change replaces the background controller with a new one built from the
        // current specs.
        pageSpecs.registerAdapter(
            () -> backgroundController = new PageBackgroundController(pageSpecs, backgroundView, backgroundParent)
        );
    }

    @Override
    public void onTabUnselected( final TabSpec tabSpec ) {}

    /**
     * Forwards For You tab selection to every registered listener, including the image memory
     * manager if one was set.
     */
    @Override
    public void onTabSelected( final TabSpec tabSpec ) {
        notifyForYouTabSelectedListeners(tabSpec);
    }

    /**
     * Opens search for the pager's current page and returns the search controller's result.
     */
    public boolean openSearch() {
        return searchController.openSearch( getCurrentPage() );
    }

    /**
     * Jumps to the starting page without animation, restores the fractional index and search from
     * the page's scroll, tells the current cached fragment it is visible, flushes queued
     * listeners, then marks the UI ready.
     */
    private void initUi(final Bundle savedInstanceState, final int startingDefaultPage) {
        viewPager.setCurrentItem(startingDefaultPage, false);
        restoreState(viewPager);

        // The cached fragment may be null; the instanceof check then skips the visibility call.
        final Fragment fragment = getPageAdapter().getCachedFragment(viewPager.getCurrentItem());
        if (fragment instanceof OnVisibilityChangedListener) {
            ((OnVisibilityChangedListener) fragment).onVisibilityChanged(true);
        }

        notifyUiListeners(uiListeners);

        uiInitialized = true;
    }

    /**
     * Hides search, stops swiping, and disables and dims the tabs while edit mode runs;
     * onEditModeEnd undoes each step.
     */
    @Override
    public void onEditModeStart() {
        searchController.hideSearchView();
        viewPager.disableScroll();

        tabBar.disableTabClicks();
        // Hides the tab bar and its children from accessibility services so disabled tabs are not
        // announced.
        tabBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        tabBar.setUnselectedTabAlpha(EditModeAnimationFactory.getDeactivatedAlpha());
    }

    @Override
    public void onEditModeEnd() {
        searchController.showSearchView();
        viewPager.enableScroll();

        tabBar.enableTabClicks();
        tabBar.setUnselectedTabAlpha(EditModeAnimationFactory.getActivatedAlpha());
        tabBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * After initUi, a listener is called right away and not stored; before that it is queued once,
     * and duplicates are ignored.
     */
    public void addOnUiInitializedListener(final OnUiInitializedListener listener) {
        if (uiInitialized) {
            notifyUiListeners(Collections.singletonList(listener));
        } else if (!uiListeners.contains(listener)) {
            uiListeners.add(listener);
        }
    }

    /**
     * Uses the pager's current item to look up the page name, so pageSpecs must hold an entry at
     * that index. Listeners run from last to first.
     */
    private void notifyUiListeners(final List<OnUiInitializedListener> uiListeners) {
        final int index = viewPager.getCurrentItem();
        final String pageName = pageSpecs.get(index).name;
        for (int i = uiListeners.size() - 1; i >= 0; i--) {
            uiListeners.get(i).onUiInitialized(pageName, index);
        }
    }

    public void removeOnUiInitializedListener(final OnUiInitializedListener listener) {
        uiListeners.remove(listener);
    }

    public void registerForYouTabSelectedListener( final ForYouTabSelectedListener listener ) {
        forYouTabSelectedListeners.add(listener);
    }

    public void unregisterForYouTabSelectedListener( final ForYouTabSelectedListener listener ) {
        forYouTabSelectedListeners.remove(listener);
    }

    /**
     * Backed by a HashSet, so the order of listener calls is unspecified.
     */
    public void notifyForYouTabSelectedListeners( final TabSpec tabSpec ) {
        for ( final ForYouTabSelectedListener listener : forYouTabSelectedListeners ) {
            listener.onForYouTabSelected(tabSpec);
        }
    }

    /**
     * Resets the current ViewPager back to its initial state.
     * <br/>
     * Every page is scrolled back to the top and the current page is set to page 1.
     *
     * @return {@code true} if the page was changed, {@code false} if it already was page 1
     *
     */
    public boolean reset() {
        // Scrolls the fragment view of each attached pager child to the top. Pages not attached to
        // the pager are left as they are.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            final View child = viewPager.getChildAt(i);
            final View fragmentContainer = getFragmentView(child);

            if (fragmentContainer != null) {
                fragmentContainer.scrollTo(0, 0);
            }
        }

        final int page = getCurrentPage();
        // Page 1 is pager index 1, the second page in zero-based order.
        if (page != 1) {
            goToPage(1);
            return true;
        }

        return false;
    }

    /**
     * Sets the fractional index to the current item. If the current page's fragment view is a
     * ScrollObservable, it runs onNavigate with its scroll and a page size of 0, which also
     * updates search with the cold-start flag.
     */
    private void restoreState(final EnhancedViewPager viewPager) {
        final int pageIndex = viewPager.getCurrentItem();

        fractionalPageIndex = pageIndex;

        // With 3 specs, index 3 needs 4 and fails the check; the method then warns or dies and
        // returns before touching fragments.
        if (pageSpecs.size() < pageIndex + 1) {
            RuntimeUtils.warnOrDie(TAG, "pageSpecs out of sync with number of children in view. pageSpecs.size: " + pageSpecs.size() + " pager children: " + pageIndex + "/" + viewPager.getChildCount());

            return;
        }

        final Fragment fragment = getPageAdapter().getCachedFragment(pageIndex);
        final View child = getFragmentView(fragment.getView());
        if (child instanceof ScrollObservable) {
            final int scroll = ((ScrollObservable) child).getScroll();

            onNavigate(pageIndex, scroll, 0);
        }
    }

    /**
     * Increments the nesting depth. In debuggable builds, the outermost start posts a check to the
     * front of this thread's queue, so the transaction must end within the current message or the
     * check throws.
     */
    public void startTransaction() {
        ++inTransactionCounter;

        if ( RuntimeUtils.isDebuggable() ) {
            // Captures the stack of the outermost start so the later exception points to the
            // unbalanced caller.
            final Throwable stackHolder = new Throwable();
            if (inTransactionCounter == 1) {
                new Handler().postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        if ( inTransactionCounter > 0 ) {
                            throw new IllegalStateException("Unbalanced call to startTransaction()", stackHolder);
                        }
                    }
                });
            }
        }
    }

    /**
     * Unbalanced ends are reported and ignored. Only the outermost end fires one notifyChange,
     * which covers every add and remove made without notification during the transaction.
     */
    public void endTransaction() {
        if (inTransactionCounter <= 0) {
            RuntimeUtils.warnOrDie(TAG, "Unbalanced call to endTransaction()");
            return;
        }

        --inTransactionCounter;
        if (inTransactionCounter == 0) {
            pageSpecs.notifyChange();
        }
    }

    /**
     * Starts a page definition; nothing changes until the returned builder's add() is called.
     */
    public MagazinePageSpec.Builder preparePage() {
        return new MagazinePageSpec.Builder(this, searchStringSettingsCache);
    }

    /**
     * Besides the superclass handling, a non-null manager is registered for For You tab
     * selections; a null one is not registered.
     */
    @Override
    public void setImageMemoryManager(final MagazineImageMemoryManager imageMemoryManager) {
        super.setImageMemoryManager(imageMemoryManager);
        if ( imageMemoryManager != null ) {
            registerForYouTabSelectedListener(imageMemoryManager);
        }
    }

    /**
     * Walks back from the end past every spec whose position is not below the new one. With
     * positions [1,3,5] and a new 3, index drops from 3 to 1, giving [1,3(new),3,5].
     */
    private void addPage(final MagazinePageSpec pageSpec) {
        int index = pageSpecs.size();
        while ( index > 0 ) {
            if (pageSpecs.get(index - 1).getPagePosition() < pageSpec.getPagePosition()) {
                break;
            }
            index--;
        }

        // A tab is created only for the first spec at a given page position; later specs at that
        // position reuse it.
        if ( !addedTabPositions.contains(pageSpec.getPagePosition()) ) {
            final RelativeLayout tabView = new NavTabView(mainView.getContext(), pageSpec.getLabel());

            if ( "FOR_YOU_DALI".equals( pageSpec.getName() ) ) {
                // A page position of 2 maps to cached fragment index 1 when the tab is touched.
                final int fragmentIndex = pageSpec.getPagePosition() - 1;
                // On ACTION_DOWN it tells the cached fragment, if it implements
                // OnTabDownTouchListener. Returning false leaves the touch free for normal tab
                // handling.
                tabView.setOnTouchListener( (View v, MotionEvent event) -> {
                    if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        final Fragment fragment = getPageAdapter().getCachedFragment(fragmentIndex);
                        if ( fragment instanceof OnTabDownTouchListener ) {
                            ((OnTabDownTouchListener) fragment).onTabDownTouch();
                        }
                    }
                    return false;
                } );
                onTouchListenedTabViews.add(tabView);
            }

            tabBar.addTab(tabView, pageSpec.getLabel());
            addedTabPositions.add( pageSpec.getPagePosition() );
        }

        // Adapters are notified now only outside a transaction; otherwise endTransaction notifies
        // them later.
        pageSpecs.add(index, pageSpec, inTransactionCounter == 0);
    }

    /**
     * Linear search by name; getName() is never null because build rejects a missing name.
     */
    public boolean containsPage(final String name) {
        for (int i = 0; i < pageSpecs.size(); ++i) {
            if ( pageSpecs.get(i).getName().equals(name) ) {
                return true;
            }
        }
        return false;
    }

    public void removePage(final int index) {
        removePage(index, false);
    }

    /**
     * Out-of-range indexes are ignored. The tab is removed first because removeTab reads this
     * spec's position before the spec is removed.
     */
    public void removePage(final int index, final boolean removeTab) {
        if ( index >= 0 && index < pageSpecs.size() ) {
            if (removeTab) {
                removeTab(index);
            }
            pageSpecs.remove( index, inTransactionCounter == 0 );
        }
    }

    /**
     * Returns the index in pageSpecs, or -1 if no page has that name.
     */
    public int getPageIndex(final String pageName) {
        for (int i = 0; i < pageSpecs.size(); ++i) {
            if ( pageSpecs.get(i).getName().equals(pageName) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for an out-of-range index, which TabBarOnClickListener passes straight to its
     * metric.
     */
    public String getPageName(final int pageIndex) {
        if ( pageIndex >= 0 && pageIndex < pageSpecs.size() ) {
            return pageSpecs.get(pageIndex).getName();
        }
        return null;
    }

    // Return the ViewPager page index for the given page name.
    // Warns when called inside a transaction, where it may not match getPageIndex(String).
    @Override
    public int getPageViewIndex(final String pageName) {
        // During a transaction the pager may lag behind pageSpecs, so the view index can differ
        // from getPageIndex(String).
        if ( inTransactionCounter > 0 ) {
            RuntimeUtils.warnOrDie(TAG, "Attempting to get page VIEW index in transaction. Are you sure you didn't mean to call getPageIndex(String)?");
        }
        return super.getPageViewIndex(pageName);
    }

    /**
     * Clamps motionRatio to the page range, asks menuNavigator for a page index, clamps it and
     * splits it. For example, 2.5 gives page 2 with offset 0.5. The selection is applied on the
     * first call or when it moves by more than 0.0001.
     */
    @Override
    protected void onNavigate( final float motionRatio,
                               final int scroll,
                               final int pageSize ) {
        final float nextFract = clampToPageCount( menuNavigator.onNavigate( Math.max( 0, Math.min( motionRatio, pageSpecs.size() - 1) ),
                                                                            scroll,
                                                                            pageSize ).getPageIndex() );
        final int nextIndex = (int) nextFract;
        final float nextOffset = nextFract - nextIndex;
        if ( lastNavPageIndex == null ) {
            // the first navigation happens during cold start
            setSelection( nextIndex, nextOffset, true );
            lastNavPageIndex = nextFract;
        } else if ( ( Math.abs(nextFract - lastNavPageIndex) ) > 0.0001f ) {
            setSelection( nextIndex, nextOffset, false );
            lastNavPageIndex = nextFract;
        }

        // result is currently unused
        headerNavigator.onNavigate( Math.max( 0, Math.min( motionRatio, pageSpecs.size() - 1) ),
                                                                            scroll,
                                                                            pageSize ).getPageIndex();
    }

    /**
     * Checks the index against both the tab bar and pageSpecs. It then frees the page position so
     * a later addPage at that position creates a new tab.
     */
    private void removeTab(int tabIndex) {
        if ( tabIndex >= 0 && tabIndex < tabBar.getTabCount() ) {
            if ( tabIndex < pageSpecs.size() ) {
                if ( FireLog.isLoggable(TAG, Log.INFO) ) {
                    FireLog.i(TAG, String.format("Removing tab at index %d", tabIndex));
                }
                tabBar.removeTab(tabIndex);
                addedTabPositions.remove( pageSpecs.get(tabIndex).getPagePosition() );
            } else {
                RuntimeUtils.warnOrDie(TAG, String.format( "Passed-in tab index (%d) is out of range in pageSpecs", tabIndex ) );
            }
        } else {
            RuntimeUtils.warnOrDie(TAG, String.format( "Passed-in tab index (%d) is out of range in tabBar", tabIndex ) );
        }
    }

    /**
     * With 4 pages, 5.2 becomes 3 and -0.3 becomes 0.
     */
    private float clampToPageCount(final float value) {
        return Math.max( 0, Math.min( value, pageSpecs.size() - 1 ) );
    }

    // this is just locally called with integers, but made general purpose so it can be used with ratios, too
    private void setSelection( final int page,
                               final float offset,
                               final boolean isLauncherColdStart ) {
        // Search itself reacts only when the combined value lands on a whole page.
        fractionalPageIndex = page + offset;
        updateSearch( fractionalPageIndex, isLauncherColdStart );
    }

    /**
     * Adds the full-size overlay once; each call restarts the 5000 ms timer that removes it.
     */
    @Override
    public void animateLaunch() {
        if (launchAnimationOverlay.getParent() == null) {
            magazineRoot.addView(launchAnimationOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        magazineRoot.removeCallbacks(launchAnimationDismissRunnable);
        magazineRoot.postDelayed(launchAnimationDismissRunnable, 5000L);
    }

    @Override
    public void onActivityNewIntent() {
    }

    /**
     * Paired with the removal in onActivityDestroyed, so edit mode callbacks reach this controller
     * only while the activity exists.
     */
    @Override
    public void onActivityCreated() {
        LauncherState.getEditModeController().addEditModeListener(this);
    }

    /**
     * Sends a final background notice while listeners are still registered, then clears them and
     * detaches the pager listeners, search and tab touch listeners.
     */
    @Override
    public void onActivityDestroyed() {
        notifyFocusListeners(false);
        foregroundStateChangeListeners.clear();
        if (viewPager != null) {
            for (ViewPager.OnPageChangeListener listener : pageChangeListeners) {
                viewPager.removeOnPageChangeListener(listener);
            }
            untrackGlobalLayoutChange();
        }
        mainHandler.removeCallbacks(null);
        LauncherState.getEditModeController().removeEditModeListener(this);
        searchController.destroy();
        for ( final View view : onTouchListenedTabViews ) {
            // Removes the touch listeners set in addPage.
            view.setOnTouchListener(null);
        }
    }

    /**
     * Brings listeners back to the foreground, drops the overlay at once and cancels its delayed
     * removal, resumes search on the current page, and tells the current fragment it is visible.
     */
    @Override
    public void onActivityResumed() {
        notifyFocusListeners(true);
        magazineRoot.removeCallbacks(launchAnimationDismissRunnable);
        magazineRoot.removeView(launchAnimationOverlay);
        searchController.resume( getCurrentPage() );
        notifyCurrentPageOnVisibilityChange(true);
    }

    @Override
    public void onActivityStarted() {
    }

    /**
     * Layout tracking restarts unless the pause comes from a configuration change or finish. The
     * overlay removal is rescheduled for 5000 ms, search pauses and the current fragment hears it
     * is hidden.
     */
    @Override
    public void onActivityPaused( final boolean isChangingConfigurationsOrFinishing ) {
        if ( !isChangingConfigurationsOrFinishing ) {
            trackGlobalLayoutChange();
        }
        isResumed = false;
        magazineRoot.removeCallbacks(launchAnimationDismissRunnable);
        magazineRoot.postDelayed(launchAnimationDismissRunnable, 5000L);
        searchController.pause();
        notifyCurrentPageOnVisibilityChange(false);
    }

    @Override
    public void onActivityStopped() {
        notifyFocusListeners(false);
    }

    /**
     * XOR passes only when the request differs from the stored state, so repeated calls with the
     * same value do nothing. The page index prefers the pager's current item over the rounded
     * fractional index.
     */
    private void notifyFocusListeners(boolean hasFocus) {
        if (this.hasFocus ^ hasFocus) {
            this.hasFocus = !this.hasFocus;

            int pageIndex = Math.round(fractionalPageIndex);
            if (viewPager != null) {
                pageIndex = viewPager.getCurrentItem();
            }

            for (ForegroundStateChangeListener listener : foregroundStateChangeListeners) {
                if (hasFocus) {
                    listener.onForegrounded(pageIndex);
                } else {
                    listener.onBackgrounded();
                }
            }
        }
    }

    /**
     * Notify the currently visible fragment (page) if it implements OnVisibilityChangedListener.
     * <br>
     * This passes on the activity's onResume or onPause events to the page.
     *
     * @param visible true if visible (onResume), false otherwise (onPause)
     */
    private void notifyCurrentPageOnVisibilityChange(final boolean visible) {
        // The adapter can be null, and then no fragment is notified.
        final PageAdapter pageAdapter = getPageAdapter();
        if (pageAdapter != null) {
            final Fragment fragment = pageAdapter.getCachedFragment( getCurrentPage() );
            if (fragment instanceof OnVisibilityChangedListener) {
                if ( FireLog.isLoggable(TAG, Log.INFO) ) {
                    FireLog.i( TAG, String.format( "Notifying %s on on visibility change: %b", fragment.getTag(), visible ) );
                }
                ((OnVisibilityChangedListener) fragment).onVisibilityChanged(visible);
            }
        }
    }

    /**
     * Installs a new click listener that uses the same metrics handler as the one set in the
     * constructor.
     */
    public void resetTabBarOnClickListener() {
        tabBar.setOnTabClickListener(new TabBarOnClickListener(pageChangeMetricsHandler));
    }

    /**
     * Add a ViewPager PageChangeListener to the existing array found in viewPager.
     *
     * @param pageChangeListener a ViewPager.OnPageChangeListener to add
     */
    public void addPageChangeListener(final ViewPager.OnPageChangeListener pageChangeListener) {
        // If the pager call throws NoSuchMethodError, the error is only logged and the listener is
        // not attached.
        try {
            viewPager.addOnPageChangeListener(pageChangeListener);
        } catch (NoSuchMethodError e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "NoSuchMethodError because roboelectic has problems finding methods.", e);
            }
        }
    }

    /**
     * Remove a ViewPager PageChangeListener from the existing array found in viewPager.
     *
     * @param pageChangeListener a ViewPager.OnPageChangeListener to remove
     */
    public void removePageChangeListener(final ViewPager.OnPageChangeListener pageChangeListener) {
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * Add a ForegroundStateChangeListener to the existing array in this class.
     *
     * @param foregroundStateChangeListener a ForegroundStateChangeListener to add
     */
    public void addForegroundStateChangeListener(final ForegroundStateChangeListener foregroundStateChangeListener) {
        foregroundStateChangeListeners.add(foregroundStateChangeListener);
    }

    /**
     * Remove a ForegroundStateChangeListener from the existing array in this class.
     *
     * @param foregroundStateChangeListener a ForegroundStateChangeListener to remove
     */
    public void removeForegroundStateChangeListener(final ForegroundStateChangeListener foregroundStateChangeListener) {
        foregroundStateChangeListeners.remove(foregroundStateChangeListener);
    }

    public List<MagazinePageSpec> getPageSpecs() {
        // Read-only view over the live list, so callers see later adds and removes but cannot make
        // them.
        return Collections.unmodifiableList(pageSpecs);
    }

    public View getHeaderView() {
        return header;
    }

    public ViewPagerTabBar getTabBarView() {
        return tabBar;
    }

    /**
     * Inner class that uses the controller's pager: a tap scrolls to that page with animation,
     * then reports a tap metric with the page name, which is null for an index outside pageSpecs.
     */
    public class TabBarOnClickListener implements TabBar.OnTabClickListener {
        private final PageChangeMetricsHandler pageChangeMetricsHandler;

        public TabBarOnClickListener(final PageChangeMetricsHandler pageChangeMetricsHandler) {
            this.pageChangeMetricsHandler = pageChangeMetricsHandler;
        }

        @Override
        public void onTabClick(final int index, final View view) {
            viewPager.setCurrentItem(index, true);
            pageChangeMetricsHandler.reportPageTapMetric( getPageName(index), index );
        }
    }

    /**
     * Called by notifyFocusListeners only on a real focus change; onForegrounded gets the current
     * page index.
     */
    public interface ForegroundStateChangeListener {
        void onForegrounded(int pageIndex);

        void onBackgrounded();
    }

    /**
     * Receives each For You tab selection forwarded from onTabSelected.
     */
    public interface ForYouTabSelectedListener {
        void onForYouTabSelected(TabSpec selectedTab );
    }

    /**
     * Called once per listener, with the name and index of the pager's current page at the moment
     * the UI is ready.
     */
    public interface OnUiInitializedListener {
        void onUiInitialized(String pageName, int pageIndex);
    }
}
