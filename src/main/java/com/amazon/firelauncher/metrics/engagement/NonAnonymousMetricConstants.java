package com.amazon.firelauncher.metrics.engagement;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * String constants for engagement metric names, metric groups and dimension values. The StringDef
 * annotations below let lint check String parameters marked with them.
 */
public class NonAnonymousMetricConstants {
    // Metric type constants
    /** Undetermined reason for page entry. */
    public static final String METRIC_UNKNOWN_ENTRY = "Unknown Entry";
    /** Detents get reported as page entry by default. */
    public static final String METRIC_NAVBAR_ENTRY = "Navbar Entry";
    /** Page entry through pull-up and/or swipe. */
    public static final String METRIC_SWIPE_ENTRY = "Swipe Entry";
    /** When a launcher page is entered from another app. */
    public static final String METRIC_PAGE_ENTRY = "Entry";
    /** When holo app is launched from launcher's card. */
    public static final String METRIC_FOREGROUND_ENTRY = "Foreground Entry";
    /** When a page scrolled to bottom.  */
    public static final String METRIC_PAGE_SCROLL_TO_BOTTOM = "Page Scroll to Bottom";
    /** When the page is expanded. */
    public static final String METRIC_SECTION_EXPAND = "Section Expand";
    /** When the page is collapsed. */
    public static final String METRIC_SECTION_COLLAPSE = "Section Collapse";
    /** When the page is tapped without entering through pull up. */
    public static final String METRIC_PAGE_TAP = "PAGE_TAPPED";
    /** When the item is scrolled. */
    public static final String METRIC_CAROUSEL_SCROLL_DEPTH = "Carousel Scroll Depth";
    /** When a card becomes visible for a predefined period of time. */
    public static final String METRIC_IMPRESSION = "Card Impression";
    /** When a card is clicked. */
    public static final String METRIC_CLICK = "Card Click";
    /** When an app or content item from library is launched. */
    public static final String METRIC_APP_LAUNCH = "App Launch";
    /** When link to storefront is clicked. */
    public static final String METRIC_CLICK_ON_STORE_LINK = "Store Click";
    /** When link to library is clicked. */
    public static final String METRIC_CLICK_ON_LIBRARY_LINK = "Library Click";
    /** When user presses on the section for the first time. */
    public static final String METRIC_ITEM_LONG_PRESSED = "ITEM_LONG_PRESSED";
    /** When user drags the section. */
    public static final String METRIC_ITEM_DRAGGED = "ITEM_DRAGGED";
    /** When a defective card is loaded */
    public static final String METRIC_DEFECTIVE_CLICK = "Defective Click";
    /** When a child column is hidden */
    public static final String METRIC_HIDDEN_SECTION = "Hidden Section";

    // Metric group constants
    public static final String METRIC_GROUP_PAGE_ENTRY = "Page Entry";
    /**
     * Metric groups. The card engagement metrics in this package always use
     * METRIC_GROUP_CARD_PABLO.
     */
    public static final String METRIC_GROUP_NAVIGATION = "Navigation";
    public static final String METRIC_GROUP_NAVIGATION_PABLO = "Navigation_Pablo";
    public static final String METRIC_GROUP_CARD = "Card";
    public static final String METRIC_GROUP_CARD_PABLO = "Card_Pablo";
    // Dimension values constants
    public static final String ORIENTATION_PORTRAIT = "p";
    public static final String ORIENTATION_LANDSCAPE = "l";

    /**
     * Item position values are not part of any StringDef, so lint does not check them.
     */
    public static final String ITEM_POSITION_BOTTOM = "bottom";
    public static final String ITEM_POSITION_TOP = "top";

    @StringDef({
        METRIC_UNKNOWN_ENTRY,
            METRIC_NAVBAR_ENTRY,
            METRIC_SWIPE_ENTRY,
            METRIC_PAGE_ENTRY,
            METRIC_FOREGROUND_ENTRY,
            METRIC_SECTION_EXPAND,
            METRIC_SECTION_COLLAPSE,
            METRIC_PAGE_TAP,
            METRIC_IMPRESSION,
            METRIC_CLICK,
            METRIC_APP_LAUNCH,
            METRIC_CLICK_ON_STORE_LINK,
            METRIC_CLICK_ON_LIBRARY_LINK,
            METRIC_ITEM_LONG_PRESSED,
            METRIC_ITEM_DRAGGED,
            METRIC_CAROUSEL_SCROLL_DEPTH,
            METRIC_DEFECTIVE_CLICK,
            METRIC_HIDDEN_SECTION
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Metric {}

    @StringDef({
        METRIC_GROUP_PAGE_ENTRY,
            METRIC_GROUP_NAVIGATION,
            METRIC_GROUP_NAVIGATION_PABLO,
            METRIC_GROUP_CARD,
            METRIC_GROUP_CARD_PABLO
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MetricGroup {}

    @StringDef({ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE,})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {}
}
