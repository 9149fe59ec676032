package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

/**
 * <p>
 * FrameLayout that draws content under and over its children.
 * The scrim color comes from the style attributes, or from the debug settings overrides.
 * </p>
 */
public abstract class ScrimFrameLayout extends FrameLayout
{
    protected static final int DEFAULT_SCRIM_COLOR = Color.TRANSPARENT;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int scrimColor;

    public ScrimFrameLayout(final Context context, final AttributeSet attrs)
    {
        // Constructors without a style resource fall back to DefaultGradientScrim.
        this(context, attrs, 0, R.style.DefaultGradientScrim);
    }

    public ScrimFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, R.style.DefaultGradientScrim);
    }

    public ScrimFrameLayout(final Context context)
    {
        this(context, null, 0, R.style.DefaultGradientScrim);
    }

    public ScrimFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        final TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ScrimFrameLayout, defStyleAttr, defStyleRes);
        // When not on debug device, these attrs will always be accurate.
        // Otherwise, we can check if we should use the overriden values here or the values from typed array
        boolean shouldUseAppsGridOverrides = RuntimeUtils.isDebuggable() && BuildTypeBasedDebugSettings.getInstance().shouldUseAppsGridBackgroundOverrides();
        // Overrides apply only on a debuggable runtime with the override flag set. Otherwise the
        // first ScrimFrameLayout attribute is used, and transparent when it is unset.
        scrimColor = shouldUseAppsGridOverrides ? BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundScrimColor()
            : attr.getColor(0, DEFAULT_SCRIM_COLOR);
        attr.recycle();
    }

    /**
     * Only stores the color; it is used on a later draw.
     */
    public void setScrimColor(final int color)
    {
        if (color != scrimColor)
        {
            scrimColor = color;
        }
    }

    abstract void drawUnder(final Canvas canvas);

    @Override
    protected void dispatchDraw(final Canvas canvas)
    {
        // Draw order: drawUnder before the children, drawOver after them, so the over layer covers
        // the children.
        drawUnder(canvas);
        super.dispatchDraw(canvas);
        drawOver(canvas);
    }

    abstract void drawOver(final Canvas canvas);
}
