package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a circle with a shadow beneath it.
 */
class CircleDrawableWithShadow extends Drawable {

    /** Circular clip applied when a custom background is drawn. */
    private Path mClipPath;
    
    /** Custom background to replace the default fill, if desired */
    private Drawable mCustomBackground;
    
    /** The default color of the button. */
    private Paint mPaint;
    
    /** The color of the button when in focus state. */
    private Paint mFocusPaint;
    
    /**
     * Fills the shadow path with the radial gradient that buildCircularShadow installs as its
     * shader.
     */
    private Paint mShadowPaint;

    /** The bounds of the button. */
    private final RectF mButtonBounds;
    
    private float mRadius; // The radius of this drawable. 
    private float mShadowPadding; // The padding reserved around the button for the shadow.
    private float mShadowSize; // The size of the shadow gradient.
    /**
     * Stays null until the first draw, which builds it while the drawable is dirty.
     */
    private Path mCircularShadowPath;
    
    /**
     * Set by a bounds change or a new shadow padding and cleared in draw once the shadow and
     * button bounds are rebuilt. setRadius does not set it, since the radius only feeds
     * getMinWidth and getMinHeight.
     */
    private boolean mDirty = true; // This drawable is dirty and need to rebuild.

    // Button shadow gradient colors
    private final int mShadowStartColor;
    private final int mShadowEndColor;
    
    /** The darkening color factor when the user presses a FloatingActionButton. */
    private final int mPressedDarkenColor;
    
    /** The darkening color factor when the user hovers over a FloatingActionButton. */
    private final int mHoverDarkenColor;
    
    /** The lightening color factor when the user presses a FloatingActionButton. */
    private final int mPressedLightenColor;
    
    /** The lightening color factor when the user hovers over a FloatingActionButton. */
    private final int mHoverLightenColor;
    
    /** The alpha to apply to the button when it is not enabled */
    private final int mDisabledAlpha;

    /**
     * Creates an instance of this.
     * @param res {@link Resources} to be associated with.
     * @param color Color of the button.
     * @param radius Radius of the button.
     * @param shadowSize Shadow padding of the button.
     */
    public CircleDrawableWithShadow(final Resources res, final int color, final float radius, final float shadowSize) {
        
        mShadowStartColor = res.getColor(R.color.f_fab_shadow_start_color);
        mShadowEndColor = res.getColor(R.color.f_fab_shadow_end_color);
        mPressedDarkenColor = res.getColor(R.color.f_fab_pressed_darken);
        mHoverDarkenColor = res.getColor(R.color.f_fab_hover_darken);
        mPressedLightenColor = res.getColor(R.color.f_fab_pressed_lighten);
        mHoverLightenColor = res.getColor(R.color.f_fab_hover_lighten);
        mDisabledAlpha = res.getInteger(R.integer.f_fab_disabled_alpha);
        
        // mShadowPadding starts at 0, so a shadowSize of 0 changes nothing here and mShadowSize
        // stays 0. The drawable starts dirty either way.
        setShadowPadding(shadowSize);
        setRadius(radius);
        
        // Set Fill painter
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(color);
        
        mClipPath = new Path();
        
        // Set focus border
        mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mFocusPaint.setColor(res.getColor(R.color.f_fab_focus_outline));
        mFocusPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.f_fab_focus_stroke_width));
        mFocusPaint.setStyle(Paint.Style.STROKE);
        
        // Set shadow painter
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setDither(true);
        
        mButtonBounds = new RectF();
    }

    @Override
    public void setAlpha(final int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // The shadow gradient and antialiased edges leave pixels partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        mDirty = true;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the owning view push pressed, focused, hovered and enabled changes
        // through setState.
        return true;
    }
    
    /**
     * @param d Custom background to display for the FAB
     */
    public void setCustomBackground(final Drawable d) {
        mCustomBackground = d;
    }

    /**
     * Sets color of mButtonBounds.
     * @param c Button color.
     */
    public void setColor(final int c) {
        mPaint.setColor(c);
    }

    /**
     * Sets radius of mButtonBounds.
     * @param r Button radius.
     */
    public void setRadius(final float r) {
        mRadius = r;
    }
    
    public void setShadowPadding(final float s) {
        if (s != mShadowPadding) {
            mShadowPadding = s;
            // The gradient takes 70% of the padding and the rest becomes a downward offset. For
            // example, padding 10 gives a gradient of 7 and an offset of 3.
            mShadowSize = s * 0.7f;
            mDirty = true;
            invalidateSelf();
        }
    }
    
    public float getShadowPadding() {
        return mShadowPadding;
    }

    float getMinWidth() {
        // The shadow padding is reserved on both sides. For example, radius 28 and padding 10 give
        // 76.
        return (mRadius + mShadowPadding) * 2;
    }

    float getMinHeight() {
        return (mRadius + mShadowPadding) * 2;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Every flag starts false, so a state set without state_enabled draws as disabled, with no
        // shadow and the disabled alpha.
        boolean focused = false;
        boolean enabled = false;
        boolean pressed = false;
        boolean hovered = false;
        
        final int[] states = getState();
        
        for (int state : states) {
            switch (state) {
            case android.R.attr.state_enabled:
                enabled = true;
                break;
            case android.R.attr.state_focused:
                focused = true;
                break;
            case android.R.attr.state_pressed:
                pressed = true;
                break;
            case android.R.attr.state_hovered:
                hovered = true;
                break;
            } // No default case statement needed since we're only interested in the cases listed above.
        }
        
        final Rect bounds = getBounds();
        
        if (mDirty) {
            // The button circle is the bounds inset by the shadow padding on every side, so its
            // width decides the drawn radius.
            mButtonBounds.set(bounds.left + mShadowPadding, bounds.top + mShadowPadding, bounds.right
                    - mShadowPadding, bounds.bottom - mShadowPadding);
            buildCircularShadow(bounds);
            mDirty = false;
        }
        
        // The save count lets the shadow's translation be undone before the button is drawn.
        int action = canvas.save();

        if (enabled) {
            // Draw the shadow
            canvas.translate(0, mShadowPadding - mShadowSize);
            canvas.drawPath(mCircularShadowPath, mShadowPaint);
        }
        canvas.restoreToCount(action);
        
        // Bright buttons are darkened, dark buttons are lightened
        final boolean brightColor = FloatingActionButtonColorUtility.isBrightColored(mPaint.getColor());
        final PorterDuff.Mode blendMode = brightColor ? PorterDuff.Mode.DARKEN : PorterDuff.Mode.LIGHTEN;
        
        // mPaint keeps its filter and alpha between draws, so both are reset here. Otherwise a
        // pressed tint or the disabled alpha would carry over. Values passed to setAlpha or
        // setColorFilter are replaced at each draw.
        int alpha = 255;
        
        mPaint.setColorFilter(null);
        mPaint.setAlpha(alpha);
        
        // Disabled wins over pressed, and pressed wins over hovered.
        if (!enabled) {
            mPaint.setAlpha(mDisabledAlpha);
        } else if (pressed) {
            final int color = brightColor ? mPressedDarkenColor : mPressedLightenColor;
            mPaint.setColorFilter(new PorterDuffColorFilter(color, blendMode));
        } else if (hovered) {
            final int color = brightColor ? mHoverDarkenColor : mHoverLightenColor;
            mPaint.setColorFilter(new PorterDuffColorFilter(color, blendMode));
        }
        
        // Draw the background
        if (mCustomBackground != null) {
            // Fill the background
            mClipPath.reset();
            // The clip gives the custom background a round shape. mPaint's tint and alpha do not
            // reach it, because it draws itself.
            mClipPath.addCircle(mButtonBounds.centerX(), mButtonBounds.centerY(), mButtonBounds.width() / 2,
                    Path.Direction.CW);
            final int clipSave = canvas.save();
            canvas.clipPath(mClipPath);
            
            // The int casts truncate fractional edges toward zero.
            mCustomBackground.setBounds((int) mButtonBounds.left, (int) mButtonBounds.top,
                    (int) mButtonBounds.right, (int) mButtonBounds.bottom);
            mCustomBackground.draw(canvas);
            canvas.restoreToCount(clipSave);
            
        } else {
            // No custom background, simply fill the circle
            canvas.drawCircle((mButtonBounds.left + mButtonBounds.right) / 2, (mButtonBounds.top + mButtonBounds.bottom) / 2, mButtonBounds.width() / 2, mPaint);
        }
        
        // Draw the focus outline
        if (focused) {
            // The stroke is centred on the circle's edge, so half of its width falls outside the
            // fill.
            canvas.drawCircle((mButtonBounds.left + mButtonBounds.right) / 2, (mButtonBounds.top + mButtonBounds.bottom) / 2, mButtonBounds.width() / 2, mFocusPaint);
        }
    }

    @Override
    public boolean setState(final int[] stateSet) {
        // Forwarding the state lets the custom background show its own pressed or focused look.
        // The drawable redraws even when super reports no change.
        boolean result = super.setState(stateSet);
        if (mCustomBackground != null) {
            mCustomBackground.setState(stateSet);
        }
        invalidateSelf();
        return result;
    }

    /**
     * Build the shadow path according to the bound.
     * @param bounds {@link Rect} to build the shadow.
     */
    private void buildCircularShadow(final Rect bounds) {
        if (mCircularShadowPath == null) {
            mCircularShadowPath = new Path();
        } else {
            mCircularShadowPath.reset();
        }
        // Bounds use integer division. For a 76x76 bounds this gives centre (38, 38) and radius
        // 38, so the circle touches the bottom edge.
        mCircularShadowPath.addCircle(bounds.width() / 2, bounds.height()
                - bounds.width() / 2, bounds.width() / 2, Path.Direction.CW);
        mCircularShadowPath.close();
        
        final float radius = mButtonBounds.width() / 2;
        // RadialGradient rejects a radius that is not positive. When the guard fails, the previous
        // shader is kept.
        if (radius + mShadowSize > 0) {
            // Update the mShadowPaint shader
            mShadowPaint.setShader(new RadialGradient(bounds.width() / 2, bounds.height() - bounds.width() / 2, radius + mShadowSize, new int[] {mShadowStartColor,mShadowStartColor, mShadowEndColor}, new float[] {0f, 0.9f * radius / (radius + mShadowSize), 1f}, Shader.TileMode.CLAMP));
        }
    }

}
