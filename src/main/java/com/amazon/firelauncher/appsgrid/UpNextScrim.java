/*
 * Draws the scrim as one rounded rectangle covering the whole RecyclerView rather than each item,
 * using the card corner radius and the paint of the inherited scrim.
 */
package com.amazon.firelauncher.appsgrid;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.R;

/**
 * Scrim for apps on an up-next custom view row.
 */
public class UpNextScrim extends ItemDecorationScrim {
    /**
     * Reused on every draw so that onDrawOver allocates nothing.
     */
    private final RectF containerRect = new RectF();
    private final float containerRoundingRadius;

    public UpNextScrim(final Context context, final ValueAnimator inAnimator, final ValueAnimator outAnimator) {
        super(context, inAnimator, outAnimator);
        containerRoundingRadius = context.getResources().getDimension(R.dimen.card_corner_radius);
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        containerRect.set(0, 0, parent.getWidth(), parent.getHeight());
        c.drawRoundRect(containerRect, containerRoundingRadius, containerRoundingRadius, scrim.getPaint());
    }
}
