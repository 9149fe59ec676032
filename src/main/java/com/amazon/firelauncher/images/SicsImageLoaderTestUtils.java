/*
 * Wraps a real SICS image so that a test-controlled interceptor can override what observers see. A
 * TestSicsImage registers one observer on the wrapped image and keeps its own observers rather
 * than passing them on. Real change and error events reach those observers only while the
 * interceptor reports no override. When the interceptor's override state changes, the old and new
 * states are reduced to simulated states, and a change or error is posted to the main thread only
 * if those differ. Each notification goes to the image's own observers first and then to the
 * loader's load or fail observers.
 */
package com.amazon.firelauncher.images;

import com.amazon.firelauncher.images.sics.wrapper.SicsImageWrapper;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Exposes "hooks" to manually trigger certain methods in {@link SicsImageLoader}. Exposing these
 * methods to be manually triggered in test code allows direct control over the actions of
 * {@link SicsImageLoader} in a way that's reliable and predictable.
 */
public class SicsImageLoaderTestUtils {
    static class TestSicsImage extends SicsImageWrapper {
        private final ISicsImage wrappedImage;
        private final SicsImageLoader imageLoader;
        private final Set<ISicsObserver> observers = new HashSet<>();
        private final TestImageInterceptor testImageInterceptor;
        /**
         * Set from the wrapped image's last event: true after an error, false after a change. It
         * is recorded even while an override is active, so clearing the override can report the
         * real failure.
         */
        private boolean underlyingFailure;

        private TestSicsImage(final ISicsImage image,
                              final SicsImageLoader imageLoader,
                              final TestImageInterceptor testImageInterceptor) {
            super(image);
            this.wrappedImage = image;
            this.imageLoader = imageLoader;
            this.testImageInterceptor = testImageInterceptor;
        }

        public static TestSicsImage create(final ISicsImage image,
                                           final SicsImageLoader imageLoader,
                                           final TestImageInterceptor testImageInterceptor) {
            final TestSicsImage testSicsImage = new TestSicsImage(image, imageLoader, testImageInterceptor);
            testSicsImage.init();
            // The listener holds the image only weakly, so the interceptor does not keep it alive;
            // after the image is collected, the next state change unregisters this listener.
            final Reference<TestSicsImage> imageRef = new WeakReference<>(testSicsImage);
            testImageInterceptor.registerListener(new TestImageInterceptor.ImageOverrideStateListener() {
                @Override
                public void onImageOverrideStateChanged(final int newState, final int oldState) {
                    final TestSicsImage testImage = imageRef.get();
                    if (testImage == null) {
                        testImageInterceptor.unregisterListener(this);
                    } else {
                        testImage.onImageOverrideStateChanged(newState, oldState);
                    }
                }
            });
            return testSicsImage;
        }

        private void init() {
            wrappedImage.registerObserver(new ISicsObserver() {
                @Override
                public void onSicsReady() {
                    // Ignored
                }

                @Override
                public void onSicsImageChanged(final ISicsImage sicsImage) {
                    updateAndNotify(sicsImage, false);
                }

                @Override
                public void onSicsError(final ISicsImage sicsImage, final SicsError sicsError) {
                    updateAndNotify(sicsImage, true);
                }

                private void updateAndNotify(final ISicsImage updatedImage,
                                             final boolean isErrorChange) {
                    // Events for any image other than the wrapped one are dropped.
                    if (updatedImage != wrappedImage) {
                        return;
                    }
                    underlyingFailure = isErrorChange;
                    // While any override is active, real events only update underlyingFailure and
                    // are not forwarded, so they do not overwrite the simulated state.
                    if (testImageInterceptor.getImageOverrideState() == TestImageInterceptor.TEST_OVERRIDE_NONE) {
                        if (isErrorChange) {
                            notifyError();
                        } else {
                            notifyChange();
                        }
                    }
                }
            });
        }

        private void notifyChange() {
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (ISicsObserver observer : observers) {
                        observer.onSicsImageChanged(TestSicsImage.this);
                    }
                    imageLoader.notifyAllImageLoadObservers(TestSicsImage.this);
                }
            });
        }

        /**
         * Same order as notifyChange. The error argument is always null, for a simulated failure
         * and for a real error of the wrapped image alike.
         */
        private void notifyError() {
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (ISicsObserver observer : observers) {
                        observer.onSicsError(TestSicsImage.this, null);
                    }
                    imageLoader.notifyAllImageFailObservers(TestSicsImage.this);
                }
            });
        }

        @Override
        public SicsImageState getImageState(final SicsOperationProgress dimension) {
            // Any active override makes the image report Downloaded for every progress dimension,
            // whatever the wrapped image's state.
            return testImageInterceptor.getImageOverrideState() == TestImageInterceptor.TEST_OVERRIDE_NONE
                    ? super.getImageState(dimension)
                    : SicsImageState.Downloaded;
        }

        @Override
        public void registerObserver(final ISicsObserver observer) {
            // Observers stay in this wrapper's set and are never registered on the wrapped image;
            // the set drops duplicates.
            observers.add(observer);
            // An observer added while the error override is active gets its own error callback
            // posted to the main thread, because it missed the earlier notifyError.
            if (testImageInterceptor.getImageOverrideState() == TestImageInterceptor.TEST_OVERRIDE_ERROR) {
                Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        observer.onSicsError(TestSicsImage.this, null);
                    }
                });
            }
        }

        @Override
        public void deregisterObserver(final ISicsObserver observer) {
            observers.remove(observer);
        }

        private void onImageOverrideStateChanged(
                final @TestImageInterceptor.ImageOverrideState int newState,
                final @TestImageInterceptor.ImageOverrideState int oldState) {
            final int oldSimulatedState = getSimulatedImageState(oldState);
            final int newSimulatedState = getSimulatedImageState(newState);
            // Example: with the wrapped image failed, going from no override (simulated ERROR) to
            // the error override (ERROR) sends nothing, because observers already saw the error.
            if (oldSimulatedState == newSimulatedState) {
                return;
            }
            if (newSimulatedState == TestImageInterceptor.TEST_OVERRIDE_ERROR) {
                notifyError();
            } else {
                notifyChange();
            }
        }

        /**
         * Reduces an override state to the state observers should be told about. With no override
         * it reflects the wrapped image: ERROR after a real failure, PLACEHOLDER when the wrapped
         * image is Available for the current progress, else NONE. The placeholder override maps to
         * NONE, and any other value, including the error override, maps to ERROR.
         */
        private int getSimulatedImageState(final @TestImageInterceptor.ImageOverrideState int state) {
            switch (state) {
            case TestImageInterceptor.TEST_OVERRIDE_NONE:
                if (underlyingFailure) {
                    return TestImageInterceptor.TEST_OVERRIDE_ERROR;
                }
                return wrappedImage.getImageState(SicsOperationProgress.Current) == SicsImageState.Available
                        ? TestImageInterceptor.TEST_OVERRIDE_PLACEHOLDER
                        : TestImageInterceptor.TEST_OVERRIDE_NONE;
            case TestImageInterceptor.TEST_OVERRIDE_PLACEHOLDER:
                return TestImageInterceptor.TEST_OVERRIDE_NONE;
            default:
                return TestImageInterceptor.TEST_OVERRIDE_ERROR;
            }
        }
    }

    /**
     * Test-side source of the override state; the image reads it through getImageOverrideState and
     * learns of changes through registered listeners.
     */
    public interface TestImageInterceptor {
        int TEST_OVERRIDE_NONE = 0;
        int TEST_OVERRIDE_PLACEHOLDER = 1;
        int TEST_OVERRIDE_ERROR = 2;
        @interface ImageOverrideState {}

        @ImageOverrideState
        int getImageOverrideState();

        void registerListener(final ImageOverrideStateListener overrideStateListener);

        void unregisterListener(final ImageOverrideStateListener overrideStateListener);

        interface ImageOverrideStateListener {
            void onImageOverrideStateChanged(
                    final @ImageOverrideState int newState,
                    final @ImageOverrideState int oldState);
        }
    }
}
