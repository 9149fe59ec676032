/*
 * Places each child according to its LayoutParams anchor and margins, and also acts as the
 * anchoring delegate that adds, moves and removes state presentations. anchorPresenter moves a
 * presentation into this layout, using the presenter's anchor point as its layout params, and
 * records the presenter; removePresenter undoes both, and getAnchoredPresenters exposes the
 * recorded list to subclasses. Measuring takes the largest child plus its margins and the padding,
 * then measures MATCH_PARENT children again at the resolved size. Layout computes each child's
 * left and top from its alignment, independently on each axis.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A layout that places each child at an anchor: to the left, middle or right horizontally and to
 * the top, middle or bottom vertically, offset by the child's margins. It anchors the
 * presentations of state presenters.
 */
public class AnchorLayout extends ViewGroup implements AnchoringDelegate {

    /**
     * Kept in order of first anchoring, with each presenter at most once; getAnchoredPresenters
     * returns this list itself.
     */
    private final List<AbstractViewStatePresenter> mPresenters = new ArrayList<AbstractViewStatePresenter>();

    public AnchorLayout(Context context) {
        this(context, null);
    }

    public AnchorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return The presenters whose presentations are anchored here.
     */
    List<AbstractViewStatePresenter> getAnchoredPresenters() {
        return mPresenters;
    }

    /**
     * There is nothing to prepare before a batch; endUpdate only requests a redraw.
     */
    @Override
    public void beginUpdate(Collection<State> statesToRemove, Collection<State> statesToAdd) {
    }

    @Override
    public void anchorPresenter(AbstractViewStatePresenter presenter) {
        // A presenter whose presentation has not been created yet is neither added nor recorded.
        final View presentation = presenter.getStatePresentation();
        if (presentation == null) {
            return;
        }
        final Object anchorPoint = presenter.getAnchorPoint();
        // Any other anchor point, including null, falls back to WRAP_CONTENT at the top left.
        final ViewGroup.LayoutParams params = anchorPoint instanceof LayoutParams
                ? (LayoutParams) anchorPoint : generateDefaultLayoutParams();
        // A presentation that is already a child only receives the new params, which keeps its
        // child index and so its drawing order.
        if (presentation.getParent() == this) {
            presentation.setLayoutParams(params);
        } else {
            // A view can have only one parent; addView throws IllegalStateException while it is
            // still attached elsewhere.
            if (presentation.getParent() instanceof ViewGroup) {
                ((ViewGroup) presentation.getParent()).removeView(presentation);
            }
            addView(presentation, params);
        }
        // Stops the same presenter from being listed twice when it is anchored again.
        if (!mPresenters.contains(presenter)) {
            mPresenters.add(presenter);
        }
    }

    @Override
    public void removePresenter(AbstractViewStatePresenter presenter) {
        // The presenter leaves the list even when its view is null or held by another parent.
        mPresenters.remove(presenter);
        final View presentation = presenter.getStatePresentation();
        if (presentation != null && presentation.getParent() == this) {
            removeView(presentation);
        }
    }

    @Override
    public void endUpdate() {
        // Only a redraw is needed here, because addView, removeView and setLayoutParams already
        // request layout.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // GONE children take no space, while INVISIBLE ones still count.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // At this point MATCH_PARENT children get whatever the parent's spec allows; they are
            // measured again below once this layout's size is known.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // The cast holds because checkLayoutParams makes addView convert any other params
            // through generateLayoutParams.
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }
        // Example: a 100px-wide child with 8px left and right margins and 4px padding on each side
        // gives 100 + 16 + 8 = 124 before the minimum-width check.
        maxWidth = Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        // The height's child state is shifted into the height bits, as resolveSizeAndState
        // expects, so MEASURED_STATE_TOO_SMALL is kept per axis.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

        // Children that match the parent are measured again against the size now known.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Only children matching the parent on at least one axis are measured again; the
            // others keep their first measurement.
            if (child.getVisibility() == GONE
                    || (lp.width != LayoutParams.MATCH_PARENT && lp.height != LayoutParams.MATCH_PARENT)) {
                continue;
            }
            // Example: measured width 300, padding 10 + 10 and margins 5 + 5 give an exact width
            // of 270; Math.max stops the size from going negative when margins exceed the space.
            final int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                    - lp.leftMargin - lp.rightMargin);
            final int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                    - lp.topMargin - lp.bottomMargin);
            // An axis that does not match the parent is measured against this layout's now exact
            // size, so WRAP_CONTENT gets AT_MOST the space left and a fixed size stays fixed.
            final int childWidthSpec = lp.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
            final int childHeightSpec = lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY),
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        // right and bottom are relative to this view, which is why they start from r - l and b -
        // t.
        final int right = r - l - getPaddingRight();
        final int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            final int childLeft;
            switch (lp.mHorizontalAlign) {
                case MIDDLE:
                    // Centres the child in the padded area, then shifts it by leftMargin minus
                    // rightMargin. Example: an area from 0 to 200, a width of 50 and margins 10
                    // and 0 give 0 + 75 + 10 = 85.
                    childLeft = left + (right - left - width) / 2 + lp.leftMargin - lp.rightMargin;
                    break;
                case RIGHT:
                    // RIGHT ignores leftMargin, so a child wider than the area starts left of the
                    // padding.
                    childLeft = right - lp.rightMargin - width;
                    break;
                // LEFT is the default case.
                default:
                    childLeft = left + lp.leftMargin;
                    break;
            }
            final int childTop;
            switch (lp.mVerticalAlign) {
                case MIDDLE:
                    // Same rule vertically; integer division rounds an odd remainder down, so 101
                    // free pixels put the top 50 pixels down.
                    childTop = top + (bottom - top - height) / 2 + lp.topMargin - lp.bottomMargin;
                    break;
                case BOTTOM:
                    childTop = bottom - lp.bottomMargin - height;
                    break;
                default:
                    childTop = top + lp.topMargin;
                    break;
            }
            // The measured size is kept, so children are never stretched here; a child larger than
            // the area extends past it.
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params passed to addView are converted through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // WRAP_CONTENT at the top left, which anchorPresenter also uses when a presenter has no
        // usable anchor point.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML read their size, margins and anchor with no default style.
        return new LayoutParams(getContext(), attrs, 0);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once rather than after the delay used by scrolling
        // containers.
        return false;
    }

    /**
     * Size, margins and anchor of a child of an {@link AnchorLayout}.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public enum Horizontal {
            LEFT, MIDDLE, RIGHT
        }

        public enum Vertical {
            TOP, MIDDLE, BOTTOM
        }

        /**
         * Public fields that onLayout reads directly; the defaults place a child at the top left.
         */
        public Horizontal mHorizontalAlign = Horizontal.LEFT;

        public Vertical mVerticalAlign = Vertical.TOP;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, Horizontal horizontalAlign, Vertical verticalAlign) {
            super(width, height);
            mHorizontalAlign = horizontalAlign;
            mVerticalAlign = verticalAlign;
        }

        /**
         * Reads size, margins and anchor from the attributes and from the style held by the theme
         * attribute defStyleAttr. Whatever neither sets wraps its content at the top left.
         */
        public LayoutParams(Context context, AttributeSet attrs, int defStyleAttr) {
            // Starts from WRAP_CONTENT; the same value is the default again when the attributes
            // give no size.
            super(WRAP_CONTENT, WRAP_CONTENT);
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.f_AnchorLayout, defStyleAttr, 0);
            width = a.getLayoutDimension(R.styleable.f_AnchorLayout_android_layout_width, WRAP_CONTENT);
            height = a.getLayoutDimension(R.styleable.f_AnchorLayout_android_layout_height, WRAP_CONTENT);
            leftMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginLeft, 0);
            topMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginTop, 0);
            rightMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginRight, 0);
            bottomMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginBottom, 0);
            // Start and end margins are set only when present, so otherwise the left and right
            // margins stay as read; MarginLayoutParams resolves them against the layout direction.
            if (a.hasValue(R.styleable.f_AnchorLayout_android_layout_marginStart)) {
                setMarginStart(a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginStart, 0));
            }
            if (a.hasValue(R.styleable.f_AnchorLayout_android_layout_marginEnd)) {
                setMarginEnd(a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginEnd, 0));
            }
            // The attribute's integer indexes the enum values; the modulo maps a value above the
            // last index back into range, so 4 on Horizontal becomes 1, MIDDLE.
            mHorizontalAlign = Horizontal.values()[a.getInt(
                    R.styleable.f_AnchorLayout_f_layout_horizontalAlignment, 0) % Horizontal.values().length];
            mVerticalAlign = Vertical.values()[a.getInt(
                    R.styleable.f_AnchorLayout_f_layout_verticalAlignment, 0) % Vertical.values().length];
            // Comes after all reads, since a recycled TypedArray must not be used again.
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // The anchor is copied from AnchorLayout params; any other source leaves the child at
            // the top left.
            if (source instanceof LayoutParams) {
                mHorizontalAlign = ((LayoutParams) source).mHorizontalAlign;
                mVerticalAlign = ((LayoutParams) source).mVerticalAlign;
            } else if (source instanceof MarginLayoutParams) {
                final MarginLayoutParams margins = (MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
        }
    }
}
