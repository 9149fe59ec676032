package com.amazon.firelauncher.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.DefaultImageLoader;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firelauncher.images.SicsImageLoaderTestUtils.TestImageInterceptor;
import com.amazon.firelauncher.images.SicsImageLoaderTestUtils.TestSicsImage;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.utils.Utils.WeakReferencePool;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An implementation of {@link VersionedImageLoader} that loads images from Sics.
 *
 * {@link #clearCache()} must be called to ensure that the appropriate resources are freed when this is no longer
 * needed.
 */
public class SicsImageLoader extends DefaultImageLoader implements VersionedImageLoader, ObservableImageLoader {
    private static final String TAG = FireLog.getTag(SicsImageLoader.class);
    private final SicsObserverProxy cacheObserverProxy;
    private final DimensionCache dimenCache;
    private final boolean compressTextures;
    private final SicsObserverProxyCache proxyCache;
    private final ISicsCache sicsCache;
    private final ImageLocator imageLocator;
    private final PlaceholderDelegate defaultPlaceholderDelegate;
    private WeakReference<ImageLoader> bgImageLoaderRef;
    // This tag is used by DrawableUpdater to check whether the acceptor has been taken over by some other loader
    // request.
    private static final Object ACCEPTOR_TAG_KEY = new Object();


    /**
     * The {@link ImageHandle} objects sent to observers are shared per {@link ISicsImage}.
     */
    private final Map<ISicsImage, SicsImageHandle> IMAGE_HANDLES = new WeakHashMap<ISicsImage, SicsImageHandle>();
    /**
     * A listener that can be implemented and attached to an {@link SicsImageLoader} that will be notified when an image
     * fails to load. It will receive the filename that failed to be loaded.
     */
    public interface ImageLoadErrorListener {
        void onError(final String filename);
    }
    /**
     * A listener that will be notified when an image fails to load. It will receive the filename that failed to be
     * loaded.
     */
    private ImageLoadErrorListener imageLoadErrorListener;
    /**
     * An set of {@link IFileIdentifier}s for files that failed to load. If an image is listed
     * in this set, the broken image placeholder will be shown instead of the loading placeholder if load is requested
     * again.
     */
    private final Set<IFileIdentifier> failedLoads = Collections.newSetFromMap(new WeakHashMap<IFileIdentifier, Boolean>());

    /**
     * Used by automation to test image caching behavior.
     */
    private TestImageInterceptor testInterceptor;

    /**
     * Copy-on-write, so observers can add or remove themselves while a notification loop is
     * iterating.
     */
    private Set<ImageLoadObserver> imageLoadObservers = new CopyOnWriteArraySet<>();

    /**
     * Fed by the cache-wide proxy, which holds observers weakly; this field is what keeps the
     * tracker reachable for the loader's lifetime. Only file-backed images are tracked, since
     * events without a file identifier are dropped.
     */
    private final ISicsObserver sicsStateTracker = new ISicsObserver() {
        @Override
        public void onSicsImageChanged(final ISicsImage image) {
            if (image == null) {
                return;
            }
            // Fires on every change while the image is Available, not only on the transition into
            // it, so observers may be told more than once.
            if (image.getImageState(SicsOperationProgress.Current) != SicsImageState.Available) {
                return;
            }
            // non-null only if image pointed to a file.
            final IFileIdentifier id = image.getFileIdentifier();
            if (id == null) {
                return;
            }
            // Now that image load succeeded, it is no longer a failed load.
            failedLoads.remove(id);
            notifyAllImageLoadObservers(image);
        }

        @Override
        public void onSicsError(final ISicsImage image, final SicsError error) {
            if (image == null) {
                return;
            }
            // non-null only if image pointed to a file.
            final IFileIdentifier id = image.getFileIdentifier();
            if (id == null) {
                return;
            }
            // File load failed, keep the broken placeholder image.
            failedLoads.add(id);
            notifyAllImageFailObservers(image);
        }

        @Override
        public void onSicsReady() {}
    };

    /**
     * @param sicsCache The SICS cache that this image loader will use to load a resource from an Amazon internal
     *            filesystem
     * @param defaultErrorPlaceholderColor A default color to use for the placeholder if one is not resolved properly
     * @param imageLocator ImageLocator strategy used to resole image locations.
     * @param context Android context
     */
    public SicsImageLoader(final ISicsCache sicsCache, final int defaultErrorPlaceholderColor, final Context context,
                           final ImageLocator imageLocator) {
        this.sicsCache = sicsCache;
        this.imageLocator = imageLocator;

        this.dimenCache = new DimensionCache();
        defaultPlaceholderDelegate = new DefaultPlaceholderDelegate(defaultErrorPlaceholderColor, context);
        // Must follow the assignment above: the overridden setter substitutes
        // defaultPlaceholderDelegate for null, so the field has to be set first.
        setPlaceholderDelegate(defaultPlaceholderDelegate);
        compressTextures = false;

        proxyCache = new SicsObserverProxyCache();
        cacheObserverProxy = new SicsObserverProxy();
        // Track image state changes and errors reported by SICS through an observer proxy.
        cacheObserverProxy.addObserver(this.sicsStateTracker);
        // Registered after the tracker is added, so the first event from the cache already reaches
        // it. It stays registered until clearCache().
        sicsCache.registerObserver(cacheObserverProxy);
    }

    public void setBackgroundImageLoader(final ImageLoader bgImageLoader) {
        // Held weakly: the caller must keep the background loader reachable, or loadBackground
        // silently does nothing.
        this.bgImageLoaderRef = new WeakReference<ImageLoader>(bgImageLoader);
    }

    public void setImageLoadErrorListener(final ImageLoadErrorListener listener) {
        this.imageLoadErrorListener = listener;
    }

    /**
     * Sets the test image interceptor. This is used in automation for testing image cache behavior.
     */
    public void setTestImageInterceptor(final TestImageInterceptor interceptor) {
        this.testInterceptor = interceptor;
    }

    @Override
    public void setPlaceholderDelegate(final PlaceholderDelegate placeholderDelegate) {
        // Always set a placeholder delegate
        super.setPlaceholderDelegate(placeholderDelegate == null ? defaultPlaceholderDelegate : placeholderDelegate);
    }

    /**
     * @param locator A path to an internal filesystem
     * @param accepter The object that will set the new image when it's been acquired. May be weak-ref
     *            ed, so a strong reference should be maintained.
     * @param imageWidth The width of the space that the image should fill
     * @param imageHeight The height of the space that the image should fill
     * @param maxImageWidth The maximum allowed width of the image, will be used to resize the texture used to represent
     *            the image. This should be greater than or equal to imageWidth
     * @param maxImageHeight The maximum allowed height of the image, will be used to resize the texture used to
     *            represent the image. This should be greater than or equal to imageHeight
     */
    @Override
    public void loadThumbnail(final String locator, final DrawableAcceptor accepter, final int imageWidth,
                              final int imageHeight, final int maxImageWidth, final int maxImageHeight,
                              final String placeholderId) {
        // Unversioned loads use version 0.
        loadThumbnail(locator, 0, accepter, imageWidth, imageHeight, maxImageWidth, maxImageHeight, placeholderId);
    }

    @Override
    public void loadThumbnail(final String imageLocation, final long version, final DrawableAcceptor acceptor,
                              final int targetWidth, final int targetHeight, final int maxWidth, final int maxHeight,
                              final String placeholderId) {
        // A null location leaves the acceptor's current drawable in place but clears its tag, so a
        // pending updater stops applying results to it.
        if (imageLocation == null) {
            acceptor.setTag(ACCEPTOR_TAG_KEY, null); // So that any previous active image loads are canceled.
            return;
        }

        // Returns without touching the acceptor or its tag, so an earlier updater on this acceptor
        // may still deliver its image.
        if (!sicsCache.isReady()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Sics not ready yet");
            }
            return;
        }

        IFileIdentifier fileIdentifier = imageLocator.resolveImageLocation(imageLocation, version,
                maxWidth, maxHeight, compressTextures);
        if (fileIdentifier == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "FileID null for " + RuntimeUtils.obscure(imageLocation));
            }
            getPlaceholderDelegate().setErrorPlaceholder(acceptor, targetWidth, targetHeight, placeholderId);
            acceptor.setTag(ACCEPTOR_TAG_KEY, null); // So that any previous active image loads are canceled.
            return;
        }
        try {
            final int imageOverrideState = getTestOverrideState();
            ISicsImage image = sicsCache.get(fileIdentifier);
            if (imageOverrideState != 0) {
                image = TestSicsImage.create(image, this, testInterceptor);
            }
            // The constructor tags the acceptor with the new updater, which makes any earlier
            // updater for the same acceptor ignore further events.
            DrawableUpdater newUpdater = new DrawableUpdater(acceptor, image, dimenCache, targetWidth, targetHeight,
                            placeholderId, getPlaceholderDelegate(), proxyCache, imageLoadErrorListener, testInterceptor);
            // Starts observing before the state check below, so a change that lands just after the
            // check is still delivered.
            newUpdater.start();
            if (image.getImageState(SicsOperationProgress.Current) == SicsImageState.Available) {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Image readily available: " + RuntimeUtils.obscure(fileIdentifier));
                }
                // new image already available, no need to update to the default size
                long newDims = setImage(acceptor, image, getPlaceholderDelegate());
                // A drawable with no usable size yields 0, which the cache stores as absent, so
                // later placeholders fall back to the target size.
                dimenCache.save(fileIdentifier.getFilename(), newDims);
                // The image is available, so it is no longer a failed load.
                failedLoads.remove(fileIdentifier);
            } else {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Cache miss: " + RuntimeUtils.obscure(fileIdentifier));
                }
                String id = fileIdentifier.getFilename();
                // Sizing the placeholder to the last drawable shown for this file keeps the layout
                // from jumping when the image arrives; the target size is used otherwise.
                int finalImageWidth   = dimenCache.getWidth(id, targetWidth);
                int finalImageHeight =  dimenCache.getHeight(id, targetHeight);
                // If this file was in failed load previously, show the image load broken placeholder instead of
                // loading merry go round.
                if(failedLoads.contains(fileIdentifier)) {
                    getPlaceholderDelegate()
                            .setErrorPlaceholder(acceptor, finalImageWidth, finalImageHeight, placeholderId);
                } else {
                    getPlaceholderDelegate().setLoadingPlaceholder(acceptor, finalImageWidth, finalImageHeight, placeholderId);
                }
            }
        } catch (SicsNotReadyException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error loading image: " + RuntimeUtils.obscure(imageLocation) + " Sics not ready.", e);
            }
        }
    }

    /**
     * If there's an active test interceptor, this will query the interceptor for the override state.
     */
    @TestImageInterceptor.ImageOverrideState
    private int getTestOverrideState() {
        // 0 means no test override.
        return testInterceptor == null ? 0 : testInterceptor.getImageOverrideState();
    }

    @Override
    public void loadBackground(final String imageLocation, final String fallbackImageLocation,
                               final DrawableAcceptor acceptor) {
        if (bgImageLoaderRef != null) {
            ImageLoader loader = bgImageLoaderRef.get();
            if (loader != null) {
                loader.loadBackground(imageLocation, fallbackImageLocation, acceptor);
            }
        }
    }

    /**
     * The new drawable is set before the old one is released, so the acceptor never holds a
     * released drawable. Returns the packed size of the new drawable, or 0 when it is null.
     */
    private static long setImage(final DrawableAcceptor acceptor, final ISicsImage image,
                                 final PlaceholderDelegate delegate) {
        Drawable old = acceptor.getDrawable();
        Drawable now = image.getDrawable();
        long newDims = 0;
        acceptor.setDrawable(now);
        if(now != null) {
            newDims = Utils.encodeDimensions(now.getIntrinsicWidth(), now.getIntrinsicHeight());
        }
        delegate.release(old);
        return newDims;
    }

    /**
     * Deregisters every per-image proxy and the cache-wide proxy; after this, failed-load tracking
     * and image load observers receive no more events.
     */
    public void clearCache() {
        proxyCache.clearCache();
        sicsCache.deregisterObserver(cacheObserverProxy);
    }

    /**
     * Updates a drawable as its image progresses, as well as when it changes.
     */
    private static class DrawableUpdater implements ISicsObserver {
        /**
         * Weak so a pending load does not keep the acceptor alive. The proxy holds this updater
         * weakly too; the acceptor's tag is the strong reference shown here that keeps it
         * reachable.
         */
        final WeakReference<DrawableAcceptor> acceptorRef;
        final ISicsImage sicsImage;
        private final int targetWidth;
        private final int targetHeight;
        private final String placeholderId;
        private final DimensionCache cache;
        private final PlaceholderDelegate placeholderDelegate;
        private final SicsObserverProxyCache proxyCache;
        private final ImageLoadErrorListener imageLoadErrorListener;
        private final TestImageInterceptor testInterceptor;

        DrawableUpdater(final DrawableAcceptor acceptor, final ISicsImage image, final DimensionCache cache,
                        final int targetWidth, final int targetHeight, final String placeholderId,
                        final PlaceholderDelegate placeholderDelegate, final SicsObserverProxyCache proxyCache,
                        final ImageLoadErrorListener imageLoadErrorListener, final TestImageInterceptor interceptor) {
            this.acceptorRef = new WeakReference<DrawableAcceptor>(acceptor);
            this.sicsImage = image;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.placeholderId = placeholderId;
            // Set before start(), so the ownership check in the callbacks already passes for the
            // first event.
            acceptor.setTag(ACCEPTOR_TAG_KEY, this);
            this.cache = cache;
            this.placeholderDelegate = placeholderDelegate;
            this.proxyCache = proxyCache;
            this.imageLoadErrorListener = imageLoadErrorListener;
            this.testInterceptor = interceptor;
        }

        /**
         * Registers with the per-image proxy, shared by every updater for the same image.
         */
        public void start() {
            // If the image isn't available yet, we should try to update ourselves whenever the image changes
            proxyCache.getOrCreate(sicsImage).addObserver(this);
        }

        public void stop() {
            // Does nothing yet.
        }

        @Override
        public void onSicsImageChanged(final ISicsImage image) {
            // Each updater is registered only on its own image's proxy, so another image here is
            // unexpected.
            if (image != sicsImage) { // Ignore events for any image other than the one being tracked.
                RuntimeUtils.warnOrDie(TAG, "Getting events for unexpected sics image..");
                return;
            }

            if (acceptorRef.get() == null) {
                stop();
                return;
            }
            final DrawableAcceptor acceptor = acceptorRef.get();

            // Ownership check: the tag holds the most recent updater for this acceptor, so an
            // older load never overwrites a newer one.
            if (acceptor == null || acceptor.getTag(ACCEPTOR_TAG_KEY) != this) {
                // Some other loader has taken it over, or acceptor has been gc-ed.
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Acceptor gc-ed or some other loader has taken it over");
                }
                stop();
                return;
            }


            // Check if previous state wasn't already available
            // (since we're listening to everything).
            if (image.getImageState(SicsOperationProgress.Previous) != SicsImageState.Available
                    && image.getImageState(SicsOperationProgress.Current) == SicsImageState.Available) {

                final IFileIdentifier INFO   = image.getFileIdentifier();
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Image loaded: " + RuntimeUtils.obscure(INFO));
                }
                // Reacts only to transitions: entering Available shows the image, leaving it
                // restores the loading placeholder; repeated events in the same state change
                // nothing. setImage also releases the previous drawable through the delegate.
                long newDims = setImage(acceptor, image, placeholderDelegate);
                cache.save(INFO.getFilename(), newDims);
            } else if (image.getImageState(SicsOperationProgress.Previous) == SicsImageState.Available
                    && image.getImageState(SicsOperationProgress.Current) != SicsImageState.Available) {
                String id = image.getFileIdentifier().getFilename();

                // Change placeholder to loading, keeping the current size (cached or default).
                int finalImageWidth   = cache.getWidth(id, targetWidth);
                int finalImageHeight  = cache.getHeight(id, targetHeight);
                placeholderDelegate.setLoadingPlaceholder(acceptor, finalImageWidth, finalImageHeight, placeholderId);

            }
        }

        @Override
        public void onSicsError(final ISicsImage image, final SicsError error) {
            DrawableAcceptor acceptor = acceptorRef.get();
            if (acceptor == null || acceptor.getTag(ACCEPTOR_TAG_KEY) != this) {
                return;
            }
            // The error placeholder uses the target size, not the cached one the loading
            // placeholder uses.
            placeholderDelegate.setErrorPlaceholder(acceptor, targetWidth, targetHeight, placeholderId);
            notifyListenerOnError(image.getFileIdentifier());
        }

        /**
         * Without a file identifier the listener is skipped, and only a warning is logged.
         */
        private void notifyListenerOnError(final IFileIdentifier fileIdentifier) {
            if (fileIdentifier == null) {
                FireLog.w(TAG, "Trying to notify listeners of failed image load but no file identifier found.");
                return;
            }
            if (imageLoadErrorListener != null) {
                imageLoadErrorListener.onError(fileIdentifier.getFilename());
            }

        }

        @Override
        public void onSicsReady() {
        }
    }

    /**
     * A class to observe a single Sics.
     */
    private static class SicsObserverProxy implements ISicsObserver {
        /**
         * Fans one SICS registration out to many observers, each held through a weak reference
         * taken from the pool and queued on refQueue once collected.
         */
        private final ReferenceQueue<ISicsObserver> refQueue;
        private final WeakReferencePool<ISicsObserver> refPool;

        private final ArraySet<Reference<? extends ISicsObserver>> observers;
        private final ArraySet<Reference<? extends ISicsObserver>> toRemove;

        public SicsObserverProxy() {
            refQueue = new ReferenceQueue<>();
            refPool = new WeakReferencePool<>(refQueue);
            observers = new ArraySet<>();
            toRemove = new ArraySet<>();
        }

        public void addObserver(final ISicsObserver observer) {
            WeakReference<ISicsObserver> ref = refPool.referenceFor(observer);
            toRemove.remove(ref);
            removeUnusedObservers();
            // Purging first keeps collected references from piling up between notifications.
            observers.add(ref);
        }

        @Override
        public void onSicsError(final ISicsImage image, final SicsError error) {
            removeUnusedObservers();
            // Purge before delivery; get() can still return null for a reference cleared but not
            // yet queued, hence the null check.
            for (int i = 0; i < observers.size(); i++) {
                ISicsObserver o = observers.valueAt(i).get();
                if (o != null) {
                    o.onSicsError(image, error);
                }
            }
        }

        @Override
        public void onSicsImageChanged(final ISicsImage image) {
            removeUnusedObservers();
            for (int i = 0; i < observers.size(); i++) {
                ISicsObserver o = observers.valueAt(i).get();
                if (o != null) {
                    o.onSicsImageChanged(image);
                }
            }
        }

        @Override
        public void onSicsReady() {
            removeUnusedObservers();
            for (int i = 0; i < observers.size(); i++) {
                ISicsObserver o = observers.valueAt(i).get();
                if (o != null) {
                    o.onSicsReady();
                }
            }
        }

        /**
         * Remove any observers whose references have been collected.
         */
        private void removeUnusedObservers() {
            // Get all the newly collected references in this observer set.
            Reference<? extends ISicsObserver> temp = refQueue.poll();
            // Drains the whole queue, then removes in a second pass so observers is not modified
            // while the queue is read.
            while (temp != null) {
                toRemove.add(temp);
                temp = refQueue.poll();
            }
            for (int i = 0; i < toRemove.size(); i++) {
                observers.remove(toRemove.valueAt(i));
            }
            toRemove.clear();
        }
    }

    /**
     * One proxy per image, registered with the image on first use. Weak keys let an entry go once
     * its image is collected.
     */
    private static class SicsObserverProxyCache {
        private final Map<ISicsImage, SicsObserverProxy> proxyMap;

        public SicsObserverProxyCache() {
            proxyMap = new WeakHashMap<>();
        }

        /**
         * Later calls for the same image return the same proxy, so the image is registered only
         * once.
         */
        public SicsObserverProxy getOrCreate(final ISicsImage image) {
            SicsObserverProxy proxy = proxyMap.get(image);
            if (proxy == null) {
                proxy = new SicsObserverProxy();
                image.registerObserver(proxy);
                proxyMap.put(image, proxy);
            }
            return proxy;
        }

        /**
         * Also drops the proxies from the map, so a later getOrCreate registers a fresh proxy.
         */
        public void clearCache() {
            for (ISicsImage image : proxyMap.keySet()) {
                image.deregisterObserver(proxyMap.get(image));
            }
            proxyMap.clear();
        }
    }


    // Keeps track of the dimensions of the drawable last set for each file.
    private static final class DimensionCache {
        /**
         * Keyed by filename; values are packed width and height from the drawable last set.
         */
        private final Map<String, Long> dimenCache;

        public DimensionCache() {
            dimenCache = new HashMap<>();
        }

        public void save(final String filePath, final long dimensions) {
            // Non-positive sizes are stored as null, which reads back as absent: after save("a",
            // 0), getWidth("a", 120) returns 120.
            dimenCache.put(filePath, (dimensions > 0) ? dimensions : null);
        }

        public int getWidth(final String filePath, final int defaultWidth) {
            Long packed = dimenCache.get(filePath);
            return packed != null ? Utils.decodeWidth(packed) : defaultWidth;
        }

        public int getHeight(final String filePath, final int defaultHeight) {
            Long packed = dimenCache.get(filePath);
            return packed != null ? Utils.decodeHeight(packed) : defaultHeight;
        }
    }

    @Override
    public void addObserver(final ImageLoadObserver listener) {
        if (listener != null) {
            imageLoadObservers.add(listener);
        }
    }

    @Override
    public void removeObserver(final ImageLoadObserver listener) {
        if (listener != null && imageLoadObservers.contains(listener)) {
            imageLoadObservers.remove(listener);
        }
    }


    @Override
    public ObservableImageLoader.ImageHandle getImageHandle(final DrawableAcceptor drawableAcceptor) {
        // Null when no updater owns the acceptor, for example after its tag was cleared for a null
        // or unresolved location.
        Object tag = drawableAcceptor.getTag(ACCEPTOR_TAG_KEY);
        if (tag instanceof DrawableUpdater) {
            ISicsImage sicsImage = ((DrawableUpdater) tag).sicsImage;
            return getOrMakeImageHandle(sicsImage);
        }
        return null;
    }

    void notifyAllImageLoadObservers(final ISicsImage sicsImage) {
        final ObservableImageLoader.ImageHandle imageHandle = getOrMakeImageHandle(sicsImage);
        for (ObservableImageLoader.ImageLoadObserver listener : imageLoadObservers) {
            listener.onImageLoaded(imageHandle);
        }
    }

    void notifyAllImageFailObservers(final ISicsImage sicsImage) {
        final ImageHandle imageHandle = getOrMakeImageHandle(sicsImage);
        for (final ObservableImageLoader.ImageLoadObserver listener : imageLoadObservers) {
            listener.onImageLoadFailed(imageHandle);
        }
    }

    /**
     * Handles are shared per image in this loader's map, so every caller gets the same handle for the
     * same image.
     */
    private SicsImageHandle getOrMakeImageHandle(final ISicsImage sicsImage) {
        SicsImageHandle handle = IMAGE_HANDLES.get(sicsImage);
        if (handle == null) {
            handle = new SicsImageHandle(sicsImage);
            IMAGE_HANDLES.put(sicsImage, handle);
        }
        return handle;
    }

    /**
     * Implements {@link com.amazon.firelauncher.images.ObservableImageLoader.ImageHandle} as backed internally by an
     * {@link ISicsImage} using a weak reference.
     */
    private class SicsImageHandle implements ImageHandle {
        /**
         * Weak so the value in the weak-keyed handle map does not keep its own key, the image,
         * reachable.
         */
        final Reference<ISicsImage> imageRef;

        private SicsImageHandle(final ISicsImage sicsImage) {
            this.imageRef = new WeakReference<ISicsImage>(sicsImage);
        }

        @Override
        public boolean isLoaded() {
            ISicsImage image = imageRef.get();
            // False once the image has been collected.
            return image != null
                    && image.getImageState( SicsOperationProgress.Current)
                    == SicsImageState.Available;
        }

        @Override
        public boolean isFailed() {
            // Reads failedLoads of the loader that created this handle. Images without a file
            // identifier are never added there, so they never report failed.
            ISicsImage image = imageRef.get();
            return image != null
                && failedLoads.contains(image.getFileIdentifier());
        }
    }
}
