/*
 * Serves as a base for placeholder delegates that decorate another delegate. Every call forwards
 * to the wrapped base unless a subclass overrides it, and wrappers can nest into a chain.
 * isWrappedBy and wraps walk that chain through each wrapper's base.
 */
package com.amazon.firelauncher.images;

import android.graphics.drawable.Drawable;

import com.amazon.firecard.view.images.ImageLoader;

/**
 * An ImageLoader.PlaceholderDelegate base class that allows wrapping a base PlaceholderDelegate for decoration.
 */
public abstract class PlaceholderDelegateWrapper implements ImageLoader.PlaceholderDelegate {
    protected final ImageLoader.PlaceholderDelegate base;

    public PlaceholderDelegateWrapper(final ImageLoader.PlaceholderDelegate base) {
        this.base = base;
    }

    /**
     * True if given, or any delegate beneath it in the chain, is an instance of wrappingClass. The
     * walk stops at the first delegate that is not a wrapper.
     */
    public static boolean isWrappedBy(final ImageLoader.PlaceholderDelegate given, final Class<? extends ImageLoader.PlaceholderDelegate> wrappingClass) {
        if(wrappingClass.isInstance(given)) {
            return true;
        }
        if(!(given instanceof PlaceholderDelegateWrapper)) {
            return false;
        }
        return isWrappedBy(((PlaceholderDelegateWrapper) given).base, wrappingClass);
    }
    /**
     * Walks the chain under given, not under this wrapper. It is true when this equals given or
     * any wrapper's base beneath given.
     */
    public boolean wraps(final ImageLoader.PlaceholderDelegate given) {
        if(equals(given)) {
            return true;
        }
        if(!(given instanceof PlaceholderDelegateWrapper)) {
            return false;
        }
        return wraps(((PlaceholderDelegateWrapper) given).base);
    }

    @Override
    public void setLoadingPlaceholder(final ImageLoader.DrawableAcceptor acceptor, final int width, final int height, final String target) {
        base.setLoadingPlaceholder(acceptor, width, height, target);
    }

    @Override
    public void setErrorPlaceholder(final ImageLoader.DrawableAcceptor acceptor, final int width, final int height, final String target) {
        base.setErrorPlaceholder(acceptor, width, height, target);
    }

    @Override
    public void release(final Drawable d) {
        base.release(d);
    }
}
