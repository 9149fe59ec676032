/*
 * Defines the apps channel, whose cards are filtered by a composite of restriction,
 * shared-preference, connection and registration strategies and ordered by a recency comparator.
 * The filtering strategy, the channel-level restriction provider and the position are built once
 * in the constructor, and their getters return those same instances on every call. Titles, search
 * hints and colors are looked up from resources through the Context each time they are asked for.
 * Anything not overridden here falls back to the defaults in BaseChannel.
 */
package com.amazon.firelauncher.channels;

import android.content.Context;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.filters.CompositeFilteringStrategy;
import com.amazon.firelauncher.channels.filters.ConnectionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.RegistrationFilteringStrategy;
import com.amazon.firelauncher.channels.filters.RestrictionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.SharedPrefDeliveriesFilteringStrategy;
import com.amazon.firelauncher.channels.filters.SharedPrefRecommendationFilteringStrategy;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionProvider;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionProvider;
import com.amazon.firelauncher.restrictions.CorPfmRestrictor;
import com.amazon.firelauncher.restrictions.NullRestrictionProvider;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionProvider;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Comparator;

public final class AppsChannel extends BaseChannel
{
    /**
     * Held statically so every AppsChannel shares one comparator instance.
     */
    private static final Comparator<LauncherCard> CARD_COMPARATOR;
    static {
        // The recency comparator replaces BaseChannel's default comparator, so cards in this
        // channel are ordered by recency.
        CARD_COMPARATOR = RecencyCardComparators.LAUNCHER_CARD_COMPARATOR;
    }

    /**
     * A single composite of twenty-four strategies, built per instance and returned unchanged by
     * getFilteringStrategy.
     */
    private final FilteringStrategy filteringStrategy;
    /**
     * The channel-level provider, separate from the per-type providers inside filteringStrategy;
     * BaseChannel.useMockRestrictionsProvider forwards only to this one.
     */
    private final RestrictionProvider restrictionProvider;
    /**
     * Supplied by whoever constructs the channel, so ordering among channels is decided outside
     * this class.
     */
    private final int position;

    AppsChannel(final int position)
    {
        // DELIVERIES is also the literal that getTargetId returns, so the two values must be kept
        // in step.
        super("DELIVERIES");
        // The first twenty restriction strategies each tie one content type to one provider.
        // Thirteen pass false and use installed packages, application flags or CorPfm
        // restrictions. Seven pass true and use the *_STORE_BLOCKED flags. Some types are checked
        // several times: CONTENT_TYPE_MUSIC goes against the com.amazon.mp3 package, the CorPfm
        // MUSIC restriction and MUSIC_STORE_BLOCKED. APPS and GAMES share the com.amazon.venezia
        // package and the APP_STORE_BLOCKED flag. BOOKS and DOCS share BOOKS_BLOCKED. One setting
        // therefore feeds both types in each pair.
        filteringStrategy = new CompositeFilteringStrategy(
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_APPS",
                    new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.venezia"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_AUDIOBOOK",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "AUDIO_BOOK_BLOCKED"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_AUDIOBOOK",
                    new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.AUDIOBOOKS),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_BOOKS",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOKS_BLOCKED"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_GAMES",
                    new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.venezia"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_MUSIC",
                    new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.mp3"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_MUSIC",
                    new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.MUSIC),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_NEWSSTAND",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "NEWSSTAND_BLOCKED"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_NEWSSTAND",
                    new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.NEWSSTAND),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_VIDEO",
                    new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.avod"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_VIDEO",
                    new CorPfmRestrictionProvider(CorPfmRestrictionManager.INSTANCE, CorPfmRestrictor.Restriction.VIDEOS),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_PHOTOS",
                    new PackageManagerRestrictionProvider(PackageManagerRestrictionManager.getInstance(), "com.amazon.photos"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_DOCS",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOKS_BLOCKED"),
                    false
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_APPS",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "APP_STORE_BLOCKED"),
                    true
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_AUDIOBOOK",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "AUDIO_BOOK_STORE_BLOCKED"),
                    true
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_BOOKS",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "BOOK_STORE_BLOCKED"),
                    true
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_GAMES",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "APP_STORE_BLOCKED"),
                    true
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_MUSIC",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "MUSIC_STORE_BLOCKED"),
                    true
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_NEWSSTAND",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "NEWSSTAND_STORE_BLOCKED"),
                    true
                ),
                new RestrictionFilteringStrategy(
                    "CONTENT_TYPE_VIDEO",
                    new ApplicationRestrictionProvider(ApplicationRestrictionManager.getInstance(), "VIDEO_STORE_BLOCKED"),
                    true
                ),
                new SharedPrefRecommendationFilteringStrategy(),
                new SharedPrefDeliveriesFilteringStrategy(),
                new ConnectionFilteringStrategy(),
                new RegistrationFilteringStrategy()
        );
        // The per-type providers above live only inside filteringStrategy and cannot be reached
        // through getRestrictionProvider, which returns this NullRestrictionProvider.
        restrictionProvider = new NullRestrictionProvider();

        // Kept as given and returned as is by getPosition.
        this.position = position;
    }

    @Override
    public RestrictionProvider getRestrictionProvider() {
        // Because this returns the NullRestrictionProvider, the inherited
        // useMockRestrictionsProvider toggles mocking on it and not on the providers inside the
        // filters.
        return restrictionProvider;
    }

    @Override
    public int getPosition()
    {
        return position;
    }

    @Override
    public String getTitle(final Context context)
    {
        // The title and the search hint are resolved from string resources on every call, so they
        // follow the Context passed in.
        return context.getString(R.string.apps_page_title);
    }

    @Override
    public String getSearchString(final Context context)
    {
        return context.getString(R.string.search_text_apps);
    }

    @Override
    public int getTextColor(final Context context) {
        // Uses Resources.getColor directly, where BaseChannel uses ContextCompat.getColor; both
        // return the color resource as an ARGB int.
        return context.getResources().getColor(R.color.menu_text_light);
    }

    @Override
    public int getBackgroundColor(final Context context)
    {
        // Overrides BaseChannel's transparent default. Because
        // BaseChannel.getFastScrollBackgroundColor delegates to this method, the fast-scroll
        // background becomes translucent as well.
        return context.getResources().getColor(R.color.channel_background_translucent);
    }

    @Override
    public int getBackgroundImageColor(final Context context)
    {
        // Uses the dark channel color instead of BaseChannel's transparent default.
        return context.getResources().getColor(R.color.channel_background_dark);
    }

    @Override
    public FilteringStrategy getFilteringStrategy() {
        // Returns the composite built in the constructor, the same instance on every call.
        return filteringStrategy;
    }

    @Override
    public Comparator<LauncherCard> getComparator() {
        // Returns the static recency comparator in place of BaseChannel's default comparator.
        return CARD_COMPARATOR;
    }

    @Override
    public MetricsComponent getMetricsComponent() {
        // Metrics for this channel are reported under the APPS component and the APPS config.
        return MetricsComponent.APPS;
    }

    @Override
    public MetricsConfig getMetricsConfig() {
        return MetricsConfig.APPS;
    }

    @Override
    public Integer getThemeOverride(final Context context) {
        // Checks the apps-grid badge setting first and otherwise falls back to BaseChannel, which
        // checks the general badge setting. With the grid setting on, the result is
        // AppTheme_AppsGridBadges. With the grid setting off and the general setting on, it is
        // AppTheme_CustomBadges. With both off, it is null.
        final BuildTypeBasedDebugSettings sharedSettings = BuildTypeBasedDebugSettings.getInstance();
        final boolean useCustomBadgeTheme = sharedSettings.useCustomBadgeThemeInAppsGrid();

        return useCustomBadgeTheme
                ? R.style.AppTheme_AppsGridBadges
                : super.getThemeOverride(context);
    }

    @Override
    public BackgroundType getBackgroundType(final Context context) {
        // NONE replaces BaseChannel's GRADIENT default.
        return BackgroundType.NONE;
    }

    @Override
    public String getDefaultContentType() {
        // Replaces BaseChannel's null default. The same type string is used by two of the
        // restriction filters built in the constructor.
        return "CONTENT_TYPE_APPS";
    }

    @Override
    public int getMenuItemId() {
        // The channel docks under the home menu item.
        return R.id.nav_menu_home;
    }

    @Override
    public String getSearchTarget() {
        // The search target is Home, matching the home menu item returned above.
        return "Home";
    }

    @Override
    public String getTargetId() {
        // The same DELIVERIES literal that is passed to BaseChannel in the constructor.
        return "DELIVERIES";
    }
}
