/*
 * Base RecyclerView item decoration for magazine lists. It reads the header height and the left
 * and right margins from dimension resources once, at construction, and hands them with a gutter
 * spacing to subclass hooks. Subclasses must supply the offset computation, and drawing over items
 * does nothing unless a subclass overrides it.
 */
package com.amazon.firelauncher.magazine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.R;

public abstract class MagazineRecyclerSpacer extends RecyclerView.ItemDecoration {
    private final int topMargin;
    private final int leftMargin;
    private final int rightMargin;
    private final int gutterSpacing;

    public MagazineRecyclerSpacer(final Context context) {
        // The one-argument form takes the gutter dimension as its spacing; the other lets callers
        // pass their own pixel value.
        this(context, context.getResources().getDimensionPixelSize(R.dimen.gutter));
    }

    public MagazineRecyclerSpacer(final Context context, final int spacing) {
        this.topMargin = context.getResources().getDimensionPixelSize(R.dimen.magazine_header_height);
        this.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_left);
        this.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_right);
        this.gutterSpacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        // The super call resets outRect to zero first, so the subclass hook starts from empty
        // offsets.
        super.getItemOffsets(outRect, view, parent, state);
        getItemOffsets(outRect, view, parent, state, topMargin, leftMargin, rightMargin, gutterSpacing);
    }

    /**
     * Receives the cached pixel values, so subclasses need no resource lookups for each item.
     */
    protected abstract void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                           final RecyclerView.State state, final int topMargin, final int leftMargin,
                                           final int rightMargin, final int gutterSpacing);

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        // The drawing hook also gets the cached values, in the same order as the offset hook.
        onDrawOver(c, parent, state, topMargin, leftMargin, rightMargin, gutterSpacing);
    }

    protected void onDrawOver(final Canvas c, final RecyclerView parent,
                              final RecyclerView.State state, final int topMargin, final int leftMargin,
                              final int rightMargin, final int gutterSpacing) {
        // do nothing in the default implementation
    }

}
