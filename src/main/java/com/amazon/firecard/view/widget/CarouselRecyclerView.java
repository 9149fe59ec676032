/*
 * A horizontal carousel RecyclerView that is locked to a CarouselLinearLayoutManager, puts a left
 * gutter between items and can draw debug overlays. The two shorter constructors chain to the
 * three-argument one, which runs the superclass setup, then init, and only after that looks up the
 * AccessibilityManager. init installs the layout manager, reads the gutter size and adds the item
 * decorations. The setLayoutManager override rejects any other manager type, and that is what
 * keeps the cast in getLayoutManager valid. canScrollHorizontally reports the real scroll state
 * only while touch exploration is on.
 */
package com.amazon.firecard.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.view.DebugSettings;
import com.amazon.firecard.view.R;

/**
 * A fully-inflated carousel within which images may be recycled based on their current positioning.
 */
public class CarouselRecyclerView extends CarouselStateRecyclerView {
    /**
     * Read only by canScrollHorizontally, to check whether touch exploration is enabled.
     */
    private final AccessibilityManager accessibilityManager;

    public CarouselRecyclerView(Context context) {
        this(context, null);
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Calls super.setLayoutManager, which does not dispatch virtually, so an overriding
     * setLayoutManager in a subclass does not run during construction, before that subclass's
     * fields are assigned.
     */
    private void init(final Context context, final AttributeSet attrs) {
        // CarouselRecyclerView will always use a CarouselLinearLayoutManager.
        super.setLayoutManager(new CarouselLinearLayoutManager(context));

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CarouselRecyclerView);
        // The gutter defaults to 0 px when the attribute is absent, which makes every item offset
        // zero.
        final int gutterSize = a.getDimensionPixelSize(R.styleable.CarouselRecyclerView_carouselGutterSize, 0);
        // The TypedArray is recycled as soon as the value has been read; gutterSize is a local
        // captured by the decoration below, so later changes to the style have no effect.
        a.recycle();

        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Don't provide a gutter for the first item in the carousel.
                int position = getChildAdapterPosition(view);
                // This check also covers NO_POSITION (-1), for example for a view that is being
                // removed. With a 16 px gutter, item 0 gets a left offset of 0 and item 1 gets 16.
                if (position < 1) {
                    return;
                }

                // Only the left side is set; the other sides stay at the zero values RecyclerView
                // provides before it calls this method.
                outRect.left = gutterSize;
            }
        });

        // The debug overlay is added only when the carousel debug flag is on, and it draws on top
        // of the children.
        if (DebugSettings.CAROUSELS.showDebugInfo) {
            addItemDecoration(new DebugInfoDecoration());
        }
    }

    @Override
    public int getBufferImageCount() {
        // The number of images to keep buffered comes from the debug settings, not from this view.
        return DebugSettings.CAROUSELS.imageBuffer;
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        // We only want to allow CarouselLinearLayoutManager to be set.
        if (layout instanceof CarouselLinearLayoutManager) {
            super.setLayoutManager(layout);
        } else {
            throw new UnsupportedOperationException("CarouselRecyclerView only supports CarouselLinearLayoutManager.");
        }
    }

    @Override
    public CarouselLinearLayoutManager getLayoutManager() {
        return (CarouselLinearLayoutManager) super.getLayoutManager();
    }

    @Override
    public boolean canScrollHorizontally(final int direction) {
        // Without touch exploration this returns true in both directions, even when the list is
        // already at an end.
        if (accessibilityManager.isTouchExplorationEnabled()) {
            return super.canScrollHorizontally(direction);
        }
        return true;
    }

    /**
     * The Rect and the three Paints are created once and reused on every draw; the Rect holds
     * whichever text was measured last.
     */
    private final class DebugInfoDecoration extends ItemDecoration {
        final Rect bounds = new Rect();
        final Paint scrim = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint padding = new Paint(Paint.ANTI_ALIAS_FLAG);

        private DebugInfoDecoration () {
            // An alpha of 80 out of 255 gives a light translucent black scrim, and 156 makes the
            // padding strips a stronger green.
            scrim.setColor(Color.argb(80, 0, 0, 0));
            text.setColor(Color.RED);
            text.setTextSize(16);
            padding.setColor(Color.argb(156, 0, 255, 0));
        }

        @Override
        public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
            // Loops only over the attached child views, not over every adapter item.
            for (int i = 0; i < parent.getChildCount(); ++i) {
                final View child = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(child);

                // Scrim over the child bounds.
                final int left = child.getLeft();
                final int top = child.getTop();
                final int right = child.getRight();
                final int bottom = child.getBottom();

                c.drawRect(left, top, right, bottom, scrim);

                // Top-right-inset corner: the child's top-left coordinates.
                String corner = '(' + Integer.toString(left) + ',' + Integer.toString(top) + ')';
                // The measured width right-aligns the label: with right = 300 and a 40 px text
                // width, the label is drawn at x = 259.
                text.getTextBounds(corner, 0, corner.length(), bounds);
                c.drawText(
                        corner,
                        right - 1 - bounds.width(),
                        top + 1 + bounds.height(),
                        text);

                // Right-middle: adapter position.
                String center = "pos: " + Integer.toString(position);
                text.getTextBounds(center, 0, center.length(), bounds);
                // Centers the label vertically: with top 0, bottom 200 and a text height of 20,
                // the baseline is 90.
                c.drawText(
                        center,
                        right - 1 - bounds.width(),
                        top + ((bottom - top) - bounds.height()) / 2,
                        text);

                // Bottom-right-inset corner: the child's bottom-right coordinates.
                String size = '(' + Integer.toString(right) + ", " + Integer.toString(bottom) + ')';
                text.getTextBounds(size, 0, size.length(), bounds);
                c.drawText(
                        size,
                        right - 1 - bounds.width(),
                        bottom - 1,
                        text);

            }

            // Draw the padding debug indicators.
            final int height = parent.getHeight();
            final int width = parent.getWidth();
            final int paddingLeft = parent.getPaddingLeft();
            final int paddingRight = parent.getPaddingRight();

            // Fills the left padding strip over the full height and labels its corners.
            c.drawRect(0, 0, paddingLeft, height, padding);
            text.getTextBounds("(0, 0)", 0, 6, bounds);
            c.drawText("(0, 0)", 1, 1 + bounds.height(), text);
            final String leftBottom = '(' + Integer.toString(paddingLeft) + ", " + Integer.toString(height) + ')';
            text.getTextBounds(leftBottom, 0, leftBottom.length(), bounds);
            c.drawText(leftBottom, paddingLeft - 1 - bounds.width(), height - 1, text);

            // Fills the right padding strip, from width minus paddingRight to width.
            c.drawRect(width - paddingRight, 0, width, height, padding);
            final String rightTop = '(' + Integer.toString(width - paddingRight) + ", 0)";
            text.getTextBounds(rightTop, 0, rightTop.length(), bounds);
            c.drawText(rightTop, width - paddingRight + 1, bounds.height() + 1, text);
            final String rightBottom = '(' + Integer.toString(width) + ", " + Integer.toString(height) + ')';
            text.getTextBounds(rightBottom, 0, rightBottom.length(), bounds);
            c.drawText(rightBottom, width - 1 - bounds.width(), height - 1, text);

            // Draw the carousel state in the bottom-left corner.
            final String[] messages = {
                    "off:" + getActiveCarouselState().getScrollOffset(),
                    "end:" + getActiveCarouselState().getAvailableRangeEnd(),
                    "start:" + getActiveCarouselState().getAvailableRangeStart(),
                    "a:",
                    "end:" + getActiveCarouselState().getVisibleRangeEnd(),
                    "start:" + getActiveCarouselState().getVisibleRangeStart(),
                    "v:",
                    "first:" + getLayoutManager().findFirstVisibleItemPosition()
            };
            // The starting baseline uses the height of the last text measured, rightBottom. Each
            // message is then drawn higher than the one before, so from top to bottom the screen
            // shows first, v:, start, end, a:, start, end, off.
            int baseline = height - bounds.height() - 2;
            for (int i = 0; i < messages.length; ++i) {
                final String message = messages[i];
                c.drawText(message, 1f, baseline, text);

                text.getTextBounds(message, 0, message.length(), bounds);
                // Moves up by the height of the message just drawn plus 1 px.
                baseline -= bounds.height() + 1;
            }
        }
    }
}
