/*
 * Item decoration whose onDraw, which RecyclerView calls beneath the items, fills the entire
 * canvas with the inherited scrim's paint rather than individual item bounds; the fade animators
 * pass straight to ItemDecorationScrim.
 */
package com.amazon.firelauncher.appsgrid;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fills the whole canvas with the scrim paint.
 */
public class AppsGridScrim extends ItemDecorationScrim {
    public AppsGridScrim(Context context, ValueAnimator fadeInAnimator, ValueAnimator fadeOutAnimator) {
        super(context, fadeInAnimator, fadeOutAnimator);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.drawPaint(scrim.getPaint());
    }
}
