package com.amazon.firelauncher.restrictions;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Merges bundle-based category restrictions and package restrictions into one sorted set of
 * blocked content-type names. It pushes that set to listeners whenever a relevant change occurs.
 */
public class ContentTypeRestrictionProvider {
    private static final String TAG = FireLog.getTag(ContentTypeRestrictionProvider.class);

    // Package restrictions
    public static final Set<String> PACKAGE_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "com.amazon.venezia",      // APPS & GAMES
            "com.amazon.mp3",          // MUSIC
            "com.amazon.avod"          // VIDEO
            ))
    );

    public static final String APPS = "APPS";
    public static final String AUDIOBOOKS = "AUDIOBOOKS";
    public static final String BOOKS = "BOOKS";
    public static final String GAMES = "GAMES";
    public static final String MUSIC = "MUSIC";
    public static final String NEWSSTAND = "NEWSSTAND";
    public static final String VIDEO = "VIDEO";

    // Marks the content type names reported by getBlockedContentTypes()
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType{}

    // Categories restrictions
    public static final Set<String> CATEGORIES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "APP_STORE_BLOCKED",
            "AUDIO_BOOK_STORE_BLOCKED",
            "BOOK_STORE_BLOCKED",
            "MUSIC_STORE_BLOCKED",
            "NEWSSTAND_STORE_BLOCKED",
            "VIDEO_STORE_BLOCKED",

            "AUDIO_BOOK_BLOCKED",
            "NEWSSTAND_BLOCKED",
            "BOOKS_BLOCKED"
    )));

    private final ApplicationRestrictionManager appRestrictionManager;
    private final PackageManagerRestrictionManager packageRestrictionManager;

    private static ContentTypeRestrictionProvider instance;
    private final Set<Listener> restrictionChangeListeners = new HashSet<>();

    public interface Listener {
        /**
         * Invoked by {@link ContentTypeRestrictionProvider} when any restrictions are changed.  This set of restrictions
         * represents consolidated changes across all restrictions that influence the output set of
         * {@link ContentTypeRestrictionProvider#getBlockedContentTypes()}
         *
         * @param blockedContentTypes A set of content types that are currently blocked
         */
        void onRestrictionSetChanged(final Set<String> blockedContentTypes);
    }

    /**
     * Every entry in CATEGORIES and PACKAGE_NAMES needs a key here. getBlockedContentTypes()
     * passes the lookup straight to addAll(), so a missing key throws NullPointerException.
     * Several restrictions can share a type: BOOK_STORE_BLOCKED and BOOKS_BLOCKED both yield
     * BOOKS. The app store package yields both APPS and GAMES.
     */
    public static final Map<String, Collection<String>> RESTRICTION_TO_CONTENT_TYPE;
    static {
        RESTRICTION_TO_CONTENT_TYPE = new LinkedHashMap<>();
        RESTRICTION_TO_CONTENT_TYPE.put("APP_STORE_BLOCKED", Collections.singleton(APPS));
        RESTRICTION_TO_CONTENT_TYPE.put("AUDIO_BOOK_STORE_BLOCKED", Collections.singleton(AUDIOBOOKS));
        RESTRICTION_TO_CONTENT_TYPE.put("BOOK_STORE_BLOCKED", Collections.singleton(BOOKS));
        RESTRICTION_TO_CONTENT_TYPE.put("MUSIC_STORE_BLOCKED", Collections.singleton(MUSIC));
        RESTRICTION_TO_CONTENT_TYPE.put("NEWSSTAND_STORE_BLOCKED", Collections.singleton(NEWSSTAND));
        RESTRICTION_TO_CONTENT_TYPE.put("VIDEO_STORE_BLOCKED", Collections.singleton(VIDEO));

        RESTRICTION_TO_CONTENT_TYPE.put("AUDIO_BOOK_BLOCKED", Collections.singleton(AUDIOBOOKS));
        RESTRICTION_TO_CONTENT_TYPE.put("NEWSSTAND_BLOCKED", Collections.singleton(NEWSSTAND));
        RESTRICTION_TO_CONTENT_TYPE.put("BOOKS_BLOCKED", Collections.singleton(BOOKS));

        RESTRICTION_TO_CONTENT_TYPE.put("com.amazon.venezia", Arrays.asList(APPS, GAMES));
        RESTRICTION_TO_CONTENT_TYPE.put("com.amazon.mp3", Collections.singleton(MUSIC));
        RESTRICTION_TO_CONTENT_TYPE.put("com.amazon.avod", Collections.singleton(VIDEO));
    }

    /**
     * Constructs an instance of this {@link ContentTypeRestrictionProvider} implementation with specified managers.
     * @param appRestrictions     An instance of {@link ApplicationRestrictionManager}
     * @param packageRestrictions An instance of {@link PackageManagerRestrictionManager}
     */
    ContentTypeRestrictionProvider(final ApplicationRestrictionManager appRestrictions,
                                          final PackageManagerRestrictionManager packageRestrictions) {
        this.appRestrictionManager = appRestrictions;
        this.packageRestrictionManager = packageRestrictions;
        appRestrictionManager.registerRestrictionListener(appRestrictionListener);
        // Subscribes to changes for every package, so packageRestrictionListener filters out
        // unrelated packages itself.
        packageRestrictionManager.registerRestrictionListener(packageRestrictionListener, "MONITOR_ALL_PACKAGE");
    }

    /**
     * Get a usable instance of this {@link ContentTypeRestrictionProvider} implementation, using instances of
     * {@link ApplicationRestrictionManager} and {@link PackageManagerRestrictionManager} internally.
     * @return An instance of {@link ContentTypeRestrictionProvider}.
     */
    public static ContentTypeRestrictionProvider getInstance() {
        // Created on first use, wired to the shared manager singletons.
        if (instance == null) {
            instance = new ContentTypeRestrictionProvider(ApplicationRestrictionManager.getInstance(), PackageManagerRestrictionManager.getInstance());
        }

        return instance;
    }

    /**
     * This includes restrictions for applications and packages
     *
     * @return The sorted set of content types that are currently blocked
     */
    public Set<String> getBlockedContentTypes() {
        // A new TreeSet on every call gives a sorted, duplicate-free result. For example,
        // BOOK_STORE_BLOCKED plus BOOKS_BLOCKED still give a single BOOKS entry. With nothing
        // blocked, the result is empty.
        Set<String> restrictedTypes = new TreeSet<>();

        for (String restriction : CATEGORIES) {
            // While useMock is set, only the mock sources are read and the real managers are not
            // consulted.
            if (useMock ? MockApplicationRestrictions.getMockRestriction(restriction) : appRestrictionManager.isRestricted(restriction)) {
                restrictedTypes.addAll(RESTRICTION_TO_CONTENT_TYPE.get(restriction));
            }
        }

        for (String packageName : PACKAGE_NAMES) {
            if (useMock ? MockPackageManagerRestrictions.getMockRestriction(packageName) : packageRestrictionManager.isRestricted(packageName)) {
                restrictedTypes.addAll(RESTRICTION_TO_CONTENT_TYPE.get(packageName));
            }
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Blocked content types: " + restrictedTypes);
        }

        return restrictedTypes;
    }

    final PackageManagerRestrictionManager.Listener packageRestrictionListener = new PackageManagerRestrictionManager.Listener() {
        @Override
        public void onRestrictionChanged(final String pkgName) {
            // Packages outside PACKAGE_NAMES cannot change the result, so listeners are not called
            // for them.
            if (!PACKAGE_NAMES.contains(pkgName)) {
                return;
            }

            for (final Listener listener : restrictionChangeListeners) {
                // The set is recomputed for each listener, so every listener gets its own
                // instance.
                listener.onRestrictionSetChanged(getBlockedContentTypes());
            }
        }
    };

    /**
     * Runs on any application restriction change without checking which key changed.
     */
    final ApplicationRestrictionManager.Listener appRestrictionListener = new ApplicationRestrictionManager.Listener() {
        @Override
        public void onRestrictionChanged() {
            for (final Listener listener : restrictionChangeListeners) {
                listener.onRestrictionSetChanged(getBlockedContentTypes());
            }
        }
    };

    /**
     * Register a restriction listener to be notified when restrictions change.
     *
     * @param listener A listener interested in restriction changes.  Must not be null.
     */
    public void registerListener(final Listener listener) {
        if (listener != null) {
            restrictionChangeListeners.add(listener);
        } else if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Attempting to register a null listener");
        }
    }

    /**
     * Remove a previously registered restriction listener.
     *
     * @param listener A registered listener.  Must not be null.
     */
    public void unregisterListener(final Listener listener) {
        if (listener != null && restrictionChangeListeners.contains(listener)) {
            restrictionChangeListeners.remove(listener);
        } else if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Attempting to de-register a null or unregistered listener");
        }
    }

    private boolean useMock;

    /**
     * Whether or not to use mock restriction implementations.
     * @param mock True to read restrictions from the mock implementations
     */
    public void useMock(final boolean mock) {
        // The real managers' listeners stay registered in mock mode, so either source can trigger
        // a notification. The set reported still comes only from the source selected by useMock.
        useMock = mock;
        if (mock) {
            MockApplicationRestrictions.registerRestrictionListener(appRestrictionListener);
            MockPackageManagerRestrictions.registerRestrictionListener(packageRestrictionListener, "MONITOR_ALL_PACKAGE");
        } else {
            MockApplicationRestrictions.unregisterRestrictionListener(appRestrictionListener);
            MockPackageManagerRestrictions.unregisterRestrictionListener(packageRestrictionListener);
        }
    }
}
