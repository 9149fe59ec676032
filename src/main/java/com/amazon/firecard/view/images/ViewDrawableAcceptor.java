/*
 * Binds one image-loader drawable acceptor to one Android view. The constructor stores the view
 * and puts this acceptor in the view's tag under a fixed resource id, so getDrawableAcceptor can
 * recover it from the view alone and subclasses' getAcceptor methods can reuse it. Values set
 * through setTag live in a private map, apart from the view's own tags.
 */
package com.amazon.firecard.view.images;

import android.util.ArrayMap;
import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;

import java.util.Map;

public abstract class ViewDrawableAcceptor<V extends View> implements ImageLoader.DrawableAcceptor {
    private static final String TAG = FireLog.getTag(ViewDrawableAcceptor.class);
    private static final int VIEW_TAG = R.id.view_drawable_acceptor;

    private final Map<Object, Object> mTags;
    private final V mView;

    public ViewDrawableAcceptor(final V view) {
        mTags = new ArrayMap<>();

        // If warnOrDie returns instead of throwing, construction goes on and the new acceptor
        // replaces the old one in the view tag.
        final ViewDrawableAcceptor acceptor = getDrawableAcceptor(view);
        if (acceptor != null) {
            RuntimeUtils.warnOrDie(TAG, "View already contains an acceptor");
        }

        mView = view;
        mView.setTag(VIEW_TAG, this);
    }

    @Override
    public Object getTag(final Object key) {
        return mTags.get(key);
    }

    @Override
    public void setTag(final Object key, final Object value) {
        mTags.put(key, value);
    }

    public V getView() {
        return mView;
    }

    // Returns the acceptor stored in the view's tag, or null if there is none.
    public static ViewDrawableAcceptor getDrawableAcceptor(final View view) {
        final Object tag = view.getTag(VIEW_TAG);
        return tag instanceof ViewDrawableAcceptor
                ? (ViewDrawableAcceptor) tag
                : null;
    }
}
