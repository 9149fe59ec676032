package com.amazon.firelauncher.cardproducer.utils;

public class RankConstants {
    // this constant class decribes rank values for all cards aggregated on HD

    // platform / super metadata
    public static final int OFFLINE_MESSAGE_RANK = Integer.MAX_VALUE; //Rank to ensure Offline message card stays on Front

    // local to device
    public static final int WEATHER_RANK = -1000000000;
    /**
     * Values from lowest: WEATHER -1000000000, HERO_SHOVELER -999999900, RECENT_APPS -999999890,
     * CONTINUE -999999800.
     */
    public static final int RECENT_APPS_RANK = -999999890;
    /**
     * -1000000000 + 200 = -999999800, which is above RECENT_APPS_RANK.
     */
    public static final int CONTINUE_RANK = WEATHER_RANK + 200;
    public static final int HERO_SHOVELER_RANK = -999999900;
    /**
     * These two ranks are both 0, so they tie.
     */
    public static final int HERO_CONTINUE_RANK = 0;
    public static final int CONTINUE_CONTENT_RANK = 0;

    // news and prime
    public static final int NEWS_RANK = 200;
    public static final int HINTS_RANK = 300;
}
