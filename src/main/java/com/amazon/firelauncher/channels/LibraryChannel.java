package com.amazon.firelauncher.channels;

import android.content.Context;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;
import com.amazon.firelauncher.restrictions.NullRestrictionProvider;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.LibraryFilteredCardDataSource;

/**
 * The Library page: one section card per Library producer. Its cards are filtered by the
 * content-type restrictions the Library data source applies; sections are ordered by the section
 * comparator of that data source.
 */
public final class LibraryChannel extends BaseChannel {

    private final int position;

    /**
     * A null-object provider at channel level; restriction checks for this channel are in
     * filteringStrategy.
     */
    private final RestrictionProvider restrictionProvider = new NullRestrictionProvider();
    private final FilteringStrategy filteringStrategy;

    /**
     * @param position the position where this channel should be placed in the list of channels
     */
    LibraryChannel(final int position) {
        super("LIBRARY");
        this.position = position;
        this.filteringStrategy = LibraryFilteredCardDataSource.getCompositeFilteringStrategy();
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
        return context.getString(R.string.library_page_title);
    }

    @Override
    public String getSearchString(final Context context) {
        return context.getString(R.string.search_text_library);
    }

    @Override
    public String getSearchTarget() {
        return "Library";
    }

    @Override
    public int getTextColor(final Context context) {
        return context.getResources().getColor(R.color.menu_text_light);
    }

    @Override
    public int getBackgroundColor(final Context context) {
        return context.getResources().getColor(R.color.channel_background_translucent);
    }

    @Override
    public int getBackgroundImageColor(final Context context) {
        return context.getResources().getColor(R.color.channel_background_dark);
    }

    @Override
    public FilteringStrategy getFilteringStrategy() {
        return filteringStrategy;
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
    public int getMenuItemId() {
        return R.id.nav_menu_library;
    }

    @Override
    public String getTargetId() {
        return "LIBRARY";
    }
}
