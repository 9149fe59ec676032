package com.amazon.firecard.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.firecard.view.R;

/**
 * A View to indicate the current page a scrolling view is on.
 */
public class PageIndicator extends LinearLayout {
    private int dotSize = 8;
    private int litColor = 0xFFffffff;
    private int unlitColor = 0xFF4e4e4e;
    private int pageCount;
    private int currentPage;

    /**
     * This constructor skips init, so the colors keep their field defaults, which match the
     * defaults init falls back to.
     */
    public PageIndicator(final Context context) {
        super(context);
    }

    public PageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PageIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Initialize the view attributes.
     */
    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator,
                defStyleAttr, 0);
        litColor = a.getColor(R.styleable.PageIndicator_litColor, 0xFFffffff);
        unlitColor = a.getColor(R.styleable.PageIndicator_unlitColor, 0xFF4e4e4e);
        a.recycle();
    }

    /**
     * set the width/height for the Indicator dots
     */
    public void setDotSize(final int dotSize) {
        this.dotSize = dotSize;
    }

    /**
     * Set the color for indicator dots representing that the user is on the dot page
     */
    public void setLitColor(final int litColor) {
        this.litColor = litColor;
    }

    /**
     * Set the color for dot dots representing that the user is not on the dot page
     */
    public void setUnlitColor(final int unlitColor) {
        this.unlitColor = unlitColor;
    }

    /**
     * Sets the currently highlighted dot.
     */
    public void setCurrentPage(final int newPage) {
        // The page is stored even when out of range, so a later setPageCount can highlight it once
        // the dots exist.
        this.currentPage = newPage;
        // pageCount is only updated inside the runnable posted by setPageCount, so a call made
        // before that runs only stores the page and colors nothing.
        if (newPage < pageCount && newPage >= 0) {
            // Every child is cast to Indicator, so only Indicator views may be added to this
            // layout.
            for (int i = 0; i < getChildCount(); i++) {
                ((Indicator)getChildAt(i)).setColor(unlitColor);
            }
            ((Indicator)getChildAt(this.currentPage)).setColor(litColor);
        }
    }

    /**
     * Set the number of dots in this indicator.  Clears previous dots and highlights the dot
     * of the current page.
     */
    public void setPageCount(final int newPageCount) {
        //Add page indicators on the UI thread to the view
        post(new Runnable() {
            // This runs later on the UI thread, so getPageCount keeps the old count until it does.
            @Override
            public void run() {
                removeAllViews();
                for (int i = 0; i < newPageCount; i++) {
                    Indicator indicator = new Indicator(getContext());
                    indicator.setLayoutParams(new LayoutParams(PageIndicator.this.dotSize,
                            PageIndicator.this.dotSize));
                    indicator.setColor(i == currentPage ? litColor : unlitColor);
                    addView(indicator);
                }

                // The count is set after the dots are added, so the setCurrentPage call below sees
                // the new count.
                PageIndicator.this.pageCount = newPageCount;

                //Fix page selection if page dropped
                if (currentPage >= newPageCount) {
                    // For example, dropping from 5 pages to 3 with page 4 selected highlights page
                    // 2. With 0 pages this stores -1 and highlights nothing.
                    setCurrentPage(newPageCount - 1);
                }
            }
        });
    }

    /**
     * Utils method to determine the margin between 2 indicator dots.
     */
    private int getDotMargin(final int availableLength) {
        // For example, a length of 100 with 4 dots of size 8 gives (100 - 32) / 5 = 13, capped at
        // 8. With no children the divisor is 1. If the dots don't fit, the margin is negative.
        return Math.min((availableLength - (getChildCount() * dotSize)) / (getChildCount() + 1),
                dotSize);
    }

    /**
     * Layout implementation: Will set the margin on all child indicator dots.
     */
    @Override
    protected void onLayout(final boolean changed,
                            final int l, final int t, final int r, final int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams)child.getLayoutParams();
            // Vertical layouts space dots by height using bottomMargin. Horizontal layouts space
            // them by width using rightMargin.
            if (getOrientation() == VERTICAL) {
                params.bottomMargin = getDotMargin(getHeight());
            } else {
                params.rightMargin = getDotMargin(getWidth());
            }
        }
        // The margins must be set before this call, because LinearLayout reads them when it
        // positions the children.
        super.onLayout(changed, l, t, r, b);
    }

    public int getDotSize() {
        return dotSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Helper View for drawing a circle.
     */
    public static class Indicator extends View {
        //The paint to draw with
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Constructor.
         */
        public Indicator(final Context context) {
            super(context);
        }

        /**
         * Constructor.
         */
        public Indicator(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Constructor.
         */
        public Indicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Set the color of the paint to draw with.
         */
        public void setColor(final int color) {
            paint.setColor(color);
            // Without invalidate, the new color would not show until something else redraws the
            // view.
            invalidate();
        }

        /**
         * Draws a circle onto the canvas with the paint color.
         */
        @Override
        public void onDraw(final Canvas canvas) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            int cX = width / 2;
            int cY = height / 2;

            // The radius is half the smaller side, so the circle fits the view. For example, an
            // 8x8 dot has center (4, 4) and radius 4.
            canvas.drawCircle(cX, cY, Math.min(cY, cX), paint);
        }
    }
}
