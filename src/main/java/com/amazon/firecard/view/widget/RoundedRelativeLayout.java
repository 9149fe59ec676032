/*
 * Gives a RelativeLayout rounded corners by reading a cornerRadius attribute once at construction
 * and, when it is positive, outlining and clipping the view to a round rectangle of that radius.
 * The one-, two- and three-argument constructors feed the four-argument one, supplying 0 and
 * R.style.RoundedViewGroup where arguments are absent.
 */
package com.amazon.firecard.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.amazon.firecard.view.R;

/**
 * Custom RelativeLayout implementation that rounds the border of the
 * Given view.
 */
public class RoundedRelativeLayout extends RelativeLayout {
    public RoundedRelativeLayout(final Context context) {
        this(context, null, 0, R.style.RoundedViewGroup);
    }

    public RoundedRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0, R.style.RoundedViewGroup);
    }

    public RoundedRelativeLayout(
            final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.RoundedViewGroup);
    }

    public RoundedRelativeLayout(
            final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        // defStyleRes reaches both the superclass and obtainStyledAttributes, so the
        // RoundedViewGroup style can supply the radius when neither the layout XML nor the theme
        // does.
        super(context, attrs, defStyleAttr, defStyleRes);

        // Get the corner radius for this view
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.RoundedRelativeLayout, defStyleAttr, defStyleRes);
        // getDimension converts the stored dimension to pixels, so a value in dp gives a pixel
        // radius that matches the screen density.
        final float cornerRadius =
                a.getDimension(R.styleable.RoundedRelativeLayout_cornerRadius, 0);

        // Set the outline and clipping for this view
        if (cornerRadius > 0) {
            setOutlineProvider(
                    new ViewOutlineProvider() {
                        @Override
                        public void getOutline(final View view, final Outline outline) {
                            // The size is taken from the layout itself at outline time, not from
                            // the view argument, which here is the same object.
                            outline.setRoundRect(
                                    0, 0, getWidth(), getHeight(), cornerRadius);
                        }
                    });
            // A zero or negative radius never reaches this line, so such layouts keep the plain
            // rectangular behaviour.
            setClipToOutline(true);
        }

        // The TypedArray must not be read after this call.
        a.recycle();
    }
}
