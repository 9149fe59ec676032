package com.amazon.firelauncher;

/**
 * This class contains a list of constants representing valid targets or target paths within FireCard SDK.
 */
public final class Targets {
    /**
     * Keep this equal to the slash hard-coded in getChildTarget.
     */
    public static final String DIVIDER = "/";

    /** Holds a reference to the fc_AS_XXX tag */
    public static final String APPSTORE = "APPSTORE";

    /** Holds a reference to the fc_AU_XXX tag */
    public static final String AUDIOBOOKS = "AUDIOBOOKS";

    /** Holds a reference to the fc_BK_XXX tag */
    public static final String BOOKS = "BOOKS";

    /** Holds a reference to the fc_BK_* tag that is separate from the BOOKS target. */
    public static final String BOOKS_DETAILS = "BOOKS_DETAILS";

    /** Holds a reference to the fc_FY_XXX tag */
    public static final String FOR_YOU = "FOR_YOU";

    /** Holds a reference to the fc_FY_* tag that is separate from the FOR_YOU target. */
    public static final String CONTINUE = "CONTINUE";

    /** In the App -> In-App Navigation, the sort order of the top-level rotators under the carousel/hero. */
    public static final String FOR_YOU_ALL = "FOR_YOU_ALL";

    /** Same as FOR_YOU_ALL, but for Games */
    public static final String FEATURE_ROTATOR_GAMES = "FEATURE_ROTATOR_GAMES";

    /** Same as FOR_YOU_ALL, but for Read */
    public static final String FEATURE_ROTATOR_READ = "FEATURE_ROTATOR_READ";

    /** Same as FOR_YOU_ALL, but for Watch */
    public static final String FEATURE_ROTATOR_WATCH = "FEATURE_ROTATOR_WATCH";

    /** Same as FOR_YOU_ALL, but for Listen */
    public static final String FEATURE_ROTATOR_LISTEN = "FEATURE_ROTATOR_LISTEN";

    /** Same as FOR_YOU_ALL, but for all rotators, even if they are not feature (badge) rotators*/
    public static final String FEATURE_ROTATOR_ALL = "FEATURE_ROTATOR_ALL";

    /** Same as FOR_YOU_ALL, but for Games */
    public static final String FOR_YOU_GAMES = "FOR_YOU_GAMES";

    /** Same as FOR_YOU_ALL, but for Read */
    public static final String FOR_YOU_READ = "FOR_YOU_READ";

    /** Same as FOR_YOU_ALL, but for Watch */
    public static final String FOR_YOU_WATCH = "FOR_YOU_WATCH";

    /** Same as FOR_YOU_ALL, but for Listen */
    public static final String FOR_YOU_LISTEN = "FOR_YOU_LISTEN";

    /** Holds a reference to the fc_FY_* tag that is separate from the FOR_YOU target. */
    public static final String CONTINUE_INTERNAL = getChildTarget(FOR_YOU, "com.amazon.firelauncher.launchercardproducer", "CONTINUE");

    /** Holds a reference to the fc_FY_* tag that is separate from the FOR_YOU target. */
    public static final String CONTINUE_CONTENT = getChildTarget(CONTINUE_INTERNAL, "com.amazon.firelauncher.launchercardproducer", "CONTENT");

    /** Holds a reference to the fc_FY_* tag that is separate from the FOR_YOU target. */
    public static final String CONTINUE_APPS = getChildTarget(CONTINUE_INTERNAL, "com.amazon.firelauncher.launchercardproducer", "APPS");

    /** Holds a reference to the fc_FY_* tag that is separate from the FOR_YOU target. */
    public static final String RECENT = "RECENT";

    /** Holds a reference to the fc_FY_* tag that is separate from the FOR_YOU target. */
    public static final String RECENT_APPS = getChildTarget(FOR_YOU, "com.amazon.firelauncher.launchercardproducer", "RECENT_APPS");

    /** Holds a reference to the hero shoveler child target of FOR_YOU. */
    public static final String HERO_SHOVELER = getChildTarget(FOR_YOU, "com.amazon.firelauncher.launchercardproducer", "HERO_SHOVELER");

    /** Holds a reference to the news child target of the hero shoveler. */
    public static final String ALEXA_NEWS = getChildTarget(HERO_SHOVELER, "com.amazon.firelauncher.launchercardproducer", "NEWS_PARENT");

    /**
     * Child of HERO_SHOVELER, so it reads
     * "FOR_YOU/<producer>:HERO_SHOVELER/<producer>:ALEXA_HINTS_PARENT" with the producer package
     * in both slots.
     */
    public static final String ALEXA_HINTS = getChildTarget(HERO_SHOVELER, "com.amazon.firelauncher.launchercardproducer", "ALEXA_HINTS_PARENT");

    /** Holds a reference to the fc_LIB_XXX tag */
    public static final String LIBRARY = "LIBRARY";

    /** Holds a reference to the fc_MU_XXX tag */
    public static final String MUSIC = "MUSIC";

    /** Holds a reference to the fc_NW_XXX tag */
    public static final String NEWSSTAND = "NEWSSTAND";

    /** Holds a reference to the fc_SH_XXX tag */
    public static final String SHOP = "SHOP";

    /** Holds a reference to the fc_GA_XXX tag */
    public static final String GAMESAPPS = "GAMESAPPS";

    /** Holds a reference to the fc_GA_XXX tag */
    public static final String APPSGAMES = "APPSGAMES";

    /** Holds a reference to the fc_GM_XXX tag */
    public static final String GAMES = "GAMES";

    /** Holds the VIDEOS Target. */
    public static final String VIDEOS = "VIDEOS";

    /** Holds the APPS Target. */
    public static final String APPS = "APPS";

    /** Holds the DELIVERIES Target. */
    public static final String DELIVERIES = "DELIVERIES";

    /** Holds the UP_NEXT target. */
    public static final String UP_NEXT = "UP_NEXT";

    /** Holds the recent sub-target of up next. */
    public static final String UP_NEXT_RECENT = "UP_NEXT_RECENT";

    /**
     * A child path under UP_NEXT, unlike UP_NEXT_RECENT and UP_NEXT_REC, which are plain names. A
     * path like this is computed at class init, so it is not a compile-time constant and cannot
     * serve as a switch case label.
     */
    public static final String UP_NEXT_CONTINUE = getChildTarget(UP_NEXT, "com.amazon.firelauncher.launchercardproducer", "UP_NEXT_CONTINUE");

    /** Holds the RECOMMENDED target for up next. */
    public static final String UP_NEXT_REC = "UP_NEXT_REC";

    public static final String UP_NEXT_EXPLORE = getChildTarget(UP_NEXT, "com.amazon.firelauncher.launchercardproducer", "UP_NEXT_EXPLORE");

    public static final String UP_NEXT_TRENDING = getChildTarget(UP_NEXT, "com.amazon.firelauncher.launchercardproducer", "UP_NEXT_TRENDING");

    // This class should not be instantiated.
    private Targets() {

    }

    /**
     * Builds "parent/producer:impressionId". Example: CONTINUE_INTERNAL is
     * "FOR_YOU/com.amazon.firelauncher.launchercardproducer:CONTINUE". Nesting appends further
     * segments, so CONTINUE_CONTENT ends in
     * ":CONTINUE/com.amazon.firelauncher.launchercardproducer:CONTENT". A parent must be declared
     * before its children.
     */
    public static String getChildTarget(String parentTarget, String producer, String impressionId) {
        return String.format("%s/%s:%s", parentTarget, producer, impressionId);
    }
}
