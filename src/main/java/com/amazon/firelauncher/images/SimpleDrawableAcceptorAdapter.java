package com.amazon.firelauncher.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.ImageLoader;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Used as the Glide target. Enables Glide to pass the loaded image into the
 * DrawableAcceptor.
 *
 * onResourceReady is used to create the new drawable, so the drawable is only created when
 * this callback occurs.
 */
public class SimpleDrawableAcceptorAdapter<B extends Bitmap> extends BaseTarget<B> {
    private static final String TAG = FireLog.getTag(SimpleDrawableAcceptorAdapter.class);
    private final ImageLoader.DrawableAcceptor acceptor;
    /**
     * Held weakly so a pending load does not keep the context alive. Once it is collected, the
     * result is dropped.
     */
    private final WeakReference<Context> context;

    public SimpleDrawableAcceptorAdapter(final Context context,
                                         final ImageLoader.DrawableAcceptor acceptor) {
        this.acceptor = Objects.requireNonNull(acceptor, "Cannot wrap a null DrawableAcceptor");
        this.context = new WeakReference<>(Objects.requireNonNull(context, "Cannot wrap DrawableAcceptor without resources"));
    }

    @Override
    public void onResourceReady(final B resource, final GlideAnimation<? super B> glideAnimation) {
        final Context currentContext = this.context.get();
        // If the context is gone or the bitmap is unusable, do not spend time
        if (currentContext == null || resource == null || resource.isRecycled()) {
            return;
        }

        final Drawable drawable = new BitmapDrawable(currentContext.getResources(), resource);
        acceptor.setDrawable(drawable);
    }

    @Override
    public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "Loading image failed", e);
        }
        // errorDrawable may be null and is passed on as is, so the acceptor can clear its image on
        // failure.
        acceptor.setDrawable(errorDrawable);
    }

    @Override
    public void getSize(final SizeReadyCallback cb) {
        // Report the original size so that Glide can start to load the bitmap.
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }
}
