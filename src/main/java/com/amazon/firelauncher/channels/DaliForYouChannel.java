/*
 * Defines a variant of the For You channel whose cards pass through a composite filter built from
 * the single PodiumSwitch.PODIUM_WEBLAB_FILTER_STRATEGY rather than the long restriction chain
 * that ForYouChannel builds. It reuses the For You title, search text, search target, menu item,
 * text color and background height resources. It differs only in its target id and its metrics
 * identifiers.
 */
package com.amazon.firelauncher.channels;

import android.content.Context;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.channels.filters.CompositeFilteringStrategy;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.restrictions.NullRestrictionProvider;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.weblab.PodiumSwitch;

import java.util.Comparator;

/**
 * Dali variant of the For You channel, filtered by the podium weblab strategy.
 */
public final class DaliForYouChannel extends BaseChannel {

    /**
     * Passed to BaseChannel in the constructor; getTargetId returns the same literal, and
     * ContentChannels.forTargetId matches on it, so the two must stay equal.
     */
    public static final String TARGET = "FOR_YOU_DALI";


    private final int position;

    /**
     * A NullRestrictionProvider created once per instance and returned unchanged by
     * getRestrictionProvider.
     */
    private final RestrictionProvider restrictionProvider = new NullRestrictionProvider();
    private final FilteringStrategy filteringStrategy;

    /**
     * Sets up the Dali For You channel
     *
     * @param position      the position where this channel should be placed in the list of channels
     */
    DaliForYouChannel(final int position) {
        super(TARGET);
        this.position = position;
        // Built once per channel instance, so every card filtered by this channel goes through the
        // same composite object.
        this.filteringStrategy = new CompositeFilteringStrategy(PodiumSwitch.PODIUM_WEBLAB_FILTER_STRATEGY);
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
        return context.getString(R.string.for_you_page_title);
    }

    @Override
    public String getSearchString(final Context context) {
        return context.getString(R.string.search_text_for_you);
    }

    @Override
    public String getSearchTarget() {
        return "Recent";
    }

    @Override
    public int getMenuItemId() {
        return R.id.nav_menu_for_you;
    }

    @Override
    public int getTextColor(final Context context) {
        return context.getResources().getColor(R.color.menu_text_light);
    }

    @Override
    public int getBackgroundMaxHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.for_you_background_max_height);
    }

    @Override
    public FilteringStrategy getFilteringStrategy() {
        return filteringStrategy;
    }

    @Override
    public MetricsComponent getMetricsComponent() {
        // Kept separate from FOR_YOU so metrics from the two variants carry different components.
        return MetricsComponent.FOR_YOU_DALI;
    }

    @Override
    public MetricsConfig getMetricsConfig() {
        return MetricsConfig.FOR_YOU_DALI;
    }

    @Override
    public Comparator<LauncherCard> getComparator() {
        // Returns BaseChannel's comparator unchanged; the override adds no behavior.
        return super.getComparator();
    }

    @Override
    public String getTargetId() {
        return "FOR_YOU_DALI";
    }

}
