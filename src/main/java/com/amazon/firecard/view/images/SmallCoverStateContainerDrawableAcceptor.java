/*
 * Lets the image loader put drawables into a SmallCoverStateContainer. setDrawable hands the
 * drawable to the container's cover and returns encoded dimensions taken from the container's
 * parent view and its cover image view. getDrawable reads from that same cover image view.
 * getAcceptor returns the acceptor already tagged on the container, or builds a new one, and the
 * base constructor does the tagging.
 */
package com.amazon.firecard.view.images;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * ViewDrawableAcceptor for the Fluid SmallCoverStateContainer widget.
 */
public class SmallCoverStateContainerDrawableAcceptor extends ViewDrawableAcceptor<SmallCoverStateContainer> {


    SmallCoverStateContainerDrawableAcceptor(final SmallCoverStateContainer smallCoverStateContainer) {
        super(smallCoverStateContainer);
    }

    @Override
    public Drawable getDrawable() {
        return getView().getCoverImageView().getDrawable();
    }

    @Override
    public long setDrawable(final Drawable drawable) {
        final SmallCoverStateContainer smallCoverStateContainer = getView();

        smallCoverStateContainer.setCover(drawable);

        return ImageViewDrawableAcceptor.getDimensions((View) smallCoverStateContainer.getParent(),
                smallCoverStateContainer.getCoverImageView());
    }

    public static SmallCoverStateContainerDrawableAcceptor getAcceptor(
    final SmallCoverStateContainer smallCoverStateContainer) {
        // If a different ViewDrawableAcceptor subclass already owns this view, the cast throws
        // ClassCastException.
        return (getDrawableAcceptor(smallCoverStateContainer) == null)
                ? new SmallCoverStateContainerDrawableAcceptor(smallCoverStateContainer)
                : (SmallCoverStateContainerDrawableAcceptor) getDrawableAcceptor(smallCoverStateContainer);
    }

}
