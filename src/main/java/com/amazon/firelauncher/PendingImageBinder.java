package com.amazon.firelauncher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.amazon.firecard.view.images.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Remembers the acceptors waiting for an image that is not loaded yet, and binds the image to them
 * on the main thread once it is. An acceptor waits for one image at a time: waiting for another
 * drops its earlier wait.
 */
public class PendingImageBinder {

    /** Looks up loaded images. */
    public interface ImageProvider {
        /**
         * @return the loaded image, or null if it is not loaded.
         */
        Drawable getDrawable(String pathToImage);
    }

    private final Handler mainHandler;
    private final ImageProvider provider;
    private final Map<String, List<ImageLoader.DrawableAcceptor>> pending = new HashMap<>();

    public PendingImageBinder(final Context context, final ImageProvider provider) {
        this.mainHandler = new Handler(context.getMainLooper());
        this.provider = provider;
    }

    /**
     * Makes {@code acceptor} wait for the image at {@code path}.
     */
    public void post(final String path, final ImageLoader.DrawableAcceptor acceptor) {
        synchronized (pending) {
            for (final Iterator<List<ImageLoader.DrawableAcceptor>> it = pending.values().iterator(); it.hasNext();) {
                final List<ImageLoader.DrawableAcceptor> acceptors = it.next();
                acceptors.remove(acceptor);
                if (acceptors.isEmpty()) {
                    it.remove();
                }
            }
            List<ImageLoader.DrawableAcceptor> acceptors = pending.get(path);
            if (acceptors == null) {
                acceptors = new ArrayList<>();
                pending.put(path, acceptors);
            }
            acceptors.add(acceptor);
        }
    }

    /**
     * Tells that the image at {@code path} is loaded: its waiting acceptors get it on the main
     * thread.
     */
    public void post(final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = provider.getDrawable(path);
                if (drawable == null) {
                    return;
                }
                final List<ImageLoader.DrawableAcceptor> acceptors;
                synchronized (pending) {
                    acceptors = pending.remove(path);
                }
                if (acceptors != null) {
                    for (final ImageLoader.DrawableAcceptor acceptor : acceptors) {
                        acceptor.setDrawable(drawable);
                    }
                }
            }
        });
    }
}
