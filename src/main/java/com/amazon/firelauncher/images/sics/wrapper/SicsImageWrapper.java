/*
 * Forwards ISicsImage calls to a wrapped image but steps into observer registration. Each caller
 * observer is wrapped in an ObserverWrapper. When a callback names the wrapped image, that wrapper
 * passes on this outer object, so observers see the object they registered on. A map from each
 * caller observer to its ObserverWrapper lets a repeated registration reuse one wrapper and lets
 * deregistration find the wrapper the inner image really holds. Subclasses override single calls
 * and inherit plain delegation for the rest.
 */
package com.amazon.firelauncher.images.sics.wrapper;

import android.graphics.drawable.Drawable;
import android.util.ArrayMap;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsIllegalStateException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.sics.SicsTransactionException;

import java.util.Map;
import java.util.Objects;

/**
 * Wrapper class around {@link com.amazon.sics.ISicsImage}.
 *
 * <p>
 * Allows subclasses to overwrite the Sics methods that they'd like to override.
 */
public class SicsImageWrapper implements ISicsImage {

    /**
     * Keyed by the caller's observer, valued by its ObserverWrapper. An entry is added on the
     * first registerObserver and dropped on deregisterObserver.
     */
    private final Map<ISicsObserver, ISicsObserver> wrappedObservers = new ArrayMap<>();
    private final ISicsImage wrappedImage;

    public SicsImageWrapper(final ISicsImage iSicsImage) {
        Objects.requireNonNull(iSicsImage, "Cannot wrap null ISicsImage");
        wrappedImage = iSicsImage;
    }

    @Override
    public IFileIdentifier getFileIdentifier() {
        return wrappedImage.getFileIdentifier();
    }

    @Override
    public boolean isValid() {
        return wrappedImage.isValid();
    }

    @Override
    public void registerObserver(final ISicsObserver observer) {
        // Reusing an existing wrapper means a second registration of the same observer hands the
        // inner image the same object, not a second, different wrapper.
        ISicsObserver sicsObserver = wrappedObservers.get(observer);
        if (sicsObserver == null) {
            sicsObserver = new ObserverWrapper(observer);
            // A null observer never reaches this put, because the ObserverWrapper constructor
            // throws first.
            wrappedObservers.put(observer, sicsObserver);
        }
        wrappedImage.registerObserver(sicsObserver);
    }

    @Override
    public void deregisterObserver(final ISicsObserver observer) {
        // remove, not get, so the mapping is dropped along with the registration.
        ISicsObserver sicsObserver = wrappedObservers.remove(observer);
        if (sicsObserver != null) {
            wrappedImage.deregisterObserver(sicsObserver);
        } else {
            // When no wrapper was recorded, the caller's observer is passed on as given. This
            // covers an observer that was registered directly on the inner image.
            wrappedImage.deregisterObserver(observer);
        }
    }

    @Override
    public void requestImageState(final SicsImageState sicsImageState) throws SicsTransactionException {
        wrappedImage.requestImageState(sicsImageState);
    }

    @Override
    public SicsImageState getImageState(final SicsOperationProgress sicsOperationProgress) {
        return wrappedImage.getImageState(sicsOperationProgress);
    }

    @Override
    public void requestCsr(final boolean isCsr) throws SicsTransactionException {
        wrappedImage.requestCsr(isCsr);
    }

    @Override
    public boolean getCsr(final SicsOperationProgress sicsOperationProgress) {
        return wrappedImage.getCsr(sicsOperationProgress);
    }

    @Override
    public void requestPriority(final long priority) throws SicsTransactionException {
        wrappedImage.requestPriority(priority);
    }

    @Override
    public long getPriority(final SicsOperationProgress sicsOperationProgress) {
        return wrappedImage.getPriority(sicsOperationProgress);
    }

    @Override
    public void setUserObject(final Object o) {
        wrappedImage.setUserObject(o);
    }

    @Override
    public Object getUserObject() {
        return wrappedImage.getUserObject();
    }

    @Override
    public Drawable getDrawable() {
        return wrappedImage.getDrawable();
    }

    @Override
    public void release() throws SicsIllegalStateException {
        wrappedImage.release();
    }

    // THE API NEEDS TO KNOW IT'S OWN IMAGES FOR OBSERVER METHODS
    private class ObserverWrapper implements ISicsObserver {

        /**
         * The caller's observer that receives the translated callbacks.
         */
        private final ISicsObserver wrappedObserver;

        ObserverWrapper(final ISicsObserver observer) {
            Objects.requireNonNull(observer, "Cannot wrap null ISicsObserver");
            wrappedObserver = observer;
        }

        @Override
        public void onSicsImageChanged(final ISicsImage sicsImage) {
            // Compares references. Only callbacks about this wrapper's own inner image are
            // translated; callbacks about any other image pass through untouched.
            if (wrappedImage == sicsImage) {
                // SicsImageWrapper.this is the outer wrapper, so calls the observer makes on the
                // image go through any subclass overrides.
                wrappedObserver.onSicsImageChanged(SicsImageWrapper.this);
            } else {
                wrappedObserver.onSicsImageChanged(sicsImage);
            }
        }

        @Override
        public void onSicsReady() {
            // This callback has no image argument, so there is nothing to translate.
            wrappedObserver.onSicsReady();
        }

        @Override
        public void onSicsError(final ISicsImage sicsImage, final SicsError sicsError) {
            // Same identity translation as for state changes; the SicsError itself is passed along
            // unchanged.
            if (wrappedImage == sicsImage) {
                wrappedObserver.onSicsError(SicsImageWrapper.this, sicsError);
            } else {
                wrappedObserver.onSicsError(sicsImage, sicsError);
            }
        }
    }
}
