package com.amazon.firecard.view.images.extractor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.template.ImageItem;

/**
 * A Utility Interface for providing remote and local paths
 * from a {@link ImageItem}.
 */
public enum ImageLocationProvider {
    /**
     * Always returns null for both paths, whatever the item.
     */
    NONE {
        @Nullable
        @Override public String getRemotePath(final ImageItem item) {
            return null;
        }

        @Nullable
        @Override public String getLocalPath(final ImageItem item) {
            return null;
        }
    },

    /**
     * The small image path may hold either a remote or a local path. isRemote decides which one it
     * is. When the path is null or the wrong kind, the Location supplies the value instead.
     */
    SMALL {
        @Nullable
        @Override
        public String getRemotePath(final ImageItem item) {
            // A null item gives null rather than throwing.
            if (item == null) return null;

            final String remotePath = item.getSmallImagePath();
            if (remotePath != null && isRemote(remotePath)) {
                return remotePath;
            }

            final ImageItem.Location location = item.getSmallImageLocation();
            return location != null ? location.getRemotePath() : null;
        }

        @Nullable
        @Override
        public String getLocalPath(final ImageItem item) {
            if (item == null) return null;

            final String remotePath = item.getSmallImagePath();
            // A non-null path that does not start with "http" or "HTTP" counts as local.
            if (remotePath != null && !isRemote(remotePath)) {
                return remotePath;
            }

            final ImageItem.Location location = item.getSmallImageLocation();
            return location != null ? location.getLocalPath() : null;
        }
    },

    /**
     * Same rules as SMALL, using the medium image fields.
     */
    MEDIUM {
        @Nullable
        @Override
        public String getRemotePath(final ImageItem item) {
            if (item == null) return null;

            final String remotePath = item.getMediumImagePath();
            if (remotePath != null && isRemote(remotePath)) {
                return remotePath;
            }

            final ImageItem.Location location = item.getMediumImageLocation();
            return location != null ? location.getRemotePath() : null;
        }

        @Nullable
        @Override
        public String getLocalPath(final ImageItem item) {
            if (item == null) return null;

            final String remotePath = item.getMediumImagePath();
            if (remotePath != null && !isRemote(remotePath)) {
                return remotePath;
            }

            final ImageItem.Location location = item.getMediumImageLocation();
            return location != null ? location.getLocalPath() : null;
        }
    },

    /**
     * Same rules as SMALL, using the large image fields.
     */
    LARGE {
        @Nullable
        @Override
        public String getRemotePath(final ImageItem item) {
            if (item == null) return null;

            final String remotePath = item.getLargeImagePath();
            if (remotePath != null && isRemote(remotePath)) {
                return remotePath;
            }

            final ImageItem.Location location = item.getLargeImageLocation();
            return location != null ? location.getRemotePath() : null;
        }

        @Nullable
        @Override
        public String getLocalPath(final ImageItem item) {
            if (item == null) return null;

            final String remotePath = item.getLargeImagePath();
            if (remotePath != null && !isRemote(remotePath)) {
                return remotePath;
            }

            final ImageItem.Location location = item.getLargeImageLocation();
            return location != null ? location.getLocalPath() : null;
        }
    },

    /**
     * Has no null checks. A null item, a null large location or a null path throws
     * NullPointerException. getLargeImagePath is never consulted.
     */
    AVATAR {
        @Nullable
        @Override
        public String getRemotePath(@NonNull final ImageItem item) {
            final String s = item.getLargeImageLocation().getRemotePath();
            return s.startsWith("user://avatar") ? s : null;
        }

        @Nullable
        @Override
        public String getLocalPath(@NonNull final ImageItem item) {
            final String s = item.getLargeImageLocation().getLocalPath();
            return s.startsWith("user://avatar") ? s : null;
        }
    };

    /**
     * Returns a remote path for a given {@code item}. This can be in the form of an http url, or null if there is no
     * suitable http url.
     *
     * @param item the item to get the image source from
     * @return an http url representing the path of this image, or null if there is no suitable url
     */
    @Nullable
    public abstract String getRemotePath(final ImageItem item);

    /**
     * Returns a local path for a given {@code item}. This can be in the form of a content url, or null if there is no
     * suitable local url.
     *
     * @param item the item to get the image source from
     * @return a content path representing the path of this image, or null if there is no suitable url
     */
    @Nullable
    public abstract String getLocalPath(final ImageItem item);

    /**
     * A path is remote when it starts with "http" or "HTTP".
     */
    private static boolean isRemote(@Nullable final String imagePath) {
        // The prefix check is case-sensitive, so "Http" is not remote. "https" counts as remote
        // because it starts with "http".
        return imagePath != null && (imagePath.startsWith("http") || imagePath.startsWith("HTTP"));
    }
}
