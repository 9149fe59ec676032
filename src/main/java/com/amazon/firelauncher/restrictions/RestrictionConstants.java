/*
 * Holds the restriction strings shared by the restriction code. isPackageRestriction sorts them
 * into two groups: the five strings in restrictedPackages, and all the others, such as the ones
 * ending in _BLOCKED.
 */
package com.amazon.firelauncher.restrictions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Central location for storing constant values for the restriction subsystem
 */
public class RestrictionConstants {
    /**
     * Private constructor, so the class only serves as a holder of constants.
     */
    private RestrictionConstants() {

    }
    public static final String APPS_AND_GAMES = "com.amazon.venezia";
    public static final String BOOKS = "BOOKS_BLOCKED";
    public static final String AUDIOBOOKS = "AUDIO_BOOK_BLOCKED";
    public static final String BROWSER = "BROWSER_BLOCKED";
    public static final String MUSIC = "com.amazon.mp3";
    public static final String PHOTOS = "com.amazon.photos";
    public static final String SHOP = "com.amazon.windowshop";
    public static final String VIDEOS = "com.amazon.avod";
    public static final String NEWSSTAND = "NEWSSTAND_BLOCKED";
    public static final String VIDEO_STORE = "VIDEO_STORE_BLOCKED";
    public static final String BOOK_STORE = "BOOK_STORE_BLOCKED";
    public static final String AUDIOBOOK_STORE = "AUDIO_BOOK_STORE_BLOCKED";
    public static final String MUSIC_STORE = "MUSIC_STORE_BLOCKED";
    public static final String NEWSSTAND_STORE = "NEWSSTAND_STORE_BLOCKED";
    public static final String APP_STORE = "APP_STORE_BLOCKED";
    public static final String SOCIAL_SHARING = "SOCIAL_SHARING_BLOCKED";
    public static final String PASSWORD_PROTECT_VIDEO_PLAYBACK = "PASSWORD_PROTECT_VIDEO_PLAYBACK";

    // Note: If more packages are Restricted we should add them to this list.
    private static Set<String> restrictedPackages =
            new HashSet<>(Arrays.asList(SHOP, APPS_AND_GAMES, MUSIC, VIDEOS, PHOTOS));

    /**
     * A membership test on the set: MUSIC returns true and BOOKS returns false. A null argument
     * returns false, since HashSet.contains accepts null.
     */
    public static boolean isPackageRestriction(String restrictionString) {
        return restrictedPackages.contains(restrictionString);
    }
}
