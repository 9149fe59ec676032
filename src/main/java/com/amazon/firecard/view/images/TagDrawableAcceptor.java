package com.amazon.firecard.view.images;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.amazon.firecard.view.R;

public class TagDrawableAcceptor extends ViewDrawableAcceptor<TextView> {

    final long imageDimensions;

    /**
     * ImageLoader DrawableAcceptor for Tags that will stretch the image to a given desired resolution.
     * @param textView to load the drawable in to.
     * @param desiredWidth for the image to stretched to fit.
     * @param desiredHeight for the image to be stretched to fit.
     * @return the TagDrawableAcceptor instance for this textView.
     */
    public static TagDrawableAcceptor getAcceptor(final TextView textView, final int desiredWidth,
                                                  final int desiredHeight) {
        // When the view already has an acceptor, desiredWidth and desiredHeight are ignored and
        // the old encoding is kept.
        return getDrawableAcceptor(textView) == null
                ? new TagDrawableAcceptor(textView, desiredWidth, desiredHeight)
                : (TagDrawableAcceptor) getDrawableAcceptor(textView);
    }

    TagDrawableAcceptor(final TextView textView, final int desiredWidth, final int desiredHeight) {
        super(textView);
        // Encoded once here. setDrawable returns this fixed value whatever the drawable's real
        // size.
        imageDimensions = ImageLoader.Utils.encodeDimensions(desiredWidth, desiredHeight);
    }

    @Override
    public long setDrawable(final Drawable drawable) {
        final TextView textView = getView();
        // setCompoundDrawables draws with the drawable's existing bounds, so they are forced to an
        // icon-sized square first.
        final int drawableSize = textView.getResources().getDimensionPixelSize(R.dimen.icon);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawableSize, drawableSize);
        }
        // A null drawable passes through and clears the top slot.
        textView.setCompoundDrawables(null, drawable, null, null);
        return imageDimensions;
    }

    @Override
    public Drawable getDrawable() {
        // Index 1 is the top compound drawable, the slot setDrawable writes.
        return getView().getCompoundDrawables()[1];
    }
}
