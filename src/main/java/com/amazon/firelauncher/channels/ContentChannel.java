package com.amazon.firelauncher.channels;

import android.content.Context;

import com.amazon.firelauncher.content.SearchSpecProvider;
import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.metrics.MetricsProvider;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.ui.ContentDisplayProperties;

import java.util.Comparator;

/**
 * Everything needed to display, filter, order and measure the cards of one channel.
 */
public interface ContentChannel
    extends ContentDisplayProperties, SearchSpecProvider, MetricsProvider {
    String getTitle(Context context);

    /**
     * Key matched by ChannelHost lookups.
     */
    String getTargetId();
    int getPosition();
    BackgroundType getBackgroundType(Context context);
    int getBackgroundColor(final Context context);
    int getBackgroundImageColor(final Context context);
    int getHeaderBackgroundColor(final Context context);
    int getFastScrollBackgroundColor(final Context context);
    int getBackgroundMaxHeight(final Context context);
    UiTheme getUiTheme();
    FilteringStrategy getFilteringStrategy();
    Comparator<LauncherCard> getComparator();

    /** Use if the channel docks in the left hand menu */
    int getMenuItemId();

    /** Optional: Use if the menu item has a special background */
    int getMenuItemBackgroundResourceId(final Context context);

    /** Optional: Use if the channel needs a theme other than the default */
    Integer getThemeOverride(final Context context);

    /** Optional: Use if the channel needs to limit the number of cards */
    int getCardLimit();

    /** Optional: Use if you want to set a default content type, i.e. apps, book, etc */
    String getDefaultContentType();

    /**
     * BaseChannel returns 0 unless a subclass overrides this.
     */
    int getStatusBarUnderlayColor();

    RestrictionProvider getRestrictionProvider();
    void useMockRestrictionsProvider(final Boolean useMockRestrictionsProvider);

    interface UiTheme {
        int getFooterButtonBackgroundDrawableId(final Context context);
    }

    /**
     * GRADIENT is the BaseChannel default; AppsChannel uses NONE.
     */
    enum BackgroundType {
        NONE,
        GRADIENT,
        ;
    }
}
