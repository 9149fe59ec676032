/*
 * Defines the main For You channel, whose card list is screened by one composite filter assembled
 * once in the constructor. The chain pairs content types with application, CorPfm and
 * package-manager restriction providers. It then applies card-extra flags for demo mode and
 * parental controls, an AlexaUsabilityFilteringStrategy check, connectivity, shared-preference
 * recommendations and registration. The other methods return fixed strings, resource values and
 * metrics identifiers, resolving resources through the supplied Context on each call.
 * ContentChannels.FOR_YOU creates an instance at position 1.
 */
package com.amazon.firelauncher.channels;

import android.content.Context;

import com.amazon.firecard.alexastateclient.DeviceAlexaState;
import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.filters.AlexaUsabilityFilteringStrategy;
import com.amazon.firelauncher.channels.filters.CardExtrasFilteringStrategy;
import com.amazon.firelauncher.channels.filters.CompositeFilteringStrategy;
import com.amazon.firelauncher.channels.filters.ConnectionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.MetricLoggingFilteringStrategyWrapper;
import com.amazon.firelauncher.channels.filters.ProducerRestrictionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.RegistrationFilteringStrategy;
import com.amazon.firelauncher.channels.filters.RestrictionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.SharedPrefRecommendationFilteringStrategy;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionProvider;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionProvider;
import com.amazon.firelauncher.restrictions.CorPfmRestrictor;
import com.amazon.firelauncher.restrictions.DemoModeRestrictionProvider;
import com.amazon.firelauncher.restrictions.NullRestrictionProvider;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionProvider;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionProvider;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Comparator;

/**
 * The For You channel. Its cards are filtered by parental controls, demo mode, Alexa usability,
 * connectivity, recommendation settings and registration.
 */
public final class ForYouChannel extends BaseChannel {

    /**
     * Slot in the channel list, fixed at construction and returned as is by getPosition.
     */
    private final int position;

    /**
     * The channel-level provider is a NullRestrictionProvider; the concrete restriction providers
     * live only inside the filter chain and are not exposed through getRestrictionProvider.
     */
    private final RestrictionProvider restrictionProvider = new NullRestrictionProvider();
    /**
     * Final and assigned once, so each getFilteringStrategy call returns the same chain with the
     * same provider objects. Several keys are shared: the Games and Apps entries use the same
     * package-manager package string and the APP_STORE_BLOCKED key, and Docs reuses BOOKS_BLOCKED.
     * Changing one of those keys therefore affects several content types. Photos builds two
     * separate PackageManagerRestrictionProvider instances for one package.
     */
    private final FilteringStrategy filteringStrategy;

    /**
     * Sets up the For You channel
     *
     * @param position            the position where this channel should be placed in the list of channels
     */
    ForYouChannel(final int position) {
        // The id handed to BaseChannel must match the literal that getTargetId returns, because
        // ContentChannels.forTargetId looks channels up by that value.
        super("FOR_YOU");
        // The filter chain built next calls getInstance on several restriction managers and
        // DeviceAlexaState and reads CorPfmRestrictionManager.INSTANCE, all while ContentChannels
        // initializes, so those singletons must be obtainable by then.
        this.position = position;

        // Six content types get three RestrictionFilteringStrategy entries in a fixed pattern: an
        // application-restriction or package-manager provider, then a CorPfm provider, both with a
        // false boolean argument, then a store-blocked application restriction with true. For
        // example CONTENT_TYPE_BOOKS uses BOOKS_BLOCKED (false), CorPfm BOOKS (false) and
        // BOOK_STORE_BLOCKED (true). Apps has two entries, both true. Photos pairs one package
        // entry with a producer-keyed filter, and Docs, Shop and Web have one entry each. Every
        // RestrictionFilteringStrategy here is wrapped with the parental_controls metric label.
        this.filteringStrategy = new CompositeFilteringStrategy(
                // ////////////////////////////////////////////////////////////////////////////////////////
                // Audiobooks.
                // ////////////////////////////////////////////////////////////////////////////////////////
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_AUDIOBOOK", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "AUDIO_BOOK_BLOCKED"), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_AUDIOBOOK", new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.AUDIOBOOKS), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_AUDIOBOOK", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "AUDIO_BOOK_STORE_BLOCKED"), true), "parental_controls"),
                // ////////////////////////////////////////////////////////////////////////////////////////
                // Books.
                // ////////////////////////////////////////////////////////////////////////////////////////
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_BOOKS", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOKS_BLOCKED"), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_BOOKS", new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.BOOKS), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_BOOKS", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOK_STORE_BLOCKED"), true), "parental_controls"),
                // ////////////////////////////////////////////////////////////////////////////////////////
                // Games.
                // ////////////////////////////////////////////////////////////////////////////////////////
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_GAMES", new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.venezia"), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_GAMES", new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.GAMES), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_GAMES", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "APP_STORE_BLOCKED"), true), "parental_controls"),
                // ////////////////////////////////////////////////////////////////////////////////////////
                // Apps.
                // ////////////////////////////////////////////////////////////////////////////////////////
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_APPS", new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.venezia"), true), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_APPS", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "APP_STORE_BLOCKED"), true), "parental_controls"),
                // ////////////////////////////////////////////////////////////////////////////////////////
                // Music.
                // ////////////////////////////////////////////////////////////////////////////////////////
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_MUSIC", new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.mp3"), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_MUSIC", new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.MUSIC), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_MUSIC", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "MUSIC_STORE_BLOCKED"), true), "parental_controls"),
                // ////////////////////////////////////////////////////////////////////////////////////////
                // Newsstand.
                // ////////////////////////////////////////////////////////////////////////////////////////
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_NEWSSTAND", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "NEWSSTAND_BLOCKED"), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_NEWSSTAND", new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.NEWSSTAND), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_NEWSSTAND", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "NEWSSTAND_STORE_BLOCKED"), true), "parental_controls"),
                // ////////////////////////////////////////////////////////////////////////////////////////
                // Videos.
                // ////////////////////////////////////////////////////////////////////////////////////////
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_VIDEO", new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.avod"), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_VIDEO", new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.VIDEOS), false), "parental_controls"),
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_VIDEO", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "VIDEO_STORE_BLOCKED"), true), "parental_controls"),
                // ////////////////////////////////////////////////////////////////////////////////////////
                // Photos.
                // ////////////////////////////////////////////////////////////////////////////////////////
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_PHOTOS", new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.photos"), false), "parental_controls"),
                new ProducerRestrictionFilteringStrategy("com.amazon.photos",
                        new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.photos")),

                // ////////////////////////////////////////////////////////////////////////////////////////
                // Docs.
                // ////////////////////////////////////////////////////////////////////////////////////////
                // apply as if docs were books
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_DOCS", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOKS_BLOCKED"), false), "parental_controls"),

                // Shops.
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_SHOP", new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.windowshop"), false), "parental_controls"),

                // Web.
                new MetricLoggingFilteringStrategyWrapper(new RestrictionFilteringStrategy(
                        "CONTENT_TYPE_WEB", new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BROWSER_BLOCKED"), false), "parental_controls"),

                // Demo mode.
                new CardExtrasFilteringStrategy(
                        "HIDE_IN_DEMO_MODE", String.valueOf(Boolean.TRUE),
                        new DemoModeRestrictionProvider(DemoModeManager.getInstance())),

                // Parental Controls.
                new CardExtrasFilteringStrategy(
                        "HIDE_ON_PARENTAL_CONTROLS_UNCONDITIONALLY",
                        Boolean.TRUE,
                        new ParentalControlsRestrictionProvider(ParentalControlsRestrictionManager.getInstance())),

                // Usability.
                new AlexaUsabilityFilteringStrategy(DeviceAlexaState.getInstance()),

                // Connectivity.
                new MetricLoggingFilteringStrategyWrapper(new ConnectionFilteringStrategy(), "no_wifi"),

                // Recommendations.
                new SharedPrefRecommendationFilteringStrategy(),

                // Registration.
                new RegistrationFilteringStrategy()
        );
    }

    /**
     * Returns the shared NullRestrictionProvider rather than any provider from the filter chain,
     * so per-type restrictions are reached only through getFilteringStrategy.
     */
    @Override
    public RestrictionProvider getRestrictionProvider() {
        return restrictionProvider;
    }

    @Override
    public int getPosition() {
        // ContentChannels passes 1 here, the same slot that FOR_YOU_DALI uses.
        return position;
    }

    @Override
    public String getTitle(final Context context) {
        // Looked up through the Context on each call, so the title follows the current resources;
        // DaliForYouChannel uses the same string resource.
        return context.getString(R.string.for_you_page_title);
    }

    @Override
    public String getSearchString(final Context context) {
        return context.getString(R.string.search_text_for_you);
    }

    @Override
    public String getSearchTarget() {
        // Same fixed search target that DaliForYouChannel returns.
        return "Recent";
    }

    @Override
    public int getMenuItemId() {
        // Same menu item id that DaliForYouChannel returns.
        return R.id.nav_menu_for_you;
    }

    @Override
    public int getTextColor(final Context context) {
        // Uses the single-argument Resources.getColor(int), resolved on every call rather than
        // cached.
        return context.getResources().getColor(R.color.menu_text_light);
    }

    @Override
    public int getBackgroundMaxHeight(Context context) {
        // getDimensionPixelSize converts the dimension resource to whole pixels for the current
        // display density.
        return context.getResources().getDimensionPixelSize(R.dimen.for_you_background_max_height);
    }

    @Override
    public FilteringStrategy getFilteringStrategy() {
        // After the per-type restriction filters, the chain ends with these steps: demo-mode and
        // parental-control CardExtrasFilteringStrategy instances keyed on card extras, with the
        // demo one given the string "true" from String.valueOf(Boolean.TRUE) and the parental one
        // the Boolean.TRUE object; then the AlexaUsabilityFilteringStrategy; then
        // ConnectionFilteringStrategy wrapped with the no_wifi label; then shared-preference
        // recommendations and registration, neither of them wrapped.
        return filteringStrategy;
    }

    @Override
    public MetricsComponent getMetricsComponent() {
        // Distinct from the FOR_YOU_DALI component, so metrics from the two variants carry
        // different components.
        return MetricsComponent.FOR_YOU;
    }

    @Override
    public MetricsConfig getMetricsConfig() {
        // Paired with the FOR_YOU metrics component above.
        return MetricsConfig.FOR_YOU;
    }

    @Override
    public Comparator<LauncherCard> getComparator() {
        // Returns BaseChannel's comparator as is; the override adds no behavior.
        return super.getComparator();
    }

    @Override
    public String getTargetId() {
        // This literal must stay equal to the id passed to super in the constructor.
        return "FOR_YOU";
    }

}
