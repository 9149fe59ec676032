/*
 * Darkens each RecyclerView item by drawing the inherited scrim's paint over its full bounds, on
 * top of the already drawn children, since onDrawOver runs after them.
 */
package com.amazon.firelauncher.appsgrid;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DeliveriesScrim extends ItemDecorationScrim {

    /**
     * Reused for every child on every frame, so drawing allocates no rectangles.
     */
    private final Rect itemRect = new Rect();

    public DeliveriesScrim(
            final Context context,
            final ValueAnimator inAnimator,
            final ValueAnimator outAnimator
    ) {
        super(context, inAnimator, outAnimator);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            itemRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());

            c.drawRect(itemRect, this.scrim.getPaint());
        }
    }
}
