package com.amazon.firecard.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.R;

/**
 * A {@link RecyclerView} that lays out its ViewHolders with a {@link CompactingLayoutManager}.
 */
public class CompactingRecyclerView extends RecyclerView {
    private static final String TAG = FireLog.getTag(CompactingRecyclerView.class);

    private int maxWidth;
    private int maxHeight;
    private int gutterSize;

    public CompactingRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public CompactingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CompactingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads the size attributes and installs the compacting layout manager and the gutter decoration. This is called
     * from {@link #CompactingRecyclerView(Context)},
     * {@link #CompactingRecyclerView(Context, AttributeSet)} and
     * {@link #CompactingRecyclerView(Context, AttributeSet, int)}
     *
     * @param context The context of RecyclerView.
     * @param attributeSet The attribute set of RecyclerView.
     */
    public void init(final Context context, final AttributeSet attributeSet) {
        // The display size is the fallback when maxWidth or maxHeight is not given.
        final int defaultWidth = this.getResources().getDisplayMetrics().widthPixels;
        final int defaultHeight = this.getResources().getDisplayMetrics().heightPixels;
        if (attributeSet != null) {
            final TypedArray attrs = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.CompactingRecyclerView);
            gutterSize = attrs.getDimensionPixelSize(R.styleable.CompactingRecyclerView_gutterSize, 0);
            maxWidth = attrs.getDimensionPixelSize(R.styleable.CompactingRecyclerView_android_maxWidth, defaultWidth);
            maxHeight = attrs.getDimensionPixelSize(
                R.styleable.CompactingRecyclerView_android_maxHeight,
                defaultHeight);
            // The TypedArray must be recycled once the values are read.
            attrs.recycle();
        } else {
            gutterSize = 0;
            maxWidth = defaultWidth;
            maxHeight = defaultHeight;
        }
        // The manager is built from the sizes resolved above; setMaxWidth and setMaxHeight build
        // a new one from the new sizes, and setGutterSize one that measures the items again.
        super.setLayoutManager(new CompactingLayoutManager(HORIZONTAL, maxWidth, maxHeight,
            CompactingLayoutManager.Gravity.END));
        this.addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(
                Rect outRect,
                View view,
                RecyclerView parent,
                RecyclerView.State state) {
                final int position = CompactingRecyclerView.this.getChildAdapterPosition(view);
                // position < 1 covers both the first item and NO_POSITION (-1), so only the gaps
                // between items get a gutter, always on the left edge.
                if (position < 1) {
                    return;
                }
                // Reads the field on each call, so a value set through setGutterSize applies the
                // next time offsets are computed.
                outRect.left = gutterSize;
            }
        });
    }

    /**
     * Sets the size of the gutter between two items.
     *
     * @param gutterSize The new size of the gutter.
     */
    public void setGutterSize(int gutterSize) {
        if (gutterSize == this.gutterSize) {
            return;
        }
        this.gutterSize = gutterSize;

        // The manager takes item offsets only when it measures its children, which a manager
        // that has laid them out skips; a new one measures them again with the new gutter.
        super.setLayoutManager(new CompactingLayoutManager(HORIZONTAL, maxWidth, maxHeight,
            CompactingLayoutManager.Gravity.END));
    }

    /**
     * Sets the maximum width of the view.
     *
     * @param maxWidth The new maximum width.
     */
    public void setMaxWidth(int maxWidth) {
        if (maxWidth == this.maxWidth) {
            return;
        }
        this.maxWidth = maxWidth;
        super.setLayoutManager(new CompactingLayoutManager(HORIZONTAL, maxWidth, maxHeight,
            CompactingLayoutManager.Gravity.END));
    }

    /**
     * Sets the maximum height of the view.
     *
     * @param maxHeight The new maximum height.
     */
    public void setMaxHeight(int maxHeight) {
        if (maxHeight == this.maxHeight) {
            return;
        }
        this.maxHeight = maxHeight;
        super.setLayoutManager(new CompactingLayoutManager(HORIZONTAL, maxWidth, maxHeight,
            CompactingLayoutManager.Gravity.END));
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // init and the size setters install their manager through super directly; any other
        // replacement must still be a CompactingLayoutManager.
        if (!(layout instanceof CompactingLayoutManager)) {
            throw new UnsupportedOperationException(
                "CompactingRecyclerView only supports CompactingLayoutManagers.");
        }
        super.setLayoutManager(layout);
    }

    @Override
    public void setHasFixedSize(boolean hasFixedSize) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Attempting to set fixed size on CompactingRecyclerView");
        }
    }
}
