package com.amazon.firelauncher.cardlist;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.widget.ImageThemeShoveler;
import com.amazon.firelauncher.ScrollObservable;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.view.ChannelBackgroundView;

import java.lang.ref.Reference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A view helper that sets the background image for a given fragment based on a given image theme
 * and an optional fallback theme (used when the given image fails to load). Loading is driven by
 * whether the target is within the visible scroll range.
 */
public final class BackgroundUpdater implements ScrollObservable.OnScrollListener {

    /**
     * FireLog tag string for this class.
     */
    private static final String TAG = FireLog.getTag(BackgroundUpdater.class);

    /**
     * Key to use when caching the current visibility state of the background image in {@link
     * #onSaveInstanceState(Bundle) onSaveInstanceState}.
     */
    private static final String KEY_VISIBILITY = TAG + ".visibility";

    /**
     * Simple animator listener that provides defaults for unneeded methods.
     */
    @SuppressWarnings("EmptyMethod")
    private abstract static class SimpleAnimatorListener implements Animator.AnimatorListener {

        /**
         * Every callback is a no-op. Subclasses override only the events they care about.
         */
        @Override
        public void onAnimationCancel(final Animator animation) {
            // just keep going. they'll clean up accordingly.
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // just keep going. they'll clean up accordingly.
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
            // just keep going. they'll clean up accordingly.
        }

        @Override
        public void onAnimationStart(final Animator animation) {
            // just keep going. they'll clean up accordingly.
        }
    }

    /**
     * Proxy acceptor to glue together real acceptors on screen with load result requests from the
     * image loader. This allows us to have custom "on receipt of image" logic without the image
     * loader having to implement any of that.
     */
    private static class ProxyAcceptor implements ImageLoader.DrawableAcceptor {

        /** Default scale type to use when image does not define overrides. */
        private static final ImageItem.ScaleType DEFAULT_SCALE_TYPE = ImageItem.ScaleType.SCALE_DOWN_IF_LARGE;

        /** The duration over which to fade out the old view, when switching views. */
        private long duration;

        /** The current transparency of the dimming view. */
        private int alpha;

        /** The current large size scale type to use when the image is larger than the view. */
        private ImageItem.ScaleType scaleType;

        /** The old view, sometimes hidden as the new view fades over it. */
        private Reference<ChannelBackgroundView> backgroundViewBottom;

        /** The new view, sometimes hidden before the old view fades out. */
        private Reference<ChannelBackgroundView> backgroundViewTop;

        /** Whether or not we have had ever received an image successfully. */
        private boolean hadImage;

        private final Map<Object, Object> tags = new HashMap<>();

        /** Set duration over which to fade old background out when new one arrives. */
        void setDuration(final long duration) {
            this.duration = duration;
        }

        /** Sets the alpha to use for dimming the background views. */
        void setOverlayAlpha(final int alpha) {
            this.alpha = alpha;
        }

        /** Sets the scale type to use for scaling down large bitmaps. */
        void setScaleType(final ImageItem.ScaleType scaleType) {
            this.scaleType = scaleType;
        }

        @Override
        public long setDrawable(final Drawable drawable) {
            // when the image acceptor gets an image, we fade it in over the old image and then hide
            // the old one. the edge cases are nasty:
            //
            //     NONE --> IMAGE   : display load immediately if not prohibitive. just do it.
            //     IMAGE --> IMAGE  : fade new image in over old, then reset when fading finishes.
            //     IMAGE --> NONE   : fade old image to transparent, then reset when fading ends.

            final ChannelBackgroundView topView = backgroundViewTop.get();
            // Both views must still be reachable. If either has been cleared, nothing is applied
            // and 0 is returned as the application time.
            final ChannelBackgroundView bottomView = backgroundViewBottom.get();
            if (topView == null || bottomView == null) {
                return 0;
            }

            // stop any existing animation.
            bottomView.animate().cancel();
            // Cancelling a running fade still delivers its end callback. That callback releases
            // and hides whatever view it was retiring, so the cleanup finishes before the views
            // are reassigned below.
            topView.animate().cancel();

            // don't see through
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setAlpha(1f);

            // we do a bunch of routines based on whether we're switching over/out/null images:
            //   source refers to the old view that's sometimes hidden as the new one fades in
            //   target refers to the new view that is sometimes too transparent to see initially
            // default state is to make the top view target and notify self to swap if source has.
            final ChannelBackgroundView source;
            final ChannelBackgroundView target;
            // Invariant: while hadImage is true, the shown image lives in the top view. The new
            // drawable therefore goes into the other view, and a swap below moves it to the top if
            // needed.
            if (hadImage) {
                source = topView;
                target = bottomView;
            } else {
                source = bottomView;
                target = topView;
            }

            // apply overlay alpha override to the target image view
            if (alpha == -1) {
                target.clearCustomOverlayAlpha();
            } else {
                target.setOverlayAlpha(alpha);
            }

            // apply large scale type overrides to the target image view
            switch (scaleType) {
                case SCALE_DOWN_IF_LARGE:
                    target.setLargeScaleType(0);
                    break;
                case CENTER_CROP_IF_LARGE:
                    target.setLargeScaleType(1);
                    break;
                default:
                    // pass
            }

            final long timeOfApplication = ChannelBackgroundView.acceptorFrom(target).setDrawable(drawable);
            // Success is judged by whether the target ended up with a bitmap, not by whether the
            // drawable passed in was non-null.
            final boolean haveImage = target.getBackgroundImage() != null;

            // no old and no new = stay transparent and skip all the fade business.
            if (!hadImage && !haveImage) {
                // With nothing to show, the top view is hidden but left opaque, so a later fade-in
                // sets its own starting alpha.
                topView.setVisibility(View.INVISIBLE);
                topView.setAlpha(1f);
                return timeOfApplication;
            }

            // not transparent anymore, since we will be fading stuff in or out.
            topView.setVisibility(View.VISIBLE);

            // swap views if we need to - this covers the IMAGE <-> IMAGE case.
            if (hadImage == haveImage) {
                // Only IMAGE to IMAGE lands here. The new image, loaded into the bottom view,
                // moves to the top, and the old one goes underneath to be faded over.
                swapViewContents(source, target);
            }

            // fade in/out path depends on if we had an image or not.
            if (haveImage) {
                // NONE to IMAGE needs no swap, because the target already was the top view.
                fadeOver(topView, bottomView);
            } else {
                // IMAGE to NONE fades the top view, which still holds the old image, while the
                // empty bottom view sits opaque beneath it.
                fadeOut(topView);
            }

            // Recorded last, so the source and target choice above always reflects the previous
            // result.
            hadImage = haveImage;
            return timeOfApplication;
        }

        /** Swaps the images, overlay alphas and scale types of the source and target views. */
        private void swapViewContents(final ChannelBackgroundView source, final ChannelBackgroundView target) {
            // swap contents around between views.
            final Bitmap image = source.getBackgroundImage();
            // Source values are copied out first because the next two lines overwrite them.
            // Afterwards each bitmap is held by exactly one view.
            final int alpha = source.getOverlayAlpha();
            final int largeScaleType = source.getLargeScaleType();

            source.setBackgroundImage(target.getBackgroundImage(), target.getOverlayAlpha());
            source.setLargeScaleType(target.getLargeScaleType());

            target.setBackgroundImage(image, alpha);
            target.setLargeScaleType(largeScaleType);
        }

        /** Fades the top view in over the bottom view over duration, then releases the bottom. */
        private void fadeOver(final ChannelBackgroundView topView, final ChannelBackgroundView bottomView) {
            // A duration of 0, used when no cross-fade is wanted, and any negative value both
            // switch instantly with no animation.
            if (duration < 1) {
                // finish fading in top view, and hide bottom since the top was solid.
                topView.setAlpha(1f);
                releaseBackground(bottomView);
                bottomView.setVisibility(View.INVISIBLE);
            } else {
                // finish fading in top view and disable the bottom when done since
                // it is no longer able to be seen.
                topView.setAlpha(0f);
                // The bottom view stays visible under the partly transparent top view until the
                // fade ends. Its bitmap can only be recycled in the end callback, not before.
                topView.animate().alpha(1f).setDuration(duration).setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        releaseBackground(bottomView);
                        bottomView.setVisibility(View.INVISIBLE);
                    }
                }).start();
            }
        }

        /** Fades the given view from opacity to transparency. */
        private void fadeOut(final ChannelBackgroundView fadedView) {
            // start at opaque, then fade out into transparency. we release the background
            // image once transparency has been achieved.
            fadedView.setAlpha(1f);
            // Without a duration the view is released at once and keeps alpha 1, matching the
            // state the animated path ends in.
            if (duration < 1) {
                // announce termination of transparency immediately.
                releaseBackground(fadedView);
                fadedView.setVisibility(View.INVISIBLE);
            } else {
                fadedView.animate().alpha(0f).setDuration(duration).setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        releaseBackground(fadedView);
                        // Hidden before the alpha goes back to 1, so the reset never shows the
                        // released view.
                        fadedView.setVisibility(View.INVISIBLE);

                        // announce termination of transparency by returning to opaque.
                        fadedView.setAlpha(1f);
                    }
                }).start();
            }
        }

        /** Releases the background image from a view, if it has one. */
        private void releaseBackground(final ChannelBackgroundView view) {
            // A recycled bitmap cannot be drawn again. This must only run on a view that is no
            // longer visible or about to be hidden.
            final Bitmap image = view.getBackgroundImage();
            if (image != null) {
                image.recycle();
            }
            view.setBackgroundImage(null);
        }

        @Override
        public Drawable getDrawable() {
            // Follows the same invariant as setDrawable: after an image it reads the top view,
            // otherwise the bottom one.
            final ChannelBackgroundView imageView = (hadImage ? backgroundViewTop : backgroundViewBottom).get();
            return imageView == null ? null : ChannelBackgroundView.acceptorFrom(imageView).getDrawable();
        }

        @Override
        public void setTag(final Object key, final Object value) {
            tags.put(key, value);
        }

        @Override
        public Object getTag(final Object key) {
            return tags.get(key);
        }
    }

    /**
     * Reference to the fragment on which to assign the background.
     */
    private Reference<CardListFragment> fragment;

    /**
     * Provides offscreen detection and domain info for determining which load algorithm to use.
     */
    private Reference<ScrollObservable> scrollSource;

    /**
     * Loader used to fetch background images.
     */
    private Reference<ImageLoader> imageLoader;

    /**
     * Acceptor handed to the image loader; it applies received images to the background views.
     */
    private ProxyAcceptor proxyAcceptor;

    /**
     * ID of the target requesting new backgrounds, used in log messages.
     */
    private String targetId;

    /**
     * Width of the screen, used to determine how far off screen the user is.
     */
    private int screenWidth;

    /**
     * The current background image theme that was set and is pending application.
     */
    private ImageThemeShoveler.ImageTheme imageTheme;

    /**
     * The current fallback image theme that was set and is pending application.
     */
    private ImageThemeShoveler.ImageTheme fallbackImageTheme;

    /**
     * Whether or not the source of focus change is currently visible. Not always up to date by the
     * way, (relies on scroll observer data).
     */
    private boolean isVisible;

    /**
     * State stored from a prior savedInstanceState bundle. It is used to initialize the isVisible
     * field when setImageTheme is called next, instead of computing it from the scroll state.
     */
    private Boolean savedVisibility;

    /**
     * Saves the current visibility state into the given bundle.
     */
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // only store data if there is a bundle to store it in.
        if (savedInstanceState != null) {
            // cache current visibility settings. they'll be applied during the next setImageTheme call.
            savedInstanceState.putBoolean(KEY_VISIBILITY, isVisible);
        }
    }

    /**
     * Restores the visibility state stored by onSaveInstanceState(Bundle). It is applied on the
     * next setImageTheme call.
     */
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // nothing to restore without a bundle.
        if (savedInstanceState != null) {
            // A bundle without the key restores as not visible. The value is used once, on the
            // next setImageTheme call.
            savedVisibility = savedInstanceState.getBoolean(KEY_VISIBILITY, false);
        }
    }

    /**
     * Sets the image theme, and also the fallback image theme to use when loading the main image
     * fails. The fallback theme is optional and may be null.
     */
    public void setImageTheme(final ImageThemeShoveler.ImageTheme imageTheme,
            final ImageThemeShoveler.ImageTheme fallbackImageTheme, final boolean shouldCrossFade) {
        // shortcut out if the URLs have both not changed since we would genuinely not do anything.
        if (Objects.equals(imageTheme, this.imageTheme) && Objects
            .equals(fallbackImageTheme, this.fallbackImageTheme)) {
            // Both themes compare with Objects.equals, so null pairs count as equal. An unchanged
            // pair returns before visibility is recomputed, and shouldCrossFade is ignored.
            return;
        }

        // grab the pending image theme to load on scroll stop.
        this.imageTheme = imageTheme;
        this.fallbackImageTheme = fallbackImageTheme;

        // compute visibility. if there is a saved state, apply it; otherwise use the scroll
        // observer's offset, treating a missing observer as not visible.
        final ScrollObservable scrollObserver = scrollSource.get();
        // A restored visibility takes priority over the scroll offset, and only once. Clearing it
        // right after makes later calls use the scroll observer.
        isVisible = savedVisibility != null
            ? savedVisibility : scrollObserver != null && isVisible(scrollObserver.getScroll());
        savedVisibility = null;

        // log neato big crazy and scary info!
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, String.format("[%s] setting new background theme (image=%s, fallback=%s, isVisible=%b)",
                                         targetId, this.imageTheme == null ? "null" : Objects.toString(this.imageTheme
                .getImagePath()), this.fallbackImageTheme == null ? "null" : Objects.toString(this.fallbackImageTheme
                .getImagePath()), isVisible
            ));
        }

        // apply the background now since we know if we have to recreate the image or not.
        setBackgroundImageBasedOnVisibility(shouldCrossFade);
    }


    /**
     * Visible targets load and apply the image. Hidden ones only prefetch when there is a theme.
     * With no theme, the background is cleared even while hidden.
     */
    private void setBackgroundImageBasedOnVisibility(final boolean shouldCrossFade) {
        // if visible, load the image; if not, just download it if we have one, else clear.
        if (isVisible) {
            loadBackgroundImage(shouldCrossFade);
        } else if (imageTheme != null) {
            downloadBackground();
        } else {
            clearBackgroundImage();
        }
    }

    @Override
    public void onScrolled(final int scroll) {
        // null out any saved state that we may be reloading: it has already been accounted for by
        // manually triggering the load with the right call type in setImageTheme(), so we should
        // just no longer be thinking about it at all at this point.
        final boolean visibilityWas = isVisible;
        // Loads and releases happen only on a change between visible and not visible. Scrolls that
        // stay on one side of the threshold do nothing.
        isVisible = isVisible(scroll);
        savedVisibility = null;

        // if the scroll flipped us from visible to invisible, release our image.
        if (visibilityWas && !isVisible) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, String.format("[%s] background no longer within visible range, releasing", targetId));
            }
            clearBackgroundImage();
        }

        // if the scroll flipped us from invisible to visible and we have a pending load request,
        // then we need to resume it.
        else if (isVisible && !visibilityWas) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, String.format("[%s] background now within visible range, loading", targetId));
            }
            // Coming back into range never cross-fades, so the image appears without animation.
            loadBackgroundImage(false);
        }
    }

    @Override
    public void onScrollStateChanged(final int state) {
        // no control needed here. we ignore it.
    }

    /**
     * Determine if given scroll offset should be considered visible or not.
     */
    private boolean isVisible(final int scroll) {
        // The absolute value treats scrolling to either side the same. With a threshold of 3840, a
        // scroll of -3000 is visible and 4000 is not.
        return Math.abs(scroll) <= offscreenThreshold();
    }

    /**
     * Compute threshold from background offscreen number specified in BuildTypeBasedDebugSettings.
     */
    private int offscreenThreshold() {
        // Scales the screen width by the debug-settings multiplier. For example, a width of 1920
        // with a multiplier of 2 gives a threshold of 3840.
        return screenWidth * BuildTypeBasedDebugSettings.getInstance().getBackgroundOffscreenLimitMultiplier();
    }

    /**
     * Loads the main background image (or the fallback) and applies it through the proxy acceptor,
     * configuring overlay alpha, scale type and cross-fade duration first.
     */
    private void loadBackgroundImage(final boolean shouldCrossFade) {
        // get the fragment and get out if it's gone; this would indicate contect issues later on.
        CardListFragment fragment = this.fragment.get();
        if (fragment == null) {
            return;
        }

        // grab the loader.
        ImageLoader imageLoader = this.imageLoader.get();
        if (imageLoader == null) {
            return; // nothing to do, we have bad data.
        }

        // if we have an image theme, that means we use overlays/scales if present, else default.
        // if we have a fallback image theme and the above were not applied, do the same thing.
        // else if we have neither of those, then its defaults across the board as well! glorious.
        if (imageTheme != null && imageTheme.getImagePath() != null) {
            // Styling comes from the main theme whenever it has a path, even though the loader may
            // later deliver the fallback image. A missing overlay alpha becomes -1.
            proxyAcceptor.setOverlayAlpha(
                imageTheme.getOverlayAlpha() != null ? imageTheme.getOverlayAlpha() : -1);
            proxyAcceptor.setScaleType(imageTheme.getScaleType());
        } else if (fallbackImageTheme != null && fallbackImageTheme.getImagePath() != null) {
            proxyAcceptor.setOverlayAlpha(
                fallbackImageTheme.getOverlayAlpha() != null ? fallbackImageTheme.getOverlayAlpha() : -1);
            // The fallback theme's styling is used only when the main theme has no path.
            proxyAcceptor.setScaleType(fallbackImageTheme.getScaleType());
        } else {
            proxyAcceptor.setOverlayAlpha(-1);
            proxyAcceptor.setScaleType(ProxyAcceptor.DEFAULT_SCALE_TYPE);
        }
        // A duration of 0 makes the acceptor switch instantly instead of fading.
        proxyAcceptor.setDuration(shouldCrossFade ? BuildTypeBasedDebugSettings.getInstance().getBackgroundCrossfadeDuration() : 0);

        // do request...
        imageLoader.loadBackground(imageTheme != null ? imageTheme.getImagePath() : null, fallbackImageTheme != null ? fallbackImageTheme
            .getImagePath() : null, proxyAcceptor);
    }

    /**
     * Simply downloads the image without applying it anywhere. This can be used when the view is
     * far off screen and we don't want to be doing rendering tasks.
     */
    private void downloadBackground() {
        // get the fragment and get out if it's gone; this would indicate contect issues later on.
        CardListFragment fragment = this.fragment.get();
        if (fragment == null) {
            return;
        }

        // grab the loader.
        ImageLoader imageLoader = this.imageLoader.get();
        if (imageLoader == null) {
            return; // nothing to do, we have bad data.
        } else if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, String.format("[%s] downloading only", targetId));
        }

        // simply download the image to put it ready to apply when we want it later. this is in
        // the case where we scroll to a focus target, swipe a darn ton (nearby nodes in focus
        // queue) and then navigate to a far away node.
        imageLoader.loadBackground(imageTheme != null ? imageTheme.getImagePath() : null, fallbackImageTheme != null ? fallbackImageTheme
            .getImagePath() : null, null);
    }

    /**
     * Clear the current background image by requesting an empty background through the proxy
     * acceptor.
     */
    private void clearBackgroundImage() {
        ImageLoader imageLoader = this.imageLoader.get();
        if (imageLoader != null) {
            // Unlike the load paths, this does not reset duration, overlay alpha or scale type, so
            // the proxy acceptor keeps the values from the last load.
            imageLoader.loadBackground(null, null, proxyAcceptor);
        }
    }

}
