/*
 * Draws a background whose top band is a vertical linear gradient blended with the scrim color
 * through a compose shader; the area below the band is filled with the plain scrim color. At
 * construction, the gradient colors, height and blend mode come from the styled attributes, or
 * from debug override values on debuggable builds. Each setter rebuilds the shader through
 * updateShaders and invalidates, but only when its value actually changes. While the view is
 * attached on a debuggable build, a broadcast receiver re-reads the debug overrides and pushes
 * them through those same setters.
 */
package com.amazon.firelauncher.appsgrid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.debugsettings.DebugSetting;

import java.util.Arrays;

/**
 * A ScrimFrameLayout that draws a vertical gradient, composed with the scrim color, at its top
 * and fills the area below the gradient with the scrim color.
 */
public class GradientScrimFrameLayout extends ScrimFrameLayout {
    private static final PorterDuff.Mode DEFAULT_COMPOSE_SHADER_MODE = PorterDuff.Mode.OVERLAY;
    /**
     * The integer composeShaderMode attribute indexes this array, so 0 selects CLEAR and 17
     * selects OVERLAY. Reordering the entries changes which mode each attribute value picks.
     */
    private static final PorterDuff.Mode[] COMPOSE_SHADER_MODES = {
            PorterDuff.Mode.CLEAR,
            PorterDuff.Mode.SRC,
            PorterDuff.Mode.DST,
            PorterDuff.Mode.SRC_OVER,
            PorterDuff.Mode.DST_OVER,
            PorterDuff.Mode.SRC_IN,
            PorterDuff.Mode.DST_IN,
            PorterDuff.Mode.SRC_OUT,
            PorterDuff.Mode.DST_OUT,
            PorterDuff.Mode.SRC_ATOP,
            PorterDuff.Mode.DST_ATOP,
            PorterDuff.Mode.XOR,
            PorterDuff.Mode.DARKEN,
            PorterDuff.Mode.LIGHTEN,
            PorterDuff.Mode.MULTIPLY,
            PorterDuff.Mode.SCREEN,
            PorterDuff.Mode.ADD,
            PorterDuff.Mode.OVERLAY
    };
    private int gradientColorStart;
    private int gradientColorEnd;
    private int gradientHeight;
    private PorterDuff.Mode composeShaderMode;
    private BroadcastReceiver debugReceiver;

    public GradientScrimFrameLayout(final Context context) {
        this(context, null, 0, R.style.DefaultGradientScrim);
    }

    public GradientScrimFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0, R.style.DefaultGradientScrim);
    }

    public GradientScrimFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.DefaultGradientScrim);
    }

    public GradientScrimFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                    final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientScrimFrameLayout, defStyleAttr, defStyleRes);

        // Overrides apply only when the build is debuggable and the debug setting enables them.
        // Otherwise each value comes from the styled attributes, with fallbacks of black,
        // transparent, 482 pixels and OVERLAY.
        final boolean useOverrides = RuntimeUtils.isDebuggable() && BuildTypeBasedDebugSettings.getInstance().shouldUseAppsGridBackgroundOverrides();
        this.gradientColorStart = useOverrides ? BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundGradientStartColor() : ta.getColor(R.styleable.GradientScrimFrameLayout_gradientColorStart, Color.BLACK);
        this.gradientColorEnd = useOverrides ? BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundGradientEndColor() : ta.getColor(R.styleable.GradientScrimFrameLayout_gradientColorEnd, Color.TRANSPARENT);
        this.gradientHeight = useOverrides ? BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundGradientHeight(context) : ta.getDimensionPixelSize(R.styleable.GradientScrimFrameLayout_gradientHeight, 482);
        // A missing attribute reads as -1, which falls outside the array, so getComposeShaderMode
        // returns OVERLAY.
        this.composeShaderMode = useOverrides ? BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundComposeShaderMode() : getComposeShaderMode(ta.getInt(R.styleable.GradientScrimFrameLayout_composeShaderMode, -1));

        // All attribute reads must finish before recycling. updateShaders then builds the first
        // shader from the fields just set and the scrimColor held by the superclass.
        ta.recycle();

        updateShaders();
    }

    /**
     * Any value outside 0 to 17, such as -1 or 18, returns OVERLAY instead of throwing.
     */
    private static PorterDuff.Mode getComposeShaderMode(final int attrValue) {
        return attrValue >= 0 && attrValue < COMPOSE_SHADER_MODES.length ? COMPOSE_SHADER_MODES[attrValue] : DEFAULT_COMPOSE_SHADER_MODE;
    }

    @Override
    public void setScrimColor(final int scrimColor) {
        // The scrim bitmap bakes in the color, so a new color needs a rebuilt shader. Skipping an
        // equal color avoids allocating a new bitmap and shader, and avoids a redraw.
        if (scrimColor != this.scrimColor) {
            super.setScrimColor(scrimColor);
            updateShaders();
            invalidate();
        }
    }

    /**
     * Set the gradient colors
     *
     * @param gradientColorStart Start color
     * @param gradientColorEnd   End color
     */
    public void setGradientColors(final int gradientColorStart, final int gradientColorEnd) {
        // If either color differs, both are stored and the shader is rebuilt and invalidated once.
        if (gradientColorStart != this.gradientColorStart || gradientColorEnd != this.gradientColorEnd) {
            this.gradientColorStart = gradientColorStart;
            this.gradientColorEnd = gradientColorEnd;

            updateShaders();
            invalidate();
        }
    }

    /**
     * Set the gradient height
     *
     * @param gradientHeight The gradient height
     */
    public void setGradientHeight(final int gradientHeight) {
        if (gradientHeight != this.gradientHeight) {
            this.gradientHeight = gradientHeight;

            updateShaders();
            invalidate();
        }
    }

    /**
     * Set the compose shader mode
     *
     * @see PorterDuff.Mode
     */
    public void setComposeShaderMode(final PorterDuff.Mode composeShaderMode) {
        if (composeShaderMode != this.composeShaderMode) {
            this.composeShaderMode = composeShaderMode;

            updateShaders();
            invalidate();
        }
    }

    // updates the paint's shader whenever constituent fields are changed
    private void updateShaders() {
        // The gradient runs from y 0 down to gradientHeight. drawUnder paints this shader only
        // within that band, so the MIRROR tiling beyond it does not show there.
        Shader gradientShader = new LinearGradient(0, 0, 0, gradientHeight, gradientColorStart, gradientColorEnd, Shader.TileMode.MIRROR);

        // A 2x2 bitmap filled with scrimColor and tiled with REPEAT acts as a solid-color shader.
        // This lets the scrim be composed with the gradient, which a plain color cannot be. For
        // example, a half-transparent black scrim gives four identical pixels.
        int[] data = new int[4];
        Arrays.fill(data, scrimColor);
        Bitmap scrimBitmap = Bitmap.createBitmap(data, 2, 2, Bitmap.Config.ARGB_8888);
        Shader scrimShader = new BitmapShader(scrimBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The gradient is the destination and the scrim bitmap is the source of the compose mode.
        // With the default OVERLAY, the scrim is blended onto the gradient.
        paint.setShader(new ComposeShader(gradientShader, scrimShader, composeShaderMode));
    }

    @Override
    protected void drawUnder(final Canvas canvas) {
        // Gradient across the top, plain scrim color below it
        int width = getWidth();

        // The top band is painted with the composed shader. The clip then limits drawColor to the
        // area from gradientHeight to the view's bottom, and save/restore keeps that clip from
        // affecting later drawing.
        canvas.drawRect(0, 0, width, gradientHeight, paint);
        canvas.save();
        canvas.clipRect(0, gradientHeight, width, getHeight());
        canvas.drawColor(scrimColor);
        canvas.restore();
    }

    @Override
    protected void drawOver(final Canvas canvas) {
        // do nothing
    }

    /**
     * Each call looks the six settings up again by key. Attach and detach both iterate this list,
     * so any key added here is registered and unregistered together.
     */
    private static DebugSetting[] getAppsGridBackgroundDebugSettings() {
        return new DebugSetting[]{
                BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("APPS_GRID_BG_USE_OVERRIDES"),
                BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("APPS_GRID_BG_SCRIM_COLOR"),
                BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("APPS_GRID_BG_GRADIENT_START_COLOR"),
                BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("APPS_GRID_BG_GRADIENT_END_COLOR"),
                BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("APPS_GRID_BG_GRADIENT_HEIGHT"),
                BuildTypeBasedDebugSettings.getInstance().getDebugSettingData("APPS_GRID_BG_COMPOSE_SHADER_MODE")};
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is created only on debuggable builds. On other builds debugReceiver stays
        // null, and onDetachedFromWindow skips unregistering.
        if (RuntimeUtils.isDebuggable()) {
            debugReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // check again if overrides have been enabled
                    if (BuildTypeBasedDebugSettings.getInstance().shouldUseAppsGridBackgroundOverrides()) {
                        // Overrides are re-checked on each broadcast because they can be switched
                        // on after construction. Each setter compares against the current value,
                        // so a broadcast that changes nothing causes no rebuild or redraw.
                        setScrimColor(BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundScrimColor());
                        setGradientColors(BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundGradientStartColor(),
                                BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundGradientEndColor());
                        setGradientHeight(BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundGradientHeight(context));
                        setComposeShaderMode(BuildTypeBasedDebugSettings.getInstance().getAppsGridBackgroundComposeShaderMode());
                    }
                }
            };
            // The same receiver instance is registered once per setting. A change to any one of
            // the six settings therefore reapplies all of the override values.
            for (DebugSetting setting : getAppsGridBackgroundDebugSettings()) {
                setting.registerReceiver(getContext(), debugReceiver);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (debugReceiver != null) {
            for (DebugSetting setting : getAppsGridBackgroundDebugSettings()) {
                // Exceptions are caught per setting, so a failure on one setting does not stop the
                // remaining settings from being unregistered.
                try {
                    setting.unregisterReceiver(getContext(), debugReceiver);
                } catch (Exception e) {
                    // do nothing - receiver not registered
                }
            }
        }
    }
}
