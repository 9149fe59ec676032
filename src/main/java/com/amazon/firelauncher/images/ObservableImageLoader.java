package com.amazon.firelauncher.images;

import com.amazon.firecard.view.images.ImageLoader;

/**
 * An ImageLoader that provides callbacks to users to notify when image loads succeed and/or fail.
 */
public interface ObservableImageLoader {
    /**
     * An opaque handle that represents an image load.
     */
    interface ImageHandle {
        /**
         * Handle state can be polled directly as well as reported through an ImageLoadObserver.
         */
        boolean isLoaded();
        boolean isFailed();
    }

    /**
     * Set an image into the given acceptor and return a handle to the load.
     */
    ImageHandle getImageHandle(ImageLoader.DrawableAcceptor acceptor);

    /**
     * An observer that is called back when an image load succeeds or fails.
     */
    interface ImageLoadObserver {
        /**
         * The handle passed back identifies which load finished.
         */
        void onImageLoaded(ImageHandle imageHandle);
        void onImageLoadFailed(ImageHandle imageHandle);
    }

    /**
     * Attach a listener to this image loader to be notified when an image load succeeds or fails.
     */
    void addObserver(ImageLoadObserver observer);

    /**
     * Detach a listener from the image loader.
     */
    void removeObserver(ImageLoadObserver observer);
}
