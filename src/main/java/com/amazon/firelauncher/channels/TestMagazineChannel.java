/*
 * Defines a channel whose title and target id both come from the constructor's targetId, with a
 * position also fixed at construction. It has constant search strings, colors from the app's
 * resources, the library metrics component and config, and no background. Card filtering uses one
 * composite that merges the filters of four strategies and forwards listener registration to each
 * of them. Card order comes from a recency comparator shared by every instance. The constructor is
 * package-private, so only code in this package can create these channels.
 */
package com.amazon.firelauncher.channels;

import android.content.Context;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.filters.CompositeFilteringStrategy;
import com.amazon.firelauncher.channels.filters.ConnectionFilteringStrategy;
import com.amazon.firelauncher.channels.filters.RegistrationFilteringStrategy;
import com.amazon.firelauncher.channels.filters.SharedPrefDeliveriesFilteringStrategy;
import com.amazon.firelauncher.channels.filters.SharedPrefRecommendationFilteringStrategy;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.restrictions.NullRestrictionProvider;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Comparator;

public class TestMagazineChannel extends BaseChannel {
    private final FilteringStrategy filteringStrategy;
    /**
     * Static, so every instance hands out this same comparator object from getComparator.
     */
    private static final Comparator<LauncherCard> CARD_COMPARATOR = RecencyCardComparators.LAUNCHER_CARD_COMPARATOR;
    private final RestrictionProvider restrictionProvider;
    /**
     * Kept here as well as passed to the base constructor; getTargetId and getTitle both read this
     * copy.
     */
    private String targetId;
    private int position;

    TestMagazineChannel(final String targetId, final int position) {
        super(targetId);
        // The composite's filter set is the union of these four strategies' filters, in this
        // order, and a listener registered on it is registered on all four.
        this.filteringStrategy = new CompositeFilteringStrategy(new SharedPrefRecommendationFilteringStrategy(),
                new SharedPrefDeliveriesFilteringStrategy(),
                new ConnectionFilteringStrategy(),
                new RegistrationFilteringStrategy());
        this.restrictionProvider = new NullRestrictionProvider();
        this.targetId = targetId;
        this.position = position;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public RestrictionProvider getRestrictionProvider() {
        return restrictionProvider;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public String getTitle(final Context context) {
        // The title is the raw target id, not a resource string, so the context is not used.
        return targetId;
    }

    @Override
    public String getSearchTarget() {
        // The search target and the search string are the same constant.
        return "TestContent";
    }

    @Override
    public String getSearchString(final Context context) {
        return "TestContent";
    }

    @Override
    public int getTextColor(final Context context) {
        // Each call resolves the color through the given context's resources, so the value follows
        // that context rather than being cached.
        return context.getResources().getColor(R.color.menu_text_light);
    }

    @Override
    public int getBackgroundColor(final Context context) {
        return context.getResources().getColor(R.color.channel_background_translucent);
    }

    @Override
    public int getBackgroundImageColor(Context context) {
        return context.getResources().getColor(R.color.channel_background_dark);
    }

    @Override
    public FilteringStrategy getFilteringStrategy() {
        return filteringStrategy;
    }

    @Override
    public Comparator<LauncherCard> getComparator() {
        return CARD_COMPARATOR;
    }

    @Override
    public MetricsComponent getMetricsComponent() {
        return MetricsComponent.LIBRARY;
    }

    @Override
    public MetricsConfig getMetricsConfig() {
        return MetricsConfig.LIBRARY;
    }

    @Override
    public Integer getThemeOverride(final Context context) {
        // Delegates unchanged, so any theme override is whatever the base channel returns.
        return super.getThemeOverride(context);
    }

    @Override
    public ContentChannel.BackgroundType getBackgroundType(final Context context) {
        return ContentChannel.BackgroundType.NONE;
    }

    @Override
    public String getDefaultContentType() {
        return "CONTENT_TYPE_APPS";
    }

    @Override
    public int getMenuItemId() {
        // Ties this channel to the home entry of the navigation menu.
        return R.id.nav_menu_home;
    }
}
