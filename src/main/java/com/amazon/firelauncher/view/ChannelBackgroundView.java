package com.amazon.firelauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ViewDrawableAcceptor;
import com.amazon.firelauncher.R;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

/**
 * This class is a specialized View for drawing parallax channel backgrounds
 * with a flat background color and an overlay background image that can be
 * scrolled.
 */
public class ChannelBackgroundView extends View {
    private static final String TAG =
            FireLog.getTag(ChannelBackgroundView.class);

    /**
     * The possible ways of scaling backgrounds that are wider than the view.
     * <code>SCALE_DOWN_IF_LARGE</code> means the background image will be
     * scaled to the view's width, maintaining aspect ratio.
     * <code>CENTER_CROP_IF_LARGE</code> means the image is scaled to the
     * maximum background height and centered horizontally, cropping the
     * sides.
     */
    public @interface LargeScaleType {}

    public static final int SCALE_DOWN_IF_LARGE = 0;
    public static final int CENTER_CROP_IF_LARGE = 1;

    /**
     * CLAMP repeats the bitmap's edge pixels beyond its bounds instead of tiling the image.
     */
    private static final Shader.TileMode BITMAP_MODE = Shader.TileMode.CLAMP;
    /**
     * MIRROR reflects the gradient outside the 0 to backgroundHeight span instead of holding its
     * end colors.
     */
    private static final Shader.TileMode GRADIENT_MODE = Shader.TileMode.MIRROR;
    /**
     * SRC_OVER draws the gradient on top of the bitmap, so the gradient works as a shading
     * overlay.
     */
    private static final PorterDuff.Mode COMPOSE_SHADER_MODE =
            PorterDuff.Mode.SRC_OVER;
    /**
     * DST_OVER puts the filter color behind the shaded pixels, so it shows through wherever the
     * image and gradient are transparent.
     */
    private static final PorterDuff.Mode BACKGROUND_FILTER_MODE =
            PorterDuff.Mode.DST_OVER;

    /**
     * These fields store attributes as specified in the layout or API calls.
     */
    private int backgroundColor = Color.BLACK;
    private int backgroundImageColor = Color.BLACK;
    private int maxBackgroundHeight = -1;
    private int gradientStart = Color.BLACK;
    /**
     * Color.TRANSPARENT is 0, so by default the top of the overlay gradient is fully transparent.
     */
    private int overlayAlpha = Color.TRANSPARENT;
    private int styleOverlayAlpha = Color.TRANSPARENT;
    private @LargeScaleType int largeScaleType = SCALE_DOWN_IF_LARGE;

    /**
     * These fields store state derived from the attributes above and the
     * background image: the drawn size and horizontal offset of the image.
     */
    private Bitmap backgroundImage;
    private int backgroundHeight;
    private int backgroundWidth;
    private int backgroundX;

    private int scrollY;
    private final Paint paint;
    private final Matrix matrix;

    public ChannelBackgroundView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        matrix = new Matrix();

        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.ChannelBackgroundView, defStyle, 0);

            backgroundColor = styledAttrs.getColor(R.styleable.ChannelBackgroundView_channelBackgroundColor, Color.BLACK);
            backgroundImageColor = styledAttrs.getColor(R.styleable.ChannelBackgroundView_channelBackgroundImageColor, Color.BLACK);
            maxBackgroundHeight = styledAttrs.getDimensionPixelSize(R.styleable.ChannelBackgroundView_channelMaxBackgroundHeight, -1);
            gradientStart = styledAttrs.getColor(R.styleable.ChannelBackgroundView_channelGradientStart, Color.BLACK);
            styleOverlayAlpha = styledAttrs.getInt(R.styleable.ChannelBackgroundView_channelBackgroundOverlayAlpha, Color.TRANSPARENT);

            // Any value other than the two scale types throws, so inflating this view fails.
            switch (styledAttrs.getInt(R.styleable.ChannelBackgroundView_channelImageScale, SCALE_DOWN_IF_LARGE)) {
                case SCALE_DOWN_IF_LARGE:
                    largeScaleType = SCALE_DOWN_IF_LARGE;
                    break;
                case CENTER_CROP_IF_LARGE:
                    largeScaleType = CENTER_CROP_IF_LARGE;
                    break;
                default:
                    int value = styledAttrs.getInt(R.styleable.ChannelBackgroundView_channelImageScale, SCALE_DOWN_IF_LARGE);
                    throw new IllegalArgumentException(
                            "unknown large scale type " + value + ", must be" +
                            " one of SCALE_DOWN_IF_LARGE or " +
                            "CENTER_CROP_IF_LARGE");
            }

            // This must be init'd after styleOverlayAlpha
            overlayAlpha = styleOverlayAlpha;

            styledAttrs.recycle();
        }
    }

    public ChannelBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelBackgroundView(Context context) {
        this(context, null, 0);
    }

    @Override
    public void setBackgroundColor(int color) {
        // One color is used both with and without a background image.
        setBackgroundColor(color, color);
    }

    /**
     * Sets the background fill colors.
     * @param backgroundColor Background color used when no background image
     *            is present.
     * @param imageBackgroundColor Background color used when a background
     *            image is present.
     */
    public void setBackgroundColor(int backgroundColor,
                                   int imageBackgroundColor) {
        boolean changedBG = this.backgroundColor != backgroundColor;
        boolean changedImgBG =
                this.backgroundImageColor != imageBackgroundColor;
        if (!changedBG && !changedImgBG) {
            return;
        }

        this.backgroundColor = backgroundColor;
        this.backgroundImageColor = imageBackgroundColor;
        // Repaint only if the color currently in use changed. With an image set, changing only the
        // no-image color stores it but does not redraw.
        boolean updatePaint = (backgroundImage == null && changedBG) ||
                (backgroundImage != null && changedImgBG);
        if (updatePaint) {
            updateColorFilter();
            postInvalidateOnAnimation();
        }
    }

    public void setBackgroundMaxHeight(int height) {
        if (maxBackgroundHeight == height) {
            return;
        }

        maxBackgroundHeight = height;
        // Dimensions go before shaders because updateShaders reads the matrix and backgroundHeight
        // set here.
        updateBackgroundDimensions(getWidth());
        updateShaders();
        postInvalidateOnAnimation();
    }

    /**
     * Keep this choice of color in step with drawBackgroundColor, so the image area and the fill
     * below it match.
     */
    private void updateColorFilter() {
        int color =
                backgroundImage == null ? backgroundColor : backgroundImageColor;
        paint.setColorFilter(new PorterDuffColorFilter(color,
                BACKGROUND_FILTER_MODE));
    }

    public void setBackgroundImage(Bitmap bitmap) {
        setBackgroundImage(bitmap, overlayAlpha);
    }

    public void setBackgroundImage(Bitmap bitmap, int alpha) {
        // This compares the bitmap reference, so the same bitmap with new pixels does not trigger
        // an update.
        if (backgroundImage == bitmap
                && overlayAlpha == alpha) {
            return;
        }

        backgroundImage = bitmap;
        overlayAlpha = alpha;
        int width = getWidth();
        // The color filter depends on whether an image is set, so it is refreshed with the image.
        // Dimensions must come before shaders.
        updateColorFilter();
        updateBackgroundDimensions(width);
        updateShaders();
        postInvalidateOnAnimation();
    }

    /**
     * Sets the background image's overlay alpha value, used as the alpha at
     * the top end of the gradient drawn over the background image.
     * @param overlayAlpha An alpha value between 0 and 255.
     */
    public void setOverlayAlpha(int overlayAlpha) {
        // This neither rebuilds the shaders nor redraws. The value takes effect the next time
        // updateShaders runs.
        this.overlayAlpha = overlayAlpha;
    }

    /**
     * Resets the overlay alpha to the value defined by the style.
     */
    public void clearCustomOverlayAlpha() {
        // Like setOverlayAlpha, this takes effect only at the next shader rebuild.
        overlayAlpha = styleOverlayAlpha;
    }

    /**
     * Gets the alpha value for an overlay used to hide background images.
     * @return The current overlay alpha.
     */
    public int getOverlayAlpha() {
        return overlayAlpha;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public @LargeScaleType int getLargeScaleType() {
        return largeScaleType;
    }

    public void setLargeScaleType(@LargeScaleType int scaleType) {
        if (largeScaleType == scaleType) {
            return;
        }

        largeScaleType = scaleType;
        updateBackgroundDimensions(getWidth());
        updateShaders();
        postInvalidateOnAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The scale and crop depend on the view width, so both are recomputed for the new size.
        updateBackgroundDimensions(w);
        updateShaders();
    }

    /**
     * A missing or recycled bitmap gives an empty image area, so the color fill covers the whole
     * view.
     */
    private void updateBackgroundDimensions(int viewWidth) {
        if (backgroundImage == null || backgroundImage.isRecycled()) {
            backgroundX = 0;
            backgroundWidth = 0;
            backgroundHeight = 0;

            matrix.setScale(1, 1);
        } else {
            int imageWidth = backgroundImage.getWidth();
            int imageHeight = backgroundImage.getHeight();
            float imageRatio = imageWidth / (float) imageHeight;
            // A negative max height means none was set, so the height is not capped.
            int maxHeight = maxBackgroundHeight < 0 ? Integer.MAX_VALUE : maxBackgroundHeight;
            float viewRatio = viewWidth / (float) maxHeight;
            float scale;

            // Center crop only applies to images wider than the view whose
            // aspect ratio is at least that of the view.
            if (imageWidth > viewWidth
                    && !(imageRatio < viewRatio)
                    && largeScaleType != SCALE_DOWN_IF_LARGE) {

                // Scale the background to the maximum height, capped at 1 to
                // avoid scaling up.
                scale = Math.min(maxHeight / (float) imageHeight, 1.0f);
                backgroundHeight = Math.round(imageHeight * scale);
                backgroundWidth = Math.round(imageWidth * scale);

                // Align background x to the center.
                backgroundX = -((backgroundWidth - viewWidth) / 2);

                // Scale uniformly to match up with the widths.
                matrix.setScale(scale, scale);
            } else {
                // Example: content width 1920, image 1280x720, max height 600. The scale is 1.5
                // and the height is min(1080, 600) = 600. The uniform scale keeps the aspect
                // ratio, so the image is cut at the bottom, not squeezed.
                scale =
                        (viewWidth - getPaddingStart() - getPaddingEnd()) / (float) imageWidth;
                // Padding reduces only the scale. The drawn width stays the full view width.
                backgroundWidth = viewWidth;
                backgroundHeight = Math.min( Math.round(imageHeight * scale),
                                            maxHeight);
                backgroundX = 0;

                matrix.setScale(scale, scale);
            }
        }
    }

    /**
     * The matrix scales only the bitmap shader. The gradient runs in unscaled view coordinates
     * from y = backgroundHeight up to y = 0.
     */
    private void updateShaders() {
        if (backgroundImage != null) {
            BitmapShader bitmapShader = new BitmapShader(backgroundImage,
                    BITMAP_MODE, BITMAP_MODE);
            bitmapShader.setLocalMatrix(matrix);

            // At the bottom edge the gradient is gradientStart with its own alpha. At the top it
            // has gradientStart's RGB with overlayAlpha. Example: black with overlayAlpha 0 fades
            // from opaque black at the bottom to clear at the top.
            int lastColor = gradientStart;
            int currentAlpha = Color.argb(overlayAlpha,
                    Color.red(gradientStart),
                    Color.green(gradientStart),
                    Color.blue(gradientStart));

            LinearGradient gradientShader = new LinearGradient(
                    0, backgroundHeight, 0, 0, lastColor, currentAlpha,
                    GRADIENT_MODE);

            paint.setShader(new ComposeShader(bitmapShader, gradientShader,
                    COMPOSE_SHADER_MODE));
        } else {
            paint.setShader(null);
        }
    }

    /**
     * Sets the relative vertical offset of the backgroundImage. Values less
     * than the height of the image put it inside the bounds of the View and
     * larger values will move it outside the view's top boundary.
     * @param scrollY Pixel offset in the Y direction to draw the
     *            background with.
     */
    @Override
    public void setScrollY(int scrollY) {
        if (scrollY == this.scrollY) {
            return;
        }

        this.scrollY = scrollY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lowestY = drawBackgroundImage(canvas);
        drawBackgroundColor(lowestY, canvas);
    }

    private int drawBackgroundImage(Canvas canvas) {
        // Once scrollY reaches backgroundHeight the image is fully above the view. It is skipped,
        // and 0 is returned so the color fills the whole view.
        if (backgroundImage != null && scrollY < backgroundHeight) {
            // On screen.
            canvas.save();
            // The paint's shaders live in canvas coordinates, so translating the canvas moves the
            // image up with scrollY.
            canvas.translate(backgroundX, -scrollY);
            canvas.drawRect(backgroundX, -scrollY, backgroundWidth,
                    backgroundHeight, paint);
            canvas.restore();

            // This is the y where the visible image ends. Example: height 600 and scrollY 200 give
            // 400.
            return backgroundHeight - scrollY;
        }

        return 0;
    }

    private void drawBackgroundColor(int top, Canvas canvas) {
        // The clip set below is undone by restore, so it does not affect later drawing.
        canvas.save();
        // Fill only the area below the visible part of the image.
        canvas.clipRect(0, top, getWidth(), getHeight());
        canvas.drawColor(
                backgroundImage == null ? backgroundColor : backgroundImageColor);
        canvas.restore();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        // Only the scroll offset is saved. Colors, image and alpha must be set again by the owner.
        savedState.scrollY = scrollY;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Restoring state for " + state);
        }

        // A state that is not a SavedState is passed to super unchanged.
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            scrollY = savedState.scrollY;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return true;
    }

    /**
     * Returns a {@link ImageLoader.DrawableAcceptor} that can be used to
     * assign drawables to the given view via {@link #setBackgroundImage}.
     * The acceptor is cached in the view's tags.
     * @param view ChannelBackgroundView to be used for loading backgrounds.
     * @return a DrawableAcceptor that displays BitmapDrawables and
     * GlideBitmapDrawables and returns the dimensions encoded by
     * {@link ImageLoader.Utils#encodeDimensions(int, int)}, or 0 if no
     * image could be set.
     */
    public static ImageLoader.DrawableAcceptor acceptorFrom(ChannelBackgroundView view) {
        // This tag id must hold only this acceptor type, or the cast throws.
        BackgroundDrawableAcceptor acceptor = (BackgroundDrawableAcceptor)
                view.getTag(R.id.channel_background_drawable_acceptor);
        // The acceptor is created once per view, and later calls return the same one.
        if (acceptor == null) {
            acceptor = new BackgroundDrawableAcceptor(view);
            view.setTag(R.id.channel_background_drawable_acceptor, acceptor);
        }

        return acceptor;
    }

    /**
     * Custom state class for saving and restoring state in the channel view.
     */
    public static class SavedState extends BaseSavedState {

        int scrollY;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel source) {
            // The read order must match writeToParcel: superclass state first, then scrollY.
            super(source);
            scrollY = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(scrollY);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

    }

    private static class BackgroundDrawableAcceptor extends
            ViewDrawableAcceptor<ChannelBackgroundView> {

        BackgroundDrawableAcceptor(ChannelBackgroundView itemView) {
            super(itemView);
        }

        @Override
        public long setDrawable(Drawable value) {
            Bitmap image;

            ChannelBackgroundView view = getView();
            // Only these two drawable types yield a bitmap. Any other drawable clears the
            // background.
            if (value instanceof BitmapDrawable) {
                image = ((BitmapDrawable) value).getBitmap();
            } else if (value instanceof GlideBitmapDrawable) {
                image = ((GlideBitmapDrawable) value).getBitmap();
            } else {
                image = null;
            }

            // A missing or zero-sized bitmap clears the image and returns 0. This also avoids
            // dividing by a zero height when dimensions are computed.
            if (image == null || image.getWidth() == 0
                    || image.getHeight() == 0) {
                view.setBackgroundImage(null);
                return 0;
            }

            view.setBackgroundImage(image);
            return ImageLoader.Utils.encodeDimensions(image.getWidth(),
                        image.getHeight());
        }

        @Override
        public Drawable getDrawable() {
            ChannelBackgroundView view = getView();
            // Each call returns a new BitmapDrawable wrapping the current bitmap.
            return view.backgroundImage == null ? null :
                    new BitmapDrawable(view.getResources(),
                            view.backgroundImage);
        }
    }
}
