/*
 * Defines the string constants used as app category identifiers, covering games, videos,
 * listening, reading and an unknown fallback.
 */
package com.amazon.firelauncher;

/**
 * A collection of known category strings.
 */
public class AppCategories {

    public static final String APP_CATEGORY_GAMES = "APP_CATEGORY_GAMES";
    public static final String APP_CATEGORY_VIDEOS = "APP_CATEGORY_VIDEOS";
    public static final String APP_CATEGORY_UNKNOWN = "APP_CATEGORY_UNKNOWN";
    public static final String APP_CATEGORY_LISTEN = "APP_CATEGORY_LISTEN";
    public static final String APP_CATEGORY_READ = "APP_CATEGORY_READ";

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private AppCategories() {

    }
}
