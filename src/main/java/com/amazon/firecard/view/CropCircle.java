/*
 * Draws a drawable handed over by the image loader, clipped to a circle centred in the view, over
 * an optional fill colour, with a ring stroked on top. Two Frame styles, normal and focused, come
 * from XML attributes or the configure methods. currFrame holds the one matching focus, and its
 * inset shrinks both the clip circle and the ring. onLayout, onSizeChanged and onDraw all funnel
 * into updateSize, which rebuilds the clip path and drawable bounds only when width or height
 * changed. setDrawable scales the new drawable immediately and reports its resulting bounds back
 * to the loader.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.firecard.view.images.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A customized {@link View} that will display a circle crop of an {@link ImageLoader} loaded image.
 */
public class CropCircle extends View implements ImageLoader.DrawableAcceptor {
    private final Path clipPath = new Path();
    private final Paint paint = new Paint();
    /**
     * Backs the loader's setTag and getTag pair in a map kept apart from View's own tag storage; a
     * repeated key overwrites its earlier value.
     */
    private final Map<Object, Object> acceptorTags = new HashMap<>();

    private Frame frame;
    private Frame focusFrame;
    /**
     * The Frame in effect; its inset feeds the clip path, and it is the ring drawn in onDraw.
     */
    private Frame currFrame;
    private Drawable drawable;
    private final int scaleType;
    /**
     * -1 means no size has been recorded yet, so the first updateSize call always builds the clip
     * path.
     */
    private int oldWidth = -1;
    private int oldHeight = -1;

    /**
     * Constructor for XML inflation.
     * @param context The context used for inflation.
     * @param attrs A set of custom attributes.
     */
    public CropCircle(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropCircle);

        final int frameInset = a.getDimensionPixelSize(R.styleable.CropCircle_frameInset, 0);
        final int frameThickness = a.getDimensionPixelSize(R.styleable.CropCircle_frameThickness, 0);
        final int frameColor = a.getColor(R.styleable.CropCircle_frameColor, Color.TRANSPARENT);
        this.frame = new Frame(frameInset, frameThickness, frameColor);

        // Each focused attribute falls back to its unfocused value, so the focused frame differs
        // only where the XML overrides it.
        final int focusedFrameInset = a.getDimensionPixelSize(R.styleable.CropCircle_focusedFrameInset,
                frameInset);
        final int focusedFrameThickness =
                a.getDimensionPixelSize(R.styleable.CropCircle_focusedFrameThickness, frameThickness);
        final int focusedFrameColor = a.getColor(R.styleable.CropCircle_focusedFrameColor, frameColor);
        this.focusFrame = new Frame(focusedFrameInset, focusedFrameThickness, focusedFrameColor);

        // Picks the starting frame from the view's focus state at construction.
        this.currFrame = isFocused() ? focusFrame : frame;

        // Defaults to 1, the filling mode, when the attribute is absent.
        this.scaleType = a.getInt(R.styleable.CropCircle_scaleType, 1);

        this.paint.setColor(a.getColor(R.styleable.CropCircle_fillColor, Color.TRANSPARENT));
        a.recycle();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateSize();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize();
    }

    private void updateSize() {
        // Skips the rebuild when the size matches the last one, because onLayout, onSizeChanged
        // and onDraw can all arrive with the same size.
        if (getWidth() == oldWidth && getHeight() == oldHeight) {
            return;
        }

        oldWidth = getWidth();
        oldHeight = getHeight();

        adjustClipPath();

        scaleDrawable();
    }

    private void adjustClipPath() {
        clipPath.reset();
        // Example: a 120x80 view with inset 4 gets a circle centred at (60,40) with radius 40 - 4
        // = 36.
        clipPath.addCircle(getWidth() / 2.f, getHeight() / 2.f,
                Math.min(getWidth(), getHeight()) / 2.f - currFrame.getInset(),
                Path.Direction.CW);
    }

    private void scaleDrawable() {
        if (drawable == null) {
            return;
        }

        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();

        final float drawableAspectRatio = intrinsicWidth / (float) intrinsicHeight;
        final float viewAspectRatio = getWidth() / (float) getHeight();

        // Scale type 1 fills the circle; any other value fits the whole drawable inside it.
        if ((drawableAspectRatio > viewAspectRatio) == (scaleType == 1)) {
            // Scales to the view height and centres horizontally; a 200x100 drawable in a 100x100
            // view with scale type 1 gives scaled width 200, margin round(-100/2) = -50 and bounds
            // (-50,0,150,100), overflowing sideways so the circle is filled.
            final float heightScale = getHeight() / (float) intrinsicHeight;
            final float intrinsicScaledWidth = intrinsicWidth * heightScale;
            final int margin = Math.round((getWidth() - intrinsicScaledWidth) / 2f);
            final int endX = getWidth() - margin;

            drawable.setBounds(margin, 0, endX, getHeight());
        } else {
            // Scales to the view width and centres vertically; the same 200x100 drawable with
            // another scale type gives scaled height 50, margin 25 and bounds (0,25,100,75), so
            // the whole image fits inside.
            final float widthScale = getWidth() / (float) intrinsicWidth;
            final float intrinsicScaledHeight = intrinsicHeight * widthScale;
            final int margin = Math.round((getHeight() - intrinsicScaledHeight) / 2f);
            final int endY = getHeight() - margin;

            drawable.setBounds(0, margin, getWidth(), endY);
        }
    }

    /**
     * Configure the frame's properties.
     * @param inset The inset of the frame, the space from the image's boundaries to the frame boundaries.
     * @param thickness The frame's stroke thickness.
     * @param color The stroke color.
     */
    public void configureFrame(final int inset, final int thickness, final int color) {
        this.frame = new Frame(inset, thickness, color);
        // The new frame takes effect now only if the view is unfocused; otherwise it is picked up
        // on the next focus loss.
        if (!isFocused()) {
            updateFrame(this.frame);
        }
    }

    /**
     * Configure the focus frame's properties.
     * @param inset The inset of the frame, the space from the image's boundaries to the frame boundaries.
     * @param thickness The frame's stroke thickness.
     * @param color The stroke color.
     */
    public void configureFocusFrame(final int inset, final int thickness, final int color) {
        this.focusFrame = new Frame(inset, thickness, color);
        // Mirrors configureFrame: applied at once only while focused.
        if (isFocused()) {
            updateFrame(this.focusFrame);
        }
    }

    /**
     * Update the current frame to the provided frame.
     * @param newFrame The frame.
     */
    public void updateFrame(final Frame newFrame) {
        // Returns early on an equal frame; otherwise the clip path is rebuilt, because the new
        // inset may differ, and a redraw is requested.
        if (newFrame.equals(this.currFrame)) {
            return;
        }

        this.currFrame = newFrame;
        adjustClipPath();
        invalidate();
    }

    @Override
    public long setDrawable(Drawable drawable) {
        this.drawable = drawable;
        scaleDrawable();
        // postInvalidate schedules the redraw through the UI thread's message queue, so this works
        // from any thread.
        postInvalidate();

        int width = 0;
        int height = 0;

        if (this.drawable != null) {
            width = this.drawable.getBounds().width();
            height = this.drawable.getBounds().height();
        }

        // Reports the bounds just assigned by scaleDrawable, or 0 by 0 when the drawable is null,
        // packed into one long by the loader's helper.
        return ImageLoader.Utils.encodeDimensions(width, height);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void setTag(final Object key, final Object value) {
        acceptorTags.put(key, value);
    }

    @Override
    public Object getTag(final Object key) {
        return acceptorTags.get(key);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Switches the ring and clip inset to the focused or unfocused style.
        updateFrame(gainFocus ? focusFrame : frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, only the default View drawing runs: no fill, clip or ring.
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }

        // Make sure the clip path and drawable bounds match the current size before painting.
        updateSize();

        // Save and restore confine the circular clip to the fill and the drawable, so the ring
        // drawn afterwards is not cut by it.
        canvas.save();
        try {
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
            if (paint.getColor() != Color.TRANSPARENT) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
            drawable.draw(canvas);
        } finally {
            canvas.restore();
        }

        // Passes the full half-size as radius; Frame.draw subtracts the inset, so the ring sits on
        // the same circle as the clip edge.
        currFrame.draw(getWidth() / 2.0f, getHeight() / 2.0f, Math.min(getWidth(), getHeight()) / 2.f, canvas);
    }

    private static class Frame {
        private final Paint paint = new Paint();
        public final int inset;
        public final int thickness;
        public final int color;

        private Frame(int inset, int thickness, int color) {
            this.inset = inset;
            this.thickness = thickness;
            this.color = color;

            // The paint is set up once per Frame; a style change means building a new Frame.
            paint.setAntiAlias(true);
            paint.setStrokeWidth(thickness);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
        }

        public void draw(final float xCenter, final float yCenter, final float radius, Canvas canvas) {
            // Zero thickness or a transparent colour draws nothing; the stroke is centred on the
            // circle, so half its width overlaps the clipped image.
            if (thickness == 0) {
                return;
            }

            if (color != Color.TRANSPARENT) {
                canvas.drawCircle(xCenter, yCenter, radius - inset, paint);
            }
        }

        public int getInset() {
            return inset;
        }

        public int getThickness() {
            return thickness;
        }

        public int getColor() {
            return color;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || o.getClass() != Frame.class) {
                return false;
            }

            if (!super.equals(o)) {
                return false;
            }

            Frame frame = (Frame) o;
            return color == frame.color && inset == frame.inset && thickness == frame.thickness;
        }

        @Override
        public int hashCode() {
            int res = super.hashCode();
            res = res * 31 + inset;
            res = res * 31 + thickness;
            res = res * 31 + color;
            return res;
        }
    }
}
