package com.amazon.firelauncher.appsgrid;

import android.animation.ValueAnimator;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrim that darkens the contents of a recycler view that can be animated in and out on demand.
 * It is an item decoration so {@link RecyclerView} can use it in its decoration chain.
 */
public class ItemDecorationScrim extends RecyclerView.ItemDecoration implements ScrimDecorator {
    /**
     * The scrim which exists in RecyclerView's item decoration.
     */
    protected final AnimatedScrim scrim;

    /**
     * @param context      the context used by the scrim.
     * @param inAnimator   the animator used to make the scrim visible.
     * @param outAnimator  the animator used to make the scrim invisible.
     */
    public ItemDecorationScrim(final Context context, final ValueAnimator inAnimator, final ValueAnimator outAnimator) {
        // Both animators are passed to the AnimatedScrim; this decoration only forwards display
        // and hide calls to it.
        scrim = new AnimatedScrim(context, inAnimator, outAnimator);
    }

    @Override
    public void displayScrim() {
        scrim.displayScrim();
    }

    @Override
    public void hideScrim() {
        scrim.hideScrim();
    }
}
