package amazon.fluid.widget;

import amazon.fluid.R;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.AbsSavedState;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A generic, simple implementation of a tab strip.
 * <p>This class supports multiple ways of measuring the tabs, including allowing the tabs to be centered within the
 * view.</p>
 */
class TabStrip extends LinearLayout implements TabContainer {
    private static final boolean DEBUG = false;
    private static final String TAG = TabStrip.class.getName();

    private final Paint mSelectedUnderline;
    private final int mSelectedUnderlineHeight;
    private final int mMaxTabSpacing;
    private final int mSelectedUnderlineFixedWidth;
    private final int mSlideDuration;

    private final Rect mTabIndicatorRect = new Rect();
    private ValueAnimator mSlideAnimator;

    /**
     * -1 means no tab has been selected yet. setSelectedTab uses that value to pick between the
     * one-shot layout listener and the animated slide, and tryAutoSelectTab only acts while it is
     * -1.
     */
    private int mCurrentSelectedTabPosition = -1;
    private TabMeasureMode mTabMeasureMode;
    private boolean mUseFixedWidthForSelectedUnderline;

    private View mCurrentSelectedTab;

    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Snaps the indicator under the selected tab once layout has given the tab real bounds, with
     * no animation. Any running slide is cancelled first so it cannot move the indicator
     * afterwards. The listener removes itself, so it runs once per registration.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mCurrentSelectedTab != null) {
                final int currentSelectedTabLeft = mCurrentSelectedTab.getLeft();
                final int currentSelectedTabRight = currentSelectedTabLeft + mCurrentSelectedTab.getWidth();
                if (DEBUG) {
                    Log.d(TAG, "Setting tab indicator in runnable. position: " + mCurrentSelectedTabPosition
                            + ", left: " + currentSelectedTabLeft + ", right: " + currentSelectedTabRight);
                }
                if (mSlideAnimator != null) {
                    mSlideAnimator.cancel();
                }

                setTabIndicatorRect(currentSelectedTabLeft, currentSelectedTabRight);
                invalidate();
            } else {
                if (DEBUG) {
                    Log.e(TAG, "Cannot set tab indicator. Current selected tab is null. position: " +
                            mCurrentSelectedTabPosition);
                }
            }

            //noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Below API 16 only the older removal method exists.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
    };

    /**
     * The animated value is the indicator's left edge. The width always comes from the currently
     * selected tab, so only the position slides, not the width.
     */
    private final ValueAnimator.AnimatorUpdateListener mSlideAnimatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final int value = (Integer) animation.getAnimatedValue();
                    if (DEBUG) {
                        Log.e(TAG, "onAnimationUpdate: value: " + value);
                    }
                    if (mCurrentSelectedTab != null) {
                        final int left = value;
                        final int right = left + mCurrentSelectedTab.getWidth();
                        setTabIndicatorRect(left, right);
                        invalidate();
                    }
                }
            };

    /**
     * Posted rather than called directly, so the tab's left edge is read after any pending layout
     * has placed it.
     */
    private final Runnable mSlideIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentSelectedTab != null) {
                final int currentSelectedTabLeft = mCurrentSelectedTab.getLeft();
                if (DEBUG) {
                    Log.e(TAG, "Calling slideIndicator in runnable. tab position: " + mCurrentSelectedTabPosition
                            + ", left: " + currentSelectedTabLeft);
                }
                slideIndicator(currentSelectedTabLeft);
            } else {
                if (DEBUG) {
                    Log.e(TAG, "Cannot call slideIndicator. Current selected tab is null. tab position: " +
                            mCurrentSelectedTabPosition);
                }
            }
        }
    };

    /**
     * Constructor
     * @param context   The context
     */
    public TabStrip(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     * @param context   The context
     * @param attrs     Attributes that exist in the main declaration in XML
     */
    public TabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_tabStripStyle);
    }

    /**
     * Constructor
     * @param context   The context
     * @param attrs     Attributes that exist in the main declaration in XML
     * @param defStyle  Style resource Id
     */
    public TabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The TypedArray must be recycled once every attribute is read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.f_TabStrip, defStyle, 0);
        mSelectedUnderline = new Paint();
        mSelectedUnderline.setColor(a.getColor(R.styleable.f_TabStrip_f_tabIndicatorColor,
                getResources().getColor(R.color.f_orange_dark_500)));
        // These fallback values are returned as-is, so they are pixels, not dp.
        mSelectedUnderlineHeight = a.getDimensionPixelSize(R.styleable.f_TabStrip_f_tabIndicatorHeight, 10);
        mMaxTabSpacing = a.getDimensionPixelSize(R.styleable.f_TabStrip_f_maxTabSpacing, 100);
        // The attribute is an index into TabMeasureMode.values(), so the XML values must match the
        // enum order. An index out of range throws.
        mTabMeasureMode = TabMeasureMode.values()[a.getInt(R.styleable.f_TabStrip_f_tabMeasureMode, 0)];
        // Any value of 0 or below, including the -1 default, turns the fixed width off.
        mSelectedUnderlineFixedWidth = a.getDimensionPixelSize(R.styleable.f_TabStrip_f_tabIndicatorFixedWidth, -1);
        mUseFixedWidthForSelectedUnderline = mSelectedUnderlineFixedWidth > 0;
        final Resources resources = context.getResources();
        mSlideDuration = resources.getInteger(R.integer.f_tabstrip_slide_duration);
        a.recycle();
        // A LinearLayout normally skips its own drawing. Without this, draw() would not run and
        // the underline would never be painted.
        setWillNotDraw(false);
        // A view with no id gets no instance state saved or restored, so this gives the strip a
        // default id.
        if (getId() == View.NO_ID) {
            setId(R.id.f_tab_strip);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // Keeps the indicator on the selected tab's bounds after every layout pass, for example
        // when the strip is resized.
        if (mCurrentSelectedTab != null) {
            final int currentSelectedTabLeft = mCurrentSelectedTab.getLeft();
            final int currentSelectedTabRight = mCurrentSelectedTab.getRight();
            if (DEBUG) {
                Log.d(TAG, "Setting tab indicator in runnable. position: " + mCurrentSelectedTabPosition
                        + ", left: " + currentSelectedTabLeft + ", right: " + currentSelectedTabRight);
            }
            setTabIndicatorRect(currentSelectedTabLeft, currentSelectedTabRight);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With no tabs there are no weights to set and no child to measure.
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        View tabView = null;
        int minimumWidth = 0;
        float weight = 1;

        // WRAP (weight 0) keeps each tab at its natural width. FILL (weight 1) shares the leftover
        // space equally. The remaining mode first measures child 0 unconstrained to learn its
        // natural width.
        switch (mTabMeasureMode) {
            case WRAP:
                weight = 0;
                break;
            case FILL:
                weight = 1;
                break;
            default:
                // get a measurement of the minimum width - first child
                tabView = getChildAt(0);
                tabView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                minimumWidth = tabView.getMeasuredWidth();
                break;
        }

        setChildWeights(weight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first tab is compared, on the assumption that all tabs stretch by the same
        // amount.
        if (mTabMeasureMode == TabMeasureMode.AUTO && tabView != null) {
            // if we 'fill', the width - minimum width is over this threshold, switch to wrap
            int spacing = tabView.getMeasuredWidth() - minimumWidth;
            // Falls back to wrap when filling stretches a tab too far. For example, with
            // mMaxTabSpacing 100, natural width 150 and filled width 420, the spacing is 270,
            // which is over 200, so the tabs are measured again with weight 0.
            if (spacing > mMaxTabSpacing * 2) {
                setChildWeights(0);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Every child must carry LinearLayout.LayoutParams, as addTab supplies. Any other kind throws
     * on the cast.
     */
    private void setChildWeights(final float weight) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.weight = weight;
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        // The underline is drawn after the children so it sits on top of them.
        super.draw(canvas);

        final int childCount = getChildCount();
        // Draw underline only if there are children
        if (childCount > 0) {
            canvas.drawRect(mTabIndicatorRect, mSelectedUnderline);
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delay lets layout for the new configuration finish before the runnable reads the
        // tab's new left edge.
        postDelayed(mSlideIndicatorRunnable, 300);
    }

    /**
     * Removes the specified {@code tab} from the tab strip and adjusts the selected tab as necessary.
     * Note that this does not trigger any content changes.
     *
     * @param tab The tab to remove.
     */
    public void removeTab(final View tab) {
        // Removing a tab shifts the indices of the tabs after it, so the selection is always
        // resolved again below.
        removeView(tab);
        // if the currently selected tab was removed, select the first tab
        // do this even if the new tab happens to be in the selected position
        if (tab == mCurrentSelectedTab && getChildCount() > 0) {
            if (DEBUG) {
                Log.d(TAG, "Selected tab is being removed. Selecting tab a position 0");
            }
            setSelectedTab(0);
        } else if (mCurrentSelectedTabPosition != -1 && getChildCount() > 0) {
            // otherwise, keep the currently selected tab position set correctly
            setSelectedTab(mCurrentSelectedTab);
        }
    }

    /**
     * Removes the specified {@code position} from the tab strip and adjusts the selected tab as necessary.
     *
     * @param tabPosition The position of the tab to remove.
     *
     * @see #removeTab(android.view.View)
     */
    public void removeTab(final int tabPosition) {
        removeTab(getChildAt(tabPosition));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Try auto-select a tab
        tryAutoSelectTab();
    }

    /**
     * Adds a new tab to the view
     * @param tab           A new tab to add to the view
     * @param description   An accessibility description for this item
     * @return A view reference
     */
    public View addTab(final View tab, final String description) {
        // The weight of 1 is provisional. onMeasure resets every child's weight according to the
        // measure mode.
        addView(tab, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tab.setFocusable(true);
        if (description != null) {
            tab.setContentDescription(description);
        }
        // Lets try auto-select a tab
        tryAutoSelectTab();
        return tab;
    }

    private void tryAutoSelectTab() {
        // Only when nothing is selected, the strip is shown and at least one tab exists.
        if (mCurrentSelectedTabPosition == -1 && isShown() && getTabCount() > 0) {
            // Because the position is already 0 here, setSelectedTab sees an old position of 0 and
            // posts the slide instead of registering the layout listener.
            mCurrentSelectedTabPosition = 0;
            setSelectedTab(0);
        }
    }

    /**
     * Sets an absolute {@code position} as selected
     *
     * @param newPosition The position of the tab to take selection
     */
    @Override
    public void setSelectedTab(final int newPosition) {
        if (DEBUG) {
            Log.d(TAG, "setSelectedTab: position: " + newPosition + ", old position: " + mCurrentSelectedTabPosition);
        }
        final int oldPosition = mCurrentSelectedTabPosition;
        // getChildAt returns null for any out-of-range position, including -1 from
        // setSelectedTab(View) with a non-child. Both cases throw below.
        final View newSelectedTab = getChildAt(newPosition);

        if (newSelectedTab == null) {
            throw new IllegalArgumentException("Cannot select tab at position: " + newPosition +
                    " because it does not exist");
        }

        announceTab(newSelectedTab, newPosition);
        deselectCurrentTab();
        selectTab(newPosition, newSelectedTab);

        // On a first selection the tab may not be laid out yet, so the indicator waits for the
        // next global layout. The listener is removed before it is added so it is never registered
        // twice.
        if (oldPosition != -1) {
            post(mSlideIndicatorRunnable);
        } else {
            //noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
            getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        // Called on every selection, including reselecting the same tab, auto-selection and
        // restore.
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(mCurrentSelectedTab);
        }
    }

    /**
     * Sets the supplied {@code tab} as the selected tab
     *
     * @param tab The tab to select
     */
    public void setSelectedTab(final View tab) {
        setSelectedTab(getTabPosition(tab));
    }

    /**
     * Obtains the tab at the specified position.
     *
     * @param position The position to get the tab from
     *
     * @return {@link View} that exists in this {@code position}
     */
    @Override
    public View getTab(final int position) {
        return getChildAt(position);
    }

    /**
     * Get the position of the given tab
     *
     * @param tab The tab to find the position of
     * @return The position of the specified tab
     */
    public int getTabPosition(final View tab) {
        return indexOfChild(tab);
    }

    /**
     * Obtains the number of tabs.
     *
     * @return The number of tabs.
     */
    @Override
    public int getTabCount() {
        return getChildCount();
    }

    /**
     * Get the position of the currently selected tab
     *
     * @return The position of the currently selected tab,
     * -1 if tabs were never selected
     */
    @Override
    public int getSelectedTabPosition() {
        return mCurrentSelectedTabPosition;
    }

    /**
     * Sets the method to measure the tabs
     *
     * @param mode The measure mode to use for the tabs
     */
    public void setTabMeasureMode(final TabMeasureMode mode) {
        if (mode != this.mTabMeasureMode) {
            this.mTabMeasureMode = mode;
            requestLayout();
        }
    }

    /**
     * Get the currently selected way to manage the tabs
     * @return The current mode in use
     */
    public TabMeasureMode getTabMeasureMode() {
        return mTabMeasureMode;
    }

    View getSelectedTab() {
        return mCurrentSelectedTab;
    }

    /**
     * Starts from the indicator's current left edge. Each call creates a new animator.
     */
    void slideIndicator(int left) {
        if (mSlideAnimator != null) {
            mSlideAnimator.cancel();
        }
        mSlideAnimator =
                ValueAnimator.ofInt(mTabIndicatorRect.left, left);
        mSlideAnimator.setInterpolator(new DecelerateInterpolator(1));
        mSlideAnimator.setDuration(mSlideDuration);
        mSlideAnimator.addUpdateListener(mSlideAnimatorUpdateListener);
        mSlideAnimator.start();
    }

    void deselectCurrentTab() {
        // While the position is -1, getChildAt returns null and nothing is deselected.
        final View currentTab = getChildAt(mCurrentSelectedTabPosition);
        if (currentTab != null) {
            if (DEBUG) {
                Log.d(TAG, "Removing selected state from child: " + currentTab + ", position: " +
                        mCurrentSelectedTabPosition + ", left: " + currentTab.getLeft());
            }
            currentTab.setSelected(false);
        }
    }

    void selectTab(int tabPosition, View tabView) {
        if (DEBUG) {
            Log.d(TAG, "Adding selected state to child: " + tabView + ", position: " + tabPosition);
        }
        // A null view leaves the stored position and tab unchanged.
        if (tabView != null) {
            // add the selected state to the child view
            tabView.setSelected(true);
            mCurrentSelectedTabPosition = tabPosition;
            mCurrentSelectedTab = tabView;
        }
    }

    void setTabIndicatorRect(final int left, final int right) {
        final int otherFixedWidth = mSelectedUnderlineFixedWidth;
        // The underline is a band at the bottom of the strip. Before the first layout the height
        // is 0, which gives a negative top.
        final int top = getHeight() - mSelectedUnderlineHeight;
        final int bottom = getHeight();
        int calcLeft = left;
        int calcRight;
        if (mUseFixedWidthForSelectedUnderline) {
            // center the fixed-width underline within the tab bounds
            calcLeft = left + (right - left - otherFixedWidth) / 2;
            calcRight = calcLeft + otherFixedWidth;
        } else {
            calcRight = right;
        }
        mTabIndicatorRect.set(calcLeft, top, calcRight, bottom);
        if (DEBUG) {
            Log.d(TAG, "setTabIndicatorRect: " + mTabIndicatorRect);
        }
    }

    /**
     * Only one listener is held. Each call replaces the previous one.
     */
    void addOnItemSelectedListener(final OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void announceTab(final View tab, final int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A TextView announces its text even if it has a content description. Otherwise the
            // description is used, falling back to the zero-based "Tab n".
            if (tab instanceof TextView) {
                tab.announceForAccessibility(((TextView) tab).getText());
            } else {
                final CharSequence cd = tab.getContentDescription();
                tab.announceForAccessibility((cd != null) ? cd.toString() : "Tab " + position);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // State saved by a different class is passed to super unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "onRestoreInstanceState: " + state);
        }
        final SavedState savedState = (SavedState) state;
        // Call super
        super.onRestoreInstanceState(savedState.getSuperState());
        // Tabs must already be re-added when state is restored. A position that no longer exists
        // is ignored.
        if (savedState.mSelectedTabPosition != -1 && savedState.mSelectedTabPosition < getChildCount()) {
            setSelectedTab(savedState.mSelectedTabPosition);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState state = new SavedState(superState);
        // -1 is saved when nothing was ever selected.
        state.mSelectedTabPosition = mCurrentSelectedTabPosition;
        if (DEBUG) {
            Log.d(TAG, "onSaveInstanceState: " + state);
        }
        return state;
    }

    interface OnItemSelectedListener {
        void onItemSelected(View tab);
    }

    private static final class SavedState extends AbsSavedState {
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState createFromParcel(final Parcel source, final ClassLoader loader) {
                // AbsSavedState only has a (Parcel, ClassLoader) constructor from API 24 (N).
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        ? new SavedState(source, loader) : new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        int mSelectedTabPosition = -1;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(final Parcel in) {
            super(in);
            // Must read in the same order as writeToParcel writes: super state first, then the
            // position.
            mSelectedTabPosition = in.readInt();
        }

        public SavedState(final Parcel in, final ClassLoader loader) {
            super(in, loader);
            mSelectedTabPosition = in.readInt();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mSelectedTabPosition);
        }

        @Override
        public String toString() {
            return "TabStrip#SavedState{" +
                    "selectedTab: " + mSelectedTabPosition +
                    '}';
        }
    }
}
