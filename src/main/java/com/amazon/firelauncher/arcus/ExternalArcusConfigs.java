package com.amazon.firelauncher.arcus;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Keeps track of ArcusConfig objects to ensure there is always a single instance.
 * A single instance is necessary so that Arcus only pulls from remote once and duplicated calls return
 * the same info.
 * <p/>
 * The attributes of each config are read from the package meta-data of the matching package.
 */
public final class ExternalArcusConfigs {
    /**
     * Prefix for meta-data attributes - can be accessed from other packages.
     */
    public static final String ATTRIBUTE_PREFIX = "firelauncher_arcus_";

    /**
     * Logging tag
     */
    private static final String TAG = FireLog.getTag(ExternalArcusConfigs.class);

    /**
     * Cache of loaded configs.
     */
    private final ConcurrentCache<String, ArcusConfig> configs = new ConcurrentCache<>();
    /**
     * The application context is kept because configs built from it live in the cache for this
     * object's lifetime.
     */
    private final Context context;

    public ExternalArcusConfigs(@NonNull Context context) {
        Objects.requireNonNull(context);
        context = context.getApplicationContext();
        this.context = Objects.requireNonNull(context);
    }

    /////////////////////////////////////////////////
    // Add additional ArcusConfig overrides here   //
    /////////////////////////////////////////////////
    private ArcusConfig unifiedSearchConfig;
    private ArcusConfig amazonVideosConfig;

    /**
     * Everything needed for Unified Search
     */
    @SuppressWarnings("unused")
    public ArcusConfig unifiedSearch() {
        // The field only saves a cache lookup. One instance per package comes from the cache keyed
        // by package name.
        if (unifiedSearchConfig == null) {
            // The cache key and the package whose meta-data supplies the attributes must be the
            // same name.
            unifiedSearchConfig = getConfig("com.amazon.kindle.unifiedSearch", new Callable<ArcusConfig>() {
                @Override
                public ArcusConfig call() throws Exception {
                    // Created only once per key, so the per-package attributes and their broadcast
                    // receiver are registered only once.
                    return new ArcusConfig("arn:aws:remote-config:us-west-2:ACCOUNT_ID:appConfig:UNIFIED_SEARCH_CONFIG_ID",
                            new UnifiedSearchWeblabArcusConfigHolder(),
                            ExternalArcusAttributes.forPackage("com.amazon.kindle.unifiedSearch", context));
                }
            });
        }
        return unifiedSearchConfig;
    }

    /**
     * Everything needed for videos icons
     */
    @SuppressWarnings("unused")
    public ArcusConfig amazonVideo() {
        if (amazonVideosConfig == null) {
            amazonVideosConfig = getConfig("com.amazon.avod", new Callable<ArcusConfig>() {
                @Override
                public ArcusConfig call() throws Exception {
                    return new ArcusConfig("arn:aws:remote-config:us-west-2:ACCOUNT_ID:appConfig:AMAZON_VIDEO_CONFIG_ID",
                            new VideosStoreLibraryWeblabArcusConfigHolder(),
                            ExternalArcusAttributes.forPackage("com.amazon.avod", context));
                }
            });
        }
        return amazonVideosConfig;
    }

    /**
     * Get the cached ArcusConfig for the key, creating it if needed.
     *
     * @param id Cache key
     * @return Never <code>null</code>
     */
    @NonNull
    private ArcusConfig getConfig(@NonNull final String id,
                                  @NonNull Callable<ArcusConfig> supplier) {
        try {
            return configs.getOrCreate(id, supplier);
        } catch (Exception e) {
            // getOrCreate's checked exceptions are rethrown unchecked, so callers never handle
            // them and never get null.
            throw new RuntimeException("Unexpected exception creating simple ArcusConfig object " + id, e);
        }
    }
}
