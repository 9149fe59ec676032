/*
 * Draws a rounded-corner scrim over the register message container and shows or hides it through
 * an animated scrim. setupScrim must run before drawing, because drawOver reads the container view
 * and the scrim paint that it creates; displayScrim and hideScrim do nothing until it has run.
 */
package com.amazon.firelauncher.appsgrid.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.AnimatedScrim;
import com.amazon.firelauncher.appsgrid.ScrimDecorator;

public class HomeRegisterMessageLayout extends ScrimFrameLayout implements ScrimDecorator {

    /**
     * Reused on every draw, so that drawing does not allocate a new rectangle each frame.
     */
    private final RectF containerRect = new RectF();
    private AnimatedScrim scrim;
    private final float containerRoundingRadius;
    private View container;

    public HomeRegisterMessageLayout(final Context context) {
        this(context, null);
    }

    public HomeRegisterMessageLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeRegisterMessageLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        // When no style resource is given, the scrim style defaults to R.style.DefaultScrim.
        this(context, attrs, defStyle, R.style.DefaultScrim);
    }

    public HomeRegisterMessageLayout(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The corner radius is read once here and matches the card corner dimension.
        containerRoundingRadius = getContext().getResources().getDimension(R.dimen.card_corner_radius);
    }

    public void setupScrim(final ValueAnimator scrimInAnimator, final ValueAnimator scrimOutAnimator) {
        scrim = new AnimatedScrim(getContext(), scrimInAnimator, scrimOutAnimator);
        // The container must already be in this layout's view tree when this runs.
        container = findViewById(R.id.home_register_container);
    }

    @Override
    protected void drawOver(final Canvas canvas) {
        containerRect.set(
                container.getLeft(),
                container.getTop(),
                container.getRight(),
                container.getBottom());

        // Both radii are the same value, so every corner is rounded equally.
        canvas.drawRoundRect(containerRect, containerRoundingRadius,
                containerRoundingRadius, scrim.getPaint());
    }

    @Override
    protected void drawUnder(final Canvas canvas) {
    }

    @Override
    public void displayScrim() {
        if (scrim != null) {
            scrim.displayScrim();
        }
    }

    @Override
    public void hideScrim() {
        if (scrim != null) {
            scrim.hideScrim();
        }
    }

}
