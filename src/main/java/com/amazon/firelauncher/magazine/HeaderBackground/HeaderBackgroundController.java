/*
 * Ties a header ImageView to a background loader and to two scroll animation managers. create
 * builds the controller, whose constructor registers a fade animation with the scroll manager and
 * a sideways-shift animation with the transition manager. create then adds the controller as a
 * loader listener, so each loaded drawable is set on the view. onDestroy detaches the controller
 * from the loader.
 */
package com.amazon.firelauncher.magazine.HeaderBackground;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.animation.ScrollDrivenAnimation;

/**
 * This class handles the loading and scroll-driven animation of the header background for Magazine.
 */
public class HeaderBackgroundController implements HeaderBackgroundLoader.OnBackgroundLoadedListener {
    private final HeaderBackgroundLoader loader;
    private final ImageView backgroundView;
    private final ScrollDrivenAnimation verticalScrollAnimation;
    private final ScrollDrivenAnimation horizontalScrollAnimation;

    private HeaderBackgroundController(final @NonNull HeaderBackgroundLoader loader,
                                       final @NonNull ImageView backgroundView,
                                       final @NonNull ImageView shadowView,
                                       final @NonNull ScrollAnimationManager transitionAnimationManager,
                                       final @NonNull ScrollAnimationManager scrollAnimationManager) {
        this.backgroundView = backgroundView;
        this.loader = loader;

        // The vertical fade sets the background and shadow alpha together and is driven by the
        // regular scroll manager.
        verticalScrollAnimation = new VerticalAnimation(scrollAnimationManager, backgroundView, shadowView);
        scrollAnimationManager.registerAnimation(verticalScrollAnimation);
        horizontalScrollAnimation = new HorizontalAnimation(transitionAnimationManager, backgroundView);
        transitionAnimationManager.registerAnimation(horizontalScrollAnimation);
    }

    public static HeaderBackgroundController create(final @NonNull HeaderBackgroundLoader loader,
                                                    final @NonNull ImageView backgroundView,
                                                    final @NonNull ImageView shadowView,
                                                    final @NonNull ScrollAnimationManager transitionAnimationManager,
                                                    final @NonNull ScrollAnimationManager scrollAnimationManager) {
        final HeaderBackgroundController controller = new HeaderBackgroundController(loader, backgroundView, shadowView, transitionAnimationManager, scrollAnimationManager);
        // Added only after construction finishes, since a loader may call back inside addListener,
        // as the color loader does, and the view must already be assigned by then.
        loader.addListener(backgroundView.getContext(), controller);
        return controller;
    }

    public void onDestroy() {
        loader.removeListener(this);
    }

    @Override
    public void onBackgroundLoaded(final Drawable backgroundImage) {
        // Called by the loader, possibly during create and again on later loads, and each call
        // replaces the view's drawable.
        backgroundView.setImageDrawable(backgroundImage);
    }

    private static class VerticalAnimation extends ScrollDrivenAnimation {
        private final ImageView backgroundView;
        private final ImageView shadowView;
        private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        private final float maxScroll;

        VerticalAnimation(final ScrollAnimationManager scrollManager, final ImageView backgroundView, final ImageView shadowView) {
            super(scrollManager);
            this.backgroundView = backgroundView;
            this.shadowView = shadowView;
            // Scroll distance in pixels over which alpha ramps from 0 to 1.
            maxScroll = backgroundView.getContext().getResources().getDimension(R.dimen.magazine_header_scroll_fade_distance);
        }

        @Override
        public void onScroll(final int totalScroll) {
            // Negative scroll is clamped to 0, so alpha is 0 there.
            final float progress = totalScroll <= 0 ? 0 : (float) totalScroll;
            float alpha = 1f;
            // Within the fade distance the eased fraction gives alpha, and past it alpha stays 1.
            // For example, with a 200 px distance, scroll 50 gives t = 0.25, and the
            // accelerate-decelerate curve cos((t+1)π)/2 + 0.5 yields about 0.15. Scroll 100 gives
            // 0.5, and scroll 300 gives 1.
            if (progress <= maxScroll) {
                alpha = interpolator.getInterpolation(progress / maxScroll);
            }
            backgroundView.setAlpha(alpha);
            shadowView.setAlpha(alpha);
        }

        @Override
        public void onSettle(){
            // no-op
        }

        @Override
        public void init() {
            // no-op
        }
    }

    private static class HorizontalAnimation extends ScrollDrivenAnimation {
        private final View animatedView;
        HorizontalAnimation(final ScrollAnimationManager scrollManager, final View animatedView) {
            super(scrollManager);
            this.animatedView = animatedView;
        }

        @Override
        public void onScroll(final int totalScroll) {
            // Shifts the view by the transition scroll one to one, so 120 px of scroll moves it
            // 120 px along x.
            animatedView.setTranslationX(totalScroll);
        }

        @Override
        public void onSettle(){
            // no-op
        }

        @Override
        public void init() {
            // no-op
        }
    }
}
