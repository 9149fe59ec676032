/*
 * String constants shared across the launcher: channel target names, card action types, a
 * permission name, intent extra keys and two TCP identifiers. The class holds no state.
 */
package com.amazon.firelauncher;

public final class Constants {

    public static final String BOOKS = "BOOKS";
    /**
     * APPS holds "DELIVERIES", not "APPS", so match against this constant rather than a literal
     * channel name.
     */
    public static final String APPS = "DELIVERIES";
    public static final String SHOP = "SHOP";
    public static final String GAMES = "GAMES";
    public static final String AUDIOBOOKS = "AUDIOBOOKS";
    public static final String VIDEOS = "VIDEOS";
    public static final String MUSIC = "MUSIC";
    public static final String NEWSSTAND = "NEWSSTAND";
    public static final String RECENT = "RECENT";
    public static final String APPSTORE = "APPSTORE";

    public static final String ACTION_TYPE_LAUNCH = "LAUNCH";
    public static final String ACTION_TYPE_REMOVE_FROM_HOME = "REMOVE_FROM_HOME";
    public static final String ACTION_TYPE_REMOVE_FROM_DEVICE = "REMOVE_FROM_DEVICE";
    public static final String PERMISSION_LIBRARY_CHANNEL_CARD_PRODUCER = "com.amazon.firelauncher.permission.LIBRARY_CHANNEL_CARD_PRODUCER";

    public static final String EXTRA_REQUIRES_CONNECTION = "com.amazon.firelauncher.extra.REQUIRES_CONNECTION";
    public static final String EXTRA_NEXT_BACKGROUND = "com.amazon.firelauncher.extra.NEXT_BACKGROUND";
    public static final String EXTRA_CONTENT_TYPE = "CONTENT_TYPE";
    public static final String EXTRA_IS_RECOMMENDATION_CARD = "IS_RECOMMENDATION_CARD";

    public static final String TCP_REFRESH_CARDS_FOR_TARGETS = "REFRESH_CARDS_FOR_TARGETS";
    public static final String TCP_SEARCH_CARDS = "TCP_SEARCH_CARDS";

    /**
     * The private constructor keeps the class a pure holder of constants that cannot be
     * instantiated.
     */
    private Constants() {
    }
}
