/*
 * Draws grid item icons into cover views by looking up the item's cached icon path and timestamp
 * in the AppManager's icon cache and passing them to an image loader. setImageLoader picks a
 * ThumbnailLoader adapter: a versioned loader also receives the timestamp, a plain one gets only
 * the path. If the cover still holds a placeholder right after the load call and app setup is
 * done, an app's missing icon is reported to metrics and replaced by one built from package
 * manager activity info. Shortcut badges are set from the cache once AppManager reports the badge
 * was saved.
 */
package com.amazon.firelauncher.appsgrid;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.icon.PmIconDrawable;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.SmallCoverStateContainerDrawableAcceptor;
import com.amazon.firelauncher.appsgrid.manager.AppIconCache;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;
import com.amazon.firelauncher.images.BasePlaceholderDelegate;
import com.amazon.firelauncher.images.VersionedImageLoader;

/**
 * Binds App Icons to the AppGrid ViewHolders using an ImageLoader.
 */
public class ImageLoaderIconBinder implements AppsGridAdapter.IconBinder {
    private static final String TAG = FireLog.getTag(ImageLoaderIconBinder.class);

    private final AppManager appManager;
    /**
     * Builds package manager icons for the fallback path; the public constructor creates it over a
     * new Canvas.
     */
    private final PmIconDrawable pmIconDrawable;
    private final int iconSize;

    /**
     * Set by setImageLoader; bind warns and returns without drawing while it is null.
     */
    private ThumbnailLoader thumbnailLoader;

    public ImageLoaderIconBinder(Context context, AppManager appManager, ImageLoader imageLoader, int iconSize) {
        this(new PmIconDrawable(context, new Canvas()), appManager, imageLoader, iconSize);
    }

    ImageLoaderIconBinder(PmIconDrawable drawable, AppManager appManager, ImageLoader imageLoader,
                          int iconSize) {
        this.pmIconDrawable = drawable;
        this.iconSize = iconSize;
        this.appManager = appManager;

        setImageLoader(imageLoader);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        // Versioned path, passes the icon version along with the path.
        if (imageLoader instanceof VersionedImageLoader) {
            final VersionedImageLoader versionedImageLoader = (VersionedImageLoader) imageLoader;
            // The same iconSize fills all four size arguments, and the cache timestamp travels as
            // the version.
            thumbnailLoader = (path, version, drawableAcceptor, iconSize) -> versionedImageLoader.loadThumbnail(
                    path, version, drawableAcceptor, iconSize, iconSize, iconSize, iconSize,
                    "CONTENT_TYPE_APPS");
        } else { //old school
            // The version argument is unused on this path, so only the path identifies the image.
            thumbnailLoader = (path, version, drawableAcceptor, iconSize) ->
                        imageLoader.loadThumbnail(path, drawableAcceptor, iconSize, iconSize, iconSize,
                                iconSize, "CONTENT_TYPE_APPS");
        }
    }

    /**
     * Common shape for both loader kinds, so bind makes the same call whichever loader was set.
     */
    private interface ThumbnailLoader {
        void loadThumbnail(String path, long version, ImageLoader.DrawableAcceptor drawableAcceptor, int iconSize);
    }

    @Override
    public void bind(GridItem gridItem, SmallCoverStateContainer cover) {
        if (thumbnailLoader == null) {
            RuntimeUtils.warnOrDie(TAG, "Tried to bind a gridItem without a thumbnail loader.",
                    new IllegalStateException());
            return;
        }

        ImageLoader.DrawableAcceptor drawableAcceptor = SmallCoverStateContainerDrawableAcceptor.getAcceptor(cover);

        // Defaults for an item not yet in the cache: a null path with version -1 is still handed
        // to the loader.
        String imagePath = null;
        long timestamp = -1L;

        AppIconCache.Entry entry = appManager.getIconCache().get(gridItem);
        if (entry == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Tried to bind an app icon before it was cached to disk.");
            }
        } else {
            imagePath = entry.iconPath;
            timestamp = entry.timestamp;
            // An entry marked as not cached is still loaded from its recorded path; only a warning
            // is added.
            if (!entry.cached) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Tried to bind an app icon after it was uncached from disk.");
                }
            }
        }

        thumbnailLoader.loadThumbnail(imagePath, timestamp, drawableAcceptor, iconSize);

        // Checked right after loadThumbnail returns and only once app setup is done; shortcuts
        // never get the package manager fallback.
        if (appManager.isInitDone() && drawableAcceptor.getDrawable() instanceof BasePlaceholderDelegate.PlaceholderDrawable
                && gridItem instanceof App) {
            App app = (App) gridItem;
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Missing app icon for the app : " + app + " loading resource from package manager");
            }

            appManager.getAppsGridMetricsManager().reportMissingAppIcon(app.packageName);
            loadAppIconFromPm(app, drawableAcceptor);
        }
    }

    private void loadAppIconFromPm(App app, ImageLoader.DrawableAcceptor acceptor) {
        // Set the default icon to the image view by getting it from the PackageManager.
        ActivityInfo activityInfo = appManager.getPmFacade().getActivityInfo(app);
        // Any exception while building the drawable is logged, and the acceptor keeps the drawable
        // it already had.
        try {
            acceptor.setDrawable(pmIconDrawable.create(activityInfo, iconSize));
        } catch (Exception exception) {
            Log.wtf(TAG, "Failed to load icon from package manager as fallback", exception);
        }
    }

    @Override
    public void bindBadge(LauncherShortcutInfo gridItem, SmallCoverStateContainer imageView) {
        // The badge is set only when saveBadgeDrawable returns true; otherwise the view keeps what
        // it had.
        if (appManager.saveBadgeDrawable(gridItem)) {
            ImageLoader.DrawableAcceptor acceptor = SmallCoverStateContainerDrawableAcceptor.getAcceptor(imageView);
            acceptor.setDrawable(appManager.getIconCache().getBadgeDrawable(gridItem));
        }
    }
}
