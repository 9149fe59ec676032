// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Builds {@link ISicsConfig}s. */
public final class SicsConfigs {
    private SicsConfigs() {
    }

    static final class Config implements ISicsConfig {
        final Context context;
        final String tag;
        final int maxDownloadedImages;
        final int maxAvailableImages;
        final int maxWidth;
        final int maxHeight;
        final Map<SicsMode, Integer> maxPoolSizes;
        final File dlCacheDir;
        final SicsLogLevel logLevel;
        final List<SchemeResolver> schemeResolvers;

        Config(final Builder b) {
            context = b.context;
            tag = b.tag;
            maxDownloadedImages = b.maxDownloadedImages;
            maxAvailableImages = b.maxAvailableImages;
            maxWidth = b.maxWidth;
            maxHeight = b.maxHeight;
            maxPoolSizes = Collections.unmodifiableMap(new EnumMap<>(b.maxPoolSizes));
            dlCacheDir = b.dlCacheDir != null ? b.dlCacheDir : new File(b.context.getCacheDir(), "sics");
            logLevel = b.logLevel;
            schemeResolvers = Collections.unmodifiableList(new ArrayList<>(b.schemeResolvers));
        }

        @Override
        public File getDlCacheDir() {
            return dlCacheDir;
        }
    }

    public static final class Builder {
        private final Context context;
        private final String tag;
        private final int maxDownloadedImages;
        private final int maxAvailableImages;
        private final int maxWidth;
        private final int maxHeight;
        private final Map<SicsMode, Integer> maxPoolSizes = new EnumMap<>(SicsMode.class);
        private final List<SchemeResolver> schemeResolvers = new ArrayList<>();
        private File dlCacheDir;
        private SicsLogLevel logLevel = SicsLogLevel.Warning;

        /**
         * @param maxDownloadedImages most images kept on disk
         * @param maxAvailableImages  most images kept decoded in memory
         * @param maxWidth            decoded images are scaled down to fit this width
         * @param maxHeight           and this height
         */
        public Builder(final Context context, final String tag, final int maxDownloadedImages,
                       final int maxAvailableImages, final int maxWidth, final int maxHeight) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.tag = tag;
            this.maxDownloadedImages = maxDownloadedImages;
            this.maxAvailableImages = maxAvailableImages;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        public Builder setAvailableCacheMaxPoolSize(final Map<SicsMode, Integer> sizes) {
            maxPoolSizes.clear();
            maxPoolSizes.putAll(sizes);
            return this;
        }

        public Builder setDlCacheDir(final File dir) {
            dlCacheDir = dir;
            return this;
        }

        public Builder setLogLevel(final SicsLogLevel level) {
            logLevel = level;
            return this;
        }

        public Builder addSchemeResolver(final SchemeResolver resolver) {
            schemeResolvers.add(resolver);
            return this;
        }

        public ISicsConfig build() {
            return new Config(this);
        }
    }
}
