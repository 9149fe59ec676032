package com.amazon.firelauncher.images.sics.util;

import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;

/**
 * Convenience implementation of {@link com.amazon.sics.ISicsObserver} that
 * does nothing for all of the {@code ISicsObserver} interface's
 * methods. Allows a class to only override the relevant observation
 * callbacks.
 */
public abstract class SimpleSicsObserver implements ISicsObserver {

    /**
     * Do nothing.
     * @param sicsImage The {@link ISicsImage} whose state changed
     */
    @Override
    public void onSicsImageChanged(final ISicsImage sicsImage) {}

    /**
     * Do nothing.
     * @param sicsImage The {@link ISicsImage} reporting the error
     * @param sicsError The error
     */
    @Override
    public void onSicsError(final ISicsImage sicsImage, final SicsError sicsError) {}

    /**
     * Do nothing.
     */
    @Override
    public void onSicsReady() {}

}
