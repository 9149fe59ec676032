package com.amazon.firelauncher.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.ViewDrawableAcceptor;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Used as Glide target. Enables Glide to pass the loaded image into DrawableAcceptor.
 *
 * onResourceReady is used to create the new drawable, so the drawable is only created when
 * this callback occurs.
 *
 * If an animation is given, this adapter is also used to animate the transition.
 */
public class ViewDrawableAcceptorAdapter<B extends Bitmap> extends BaseTarget<B> implements GlideAnimation.ViewAdapter {
    private static final String TAG = FireLog.getTag(ViewDrawableAcceptorAdapter.class);

    private final ViewDrawableAcceptor<?> acceptor;
    /**
     * Held weakly so a pending load does not keep the context alive.
     */
    private final WeakReference<Context> context;

    public ViewDrawableAcceptorAdapter(final Context context,
                                       final ViewDrawableAcceptor<?> acceptor) {
        this.acceptor = Objects.requireNonNull(acceptor, "Cannot wrap null DrawableAcceptor");
        this.context = new WeakReference<>(Objects.requireNonNull(context, "Cannot wrap DrawableAcceptor without resources"));
    }

    @Override
    public void onResourceReady(final B resource, final GlideAnimation<? super B> animation) {
        // When the animation accepts the bitmap, it sets the drawable itself through this
        // adapter's setDrawable. Otherwise the drawable is set directly here.
        if (animation == null || !animation.animate(resource, this)) {
            final Context currentContext = this.context.get();
            if (currentContext == null) {
                // The context has been collected, so the result is dropped and the acceptor keeps
                // its current drawable.
                return;
            }
            final Drawable drawable = new BitmapDrawable(currentContext.getResources(), resource);
            acceptor.setDrawable(drawable);
        }
    }

    @Override
    public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "Loading image failed", e);
        }

        // errorDrawable can be null; it is passed on to the acceptor as is.
        acceptor.setDrawable(errorDrawable);
    }

    @Override
    public void getSize(final SizeReadyCallback cb) {
        // Report the original size so that Glide can start to load the bitmap.
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * The ViewAdapter methods go through the acceptor, so an animation reads and replaces the same
     * drawable the acceptor shows.
     */
    @Override
    public View getView() {
        return acceptor.getView();
    }

    @Override
    public Drawable getCurrentDrawable() {
        return acceptor.getDrawable();
    }

    @Override
    public void setDrawable(final Drawable drawable) {
        acceptor.setDrawable(drawable);
    }
}
