package com.amazon.firelauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amazon.firelauncher.R;

/**
 * An {@link ImageView} that adds semi-transparent "shadow" gradient to the bottom of the
 * image to ensure other UI elements can be easily read on top of it. This view allows you to
 * set a top color of the gradient and a bottom color of the gradient.
 */
public class ShadowForegroundImageView extends ImageView
{
    /**
     * Gradient stops at the start and the end of the gradient line.
     */
    private static final float[] POSITIONS = new float[] { 0f, 1f };
    /**
     * Both colours start TRANSPARENT, so no shadow is drawn until both are set.
     */
    private final int[] gradientColors = new int[] { Color.TRANSPARENT, Color.TRANSPARENT };

    private final Paint paint;

    public ShadowForegroundImageView(final Context context)
    {
        this(context, null);
    }

    public ShadowForegroundImageView(final Context context, final AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public ShadowForegroundImageView(final Context context, final AttributeSet attributeSet, final int defStyle)
    {
        super(context, attributeSet, defStyle);
        // Paint is created once and reused; only its shader changes with size and colours.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true); // Without this, you may see some gradient banding on certain devices.
        if (attributeSet != null) {
            final TypedArray a = context.obtainStyledAttributes(
                    attributeSet, R.styleable.ShadowForegroundImageView, defStyle, 0);
            setShadowGradient(
                    a.getColor(R.styleable.ShadowForegroundImageView_top_color, Color.TRANSPARENT),
                    a.getColor(R.styleable.ShadowForegroundImageView_bottom_color, Color.TRANSPARENT));
            // Styled attributes must be recycled once read.
            a.recycle();
        }
    }

    /**
     * Configure the gradient colors for the fading effect in the bottom of image view.
     * If either color is TRANSPARENT, the gradient is not drawn as an overlay.
     * @param top top gradient color
     * @param bottom bottom gradient color
     */
    public void setShadowGradient(final int top, final int bottom)
    {
        // The shader copies the colours, so it is rebuilt here for the current size, as in onSizeChanged().
        gradientColors[0] = top;
        gradientColors[1] = bottom;
        paint.setShader(new LinearGradient(getWidth() / 2, getHeight(), getWidth() / 2, 0, gradientColors, POSITIONS,
                Shader.TileMode.MIRROR));
        invalidate();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Vertical gradient across the full height, centred horizontally. MIRROR only matters
        // outside 0..h, such as the extra pixel drawn in onDraw().
        paint.setShader(new LinearGradient(w / 2, h, w / 2, 0, gradientColors, POSITIONS, Shader.TileMode.MIRROR));
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        // Only apply the gradient if both colors are set.
        if (gradientColors[0] != Color.TRANSPARENT && gradientColors[1] != Color.TRANSPARENT) {
            // Extend the rect one pixel past the bottom so the gradient fully covers the view.
            canvas.drawRect(0, 0, getWidth(), getHeight() + 1, paint);
        }
    }
}
