/*
 * Enumerates every launcher content channel as an enum constant that wraps one concrete channel
 * object and forwards each ContentChannel call to it, so callers can treat the constants
 * themselves as channels. Each constant, and the channel it wraps, is built once when the enum
 * class initializes, so per-channel setup such as filter chains runs at that moment. forTargetId
 * maps an id string back to a constant by asking each wrapped channel for its id, and cdaPages
 * exposes a fixed, ordered subset of the constants. Callers receive the constants rather than the
 * wrapped objects, so identity checks against the CDA page set work.
 */
package com.amazon.firelauncher.channels;

import android.content.Context;

import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Enum containing definitions for all available content channels.
 *
 * Each constant wraps a single channel instance and delegates to it.
 */
public enum ContentChannels implements ContentChannel {

    /**
     * The number passed to each channel is what getPosition later returns; FOR_YOU and
     * FOR_YOU_DALI both receive 1, so they share a slot.
     */
    FOR_YOU(new ForYouChannel(1)),

    FOR_YOU_DALI(new DaliForYouChannel(1)),

    APPS(new AppsChannel(2)),

    LIBRARY(new LibraryChannel(3)),


    // --------------------------------Templated magazine channels for Cards list testing ---------------
    BOOKS(new TestMagazineChannel("BOOKS",4)),

    /**
     * The magazine test constants take a name string and a position, continuing from 4 for BOOKS
     * up to 13 for APPSGAMES.
     */
    VIDEOS(new TestMagazineChannel("VIDEOS",5)),

    GAMESAPPS(new TestMagazineChannel("GAMESAPPS",6)),

    SHOP(new TestMagazineChannel("SHOP",7)),

    MUSIC(new TestMagazineChannel("MUSIC",8)),

    AUDIOBOOKS(new TestMagazineChannel("AUDIOBOOKS",9)),

    NEWSSTAND(new TestMagazineChannel("NEWSSTAND", 10)),

    APPSTORE(new TestMagazineChannel("APPSTORE", 11)),

    GAMES(new TestMagazineChannel("GAMES", 12)),

    APPSGAMES(new TestMagazineChannel("APPSGAMES", 13));

    /**
     * Channels shown as CDA pages, in this order.
     */
    private static final Set<ContentChannel> CDA_PAGES =
            Collections.unmodifiableSet(new LinkedHashSet<ContentChannel>() {{
                // The LinkedHashSet keeps insertion order, so iteration yields FOR_YOU, APPS,
                // LIBRARY; FOR_YOU_DALI and the magazine test constants are not in this set.
                add(FOR_YOU);
                add(APPS);
                add(LIBRARY);
            }});

    /**
     * Returns the same unmodifiable set on each call, so add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public static Set<ContentChannel> cdaPages() {
        return CDA_PAGES;
    }

    /**
     * Concrete channel that every interface method below forwards to; set once in the constructor
     * and never replaced.
     */
    private final ContentChannel wrapped;

    ContentChannels(final ContentChannel wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Returns a {@link ContentChannel} object for the provided target ID
     *
     * @param targetId the provided target ID
     * @return the corresponding channel, null if it does not exist.
     */
    public static ContentChannel forTargetId(final String targetId) {
        // Scans constants in declaration order and returns the first whose wrapped id equals
        // targetId exactly, so matching is case-sensitive; for example "FOR_YOU_DALI" finds
        // FOR_YOU_DALI, while "for_you" matches nothing and falls through to null.
        for (final ContentChannel key : values()) {
            if (key.getTargetId().equals(targetId)) {
                return key;
            }
        }
        // Reached when no constant matches, so callers must check the result for null.
        return null;
    }

    @Override
    public String getTargetId() {
        return wrapped.getTargetId();
    }

    @Override
    public String getSearchTarget() {
        return wrapped.getSearchTarget();
    }

    @Override
    public RestrictionProvider getRestrictionProvider() {
        return wrapped.getRestrictionProvider();
    }

    @Override
    public int getPosition() {
        return wrapped.getPosition();
    }

    @Override
    public String getTitle(final Context context) {
        return wrapped.getTitle(context);
    }

    @Override
    public String getSearchString(final Context context) {
        return wrapped.getSearchString(context);
    }

    @Override
    public String getRestrictedSearchString(final Context context) {
        return wrapped.getRestrictedSearchString(context);
    }

    @Override
    public int getMenuItemId() {
        return wrapped.getMenuItemId();
    }

    @Override
    public int getTextColor(final Context context) {
        return wrapped.getTextColor(context);
    }

    @Override
    public int getBackgroundColor(final Context context) {
        return wrapped.getBackgroundColor(context);
    }

    @Override
    public int getBackgroundImageColor(final Context context) {
        return wrapped.getBackgroundImageColor(context);
    }

    @Override
    public int getHeaderBackgroundColor(final Context context) {
        return wrapped.getHeaderBackgroundColor(context);
    }

    @Override
    public int getFastScrollBackgroundColor(final Context context) {
        return wrapped.getFastScrollBackgroundColor(context);
    }

    @Override
    public int getErrorPlaceholderColor(final Context context) {
        return wrapped.getErrorPlaceholderColor(context);
    }

    @Override
    public String getDefaultContentType() {
        return wrapped.getDefaultContentType();
    }

    @Override
    public int getSubTextColor(final Context context) {
        return wrapped.getSubTextColor(context);
    }

    @Override
    public int getGSeriesTextColor(final Context context) {
        return wrapped.getGSeriesTextColor(context);
    }

    @Override
    public FilteringStrategy getFilteringStrategy() {
        return wrapped.getFilteringStrategy();
    }

    @Override
    public void useMockRestrictionsProvider(final Boolean useMocks) {
        // The enum holds no state besides the wrapped channel, and each constant exists once, so
        // whatever the wrapped channel does with this flag applies to every holder of the
        // constant.
        wrapped.useMockRestrictionsProvider(useMocks);
    }

    @Override
    public Comparator<LauncherCard> getComparator() {
        return wrapped.getComparator();
    }

    @Override
    public MetricsComponent getMetricsComponent() {
        return wrapped.getMetricsComponent();
    }

    @Override
    public MetricsConfig getMetricsConfig() {
        return wrapped.getMetricsConfig();
    }

    @Override
    public int getMenuItemBackgroundResourceId(final Context context) {
        return wrapped.getMenuItemBackgroundResourceId(context);
    }

    @Override
    public BackgroundType getBackgroundType(final Context context) {
        return wrapped.getBackgroundType(context);
    }

    @Override
    public Integer getThemeOverride(final Context context) {
        return wrapped.getThemeOverride(context);
    }

    @Override
    public int getBackgroundMaxHeight(final Context context) {
        return wrapped.getBackgroundMaxHeight(context);
    }

    @Override
    public int getCardLimit() {
        return wrapped.getCardLimit();
    }

    @Override
    public int getStatusBarUnderlayColor() {
        return wrapped.getStatusBarUnderlayColor();
    }

    @Override
    public UiTheme getUiTheme() {
        return wrapped.getUiTheme();
    }

}
