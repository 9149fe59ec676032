/*
 * Maps an app to a set of category labels. A fixed table keyed by package name is consulted first;
 * only when the package is absent does the app's type decide, giving a games category for "GAME"
 * and an unknown category for anything else. The table is static and built once when the class
 * loads, so every instance shares it.
 */
package com.amazon.fireappscardproducer.apps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provider of app categories, using a predefined list for some known apps.
 */
public class AppCategoryProvider {

    /**
     * Built with an anonymous HashMap subclass whose instance initializer runs the put calls; most
     * entries hold one immutable singleton label, while a few packages get a two-label HashSet.
     */
    private static final Map<String, Set<String>> PREDEFINED_CATEGORIES =
            new HashMap<String, Set<String>>() {
                {
                    // Video apps
                    put("com.amazon.youtube_apk", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.netflix.mediaclient", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.amazon.avod", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.hulu.plus", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.disney.disneyplus", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.amazon.imdb.tv.mobile.app", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.hbo.hbonow", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("tv.pluto.android", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.peacock.peacockfiretv", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.TWCableTV", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.tubitv.fire", Collections.singleton("APP_CATEGORY_VIDEOS"));

                    put("com.channel4.ondemand", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("air.ITVMobilePlayer", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.zdf.android.mediathek", Collections.singleton("APP_CATEGORY_VIDEOS"));

                    put("com.crunchyroll.crunchyroid", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("tv.abema", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("jp.happyon.android", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("com.dazn", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("jp.unext.fire.player", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("air.jp.co.fujitv.fodviewer", Collections.singleton("APP_CATEGORY_VIDEOS"));
                    put("jp.nhk.plus", Collections.singleton("APP_CATEGORY_VIDEOS"));

                    // Read apps
                    put("com.amazon.kindle", Collections.singleton("APP_CATEGORY_READ"));
                    // This package belongs to both the read and listen categories, so a set of two
                    // labels is stored instead of a singleton.
                    put("com.audible.application.kindle", new HashSet<>(
                            Arrays.asList("APP_CATEGORY_READ", "APP_CATEGORY_LISTEN")));

                    // Listen apps
                    put("com.amazon.mp3", Collections.singleton("APP_CATEGORY_LISTEN"));

                    // OverDrive and related
                    put("com.overdrive.mobile.android.libby", Collections.singleton("APP_CATEGORY_READ"));

                    // More read packages, each mapped to the single read label.
                    put("com.goodreads.kindle", Collections.singleton("APP_CATEGORY_READ"));
                    put("wsj.reader_t3", Collections.singleton("APP_CATEGORY_READ"));
                    put("com.anmedia.dailymail.kindlefire", Collections.singleton("APP_CATEGORY_READ"));
                    put("com.nypost.tablet", Collections.singleton("APP_CATEGORY_READ"));
                    put("com.usatoday.android.gna2", Collections.singleton("APP_CATEGORY_READ"));
                    // This package is also tagged with both the read and listen labels.
                    put("com.hoopladigital.android", new HashSet<>(
                            Arrays.asList("APP_CATEGORY_READ", "APP_CATEGORY_LISTEN")));

                    // Listen entries continue here; the order of the puts does not matter because
                    // each key is distinct.
                    put("com.spotify.music", Collections.singleton("APP_CATEGORY_LISTEN"));
                    put("com.pandora.android", Collections.singleton("APP_CATEGORY_LISTEN"));
                    put("tunein.player", Collections.singleton("APP_CATEGORY_LISTEN"));
                    put("com.clearchannel.iheartradio.controller", Collections.singleton("APP_CATEGORY_LISTEN"));
                    put("com.clearchannel.iheartkids", Collections.singleton("APP_CATEGORY_LISTEN"));
                    put("org.npr.one", Collections.singleton("APP_CATEGORY_LISTEN"));
                    put("com.bbc.sounds", Collections.singleton("APP_CATEGORY_LISTEN"));
                    put("com.bambuna.podcastaddict", Collections.singleton("APP_CATEGORY_LISTEN"));
                    put("com.aspiro.tidal", Collections.singleton("APP_CATEGORY_LISTEN"));
                }
            };

    /**
     * Public API for getting app categories.
     *
     * @param app the app to get for categories.
     * @return app categories which this app belongs to
     */
    public Set<String> getAppCategories(App app) {
        // The table overrides the type: a package listed here gets its table labels even when
        // getType reports "GAME". A null package name is never a key, so it falls through to the
        // switch.
        if (PREDEFINED_CATEGORIES.containsKey(app.getPackageName())) {
            // Returns the stored set itself, so every caller asking about this package gets the
            // same instance.
            return PREDEFINED_CATEGORIES.get(app.getPackageName());
        }
        // Switching on a String throws NullPointerException if getType returns null. Example: an
        // unlisted package of type "GAME" yields {APP_CATEGORY_GAMES}; type "APP" or any other
        // value yields {APP_CATEGORY_UNKNOWN}.
        switch (app.getType()) {
            case "GAME":
                return Collections.singleton("APP_CATEGORY_GAMES");
            // The "APP" label shares the default branch, so it adds no behaviour beyond naming the
            // expected value.
            case "APP":
            default:
                return Collections.singleton("APP_CATEGORY_UNKNOWN");
        }
    }
}
